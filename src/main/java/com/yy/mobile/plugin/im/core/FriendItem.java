package com.yy.mobile.plugin.im.core;

/**
 * 好友列表和群列表的列表项（ImFriendInfo、ImGroupInfo）
 */
public class FriendItem {
}
