package com.yy.mobile.plugin.im.ui.addfriend;

import com.yy.mobile.plugin.im.ui.BaseView;

/**
 * "Add" screen with the add-friend and add-group tabs (AddFriendGroupActivity).
 */
public interface AddFriendGroupView extends BaseView {
}
