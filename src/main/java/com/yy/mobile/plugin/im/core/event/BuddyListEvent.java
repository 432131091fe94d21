/*
 * Immutable carrier for the three parts of a buddy list reply: the blocked ids, the blacklisted
 * ids and a FriendListState. The constructor stores the given references as they are, and each
 * getter returns its reference unchanged.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.friend.model.FriendListState;

import java.util.List;

/**
 * Reply to the buddy list request: the blocked ids, the friend folders and the blacklist.
 */
public final class BuddyListEvent {
    private final List<Long> blockedList;
    private final FriendListState friendListState;
    private final List<Long> blackList;

    /**
     * The lists are kept by reference, so later changes the caller makes to them show through the
     * getters.
     */
    public BuddyListEvent(List<Long> blockedList, FriendListState friendListState, List<Long> blackList) {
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
}
