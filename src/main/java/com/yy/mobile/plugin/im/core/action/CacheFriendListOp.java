/*
 * Action bundling three parts of a buddy list reply: the blocked uids, the folder state and the
 * blacklist uids. They are held as passed, without copying, and each has its own getter.
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;
import com.yy.mobile.plugin.im.core.friend.model.FriendListState;

import java.util.List;

/**
 * Replaces the cached friend list with the buddy list reply: blocked ids, folders, blacklist.
 */
public final class CacheFriendListOp implements Action {

    /**
     * Kept apart from blackList, but both are uid lists, so swapping the first and third
     * constructor arguments still compiles.
     */
    private final List<Long> blockedList;
    private final FriendListState friendListState;
    private final List<Long> blackList;

    public CacheFriendListOp(List<Long> blockedList, FriendListState friendListState, List<Long> blackList) {
        this.blockedList = blockedList;
        this.friendListState = friendListState;
        this.blackList = blackList;
    }

    public List<Long> getBlockedList() {
        return blockedList;
    }

    public FriendListState getFriendListState() {
        return friendListState;
    }

    public List<Long> getBlackList() {
        return blackList;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.CacheFriendListOp";
    }
}
