/*
 * Page contract for showing a list of groups as FriendItem entries.
 */
package com.yy.mobile.plugin.im.ui;

import com.yy.mobile.plugin.im.core.FriendItem;

import java.util.List;

public interface GroupListView extends BaseView {

  void showGroupList(List<FriendItem> groupList);
}
