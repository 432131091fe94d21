/*
 * Lists the calls the message-list presenter makes on its tab: the list view, adapter and handler,
 * the empty and status displays, and the greeting entry row with its tip, switch, preview and
 * unread badge.
 */
package com.yy.mobile.plugin.im.ui;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.yy.mobile.plugin.im.core.ImFriendInfo;

/**
 * View contract of the message list tab (MyMessageFragment) for MyMessagePresenter.
 */
public interface MyMessageView extends BaseView {

    Handler getViewHandler();

    ListView getListView();

    MyMessageAdapter getAdapter();

    void hideStatus();

    /**
     * Takes two resource ids, a drawable and a string, for the empty state.
     */
    void showNoData(int drawableRes, int stringRes);

    boolean isShareMode();

    void setSayHelloTipVisibility(int visibility);

    void setGreetSwitchVisible(boolean isOpen);

    void resetSayHelloInfo();

    void updateSayHelloInfo(ImFriendInfo friendInfo, String uid, String preview, String timeStamp, boolean isOpen);

    View getSayHelloView();

    void updateUnreadBadge(boolean isGreetMsgOpen, int unreadCount);
}
