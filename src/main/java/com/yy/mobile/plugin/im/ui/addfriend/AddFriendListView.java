package com.yy.mobile.plugin.im.ui.addfriend;

import com.yy.mobile.plugin.im.core.FriendItem;
import com.yy.mobile.plugin.im.ui.BaseView;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;

import java.util.ArrayList;

/**
 * add a list of friends / recommended groups for views who do not know anyone
 */
public interface AddFriendListView extends BaseView {
    /**
     * show a list of recommended friends
     * @param friends
     */
    void showGroupList(ArrayList<FriendItem> friends);

    /**
     * display loading
     */
    void showProgress();

    /**
     * show empty view
     */
    void showEmptyView();

    /**
     * hide empty view
     */
    void hideEmptyView();

    /**
     * query whether the current list is empty
     * @return
     */
    boolean isListEmpty();

    /**
     * update view
     */
    void refreshList();

    /**
     * Display an error message
     * @param messageId
     */
    void showError(int messageId);

    /**
     * get a dialog management class
     * @return
     */
    DialogLinkManager getLinkDialogManager();
}
