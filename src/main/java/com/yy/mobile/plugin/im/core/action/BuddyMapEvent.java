/*
 * Action holding users keyed by uid. It is built either from friend records converted to
 * ImUserInfo or from a list of ImUserInfo, and each constructor fills a fresh ArrayMap sized to
 * its input.
 */
package com.yy.mobile.plugin.im.core.action;

import android.support.v4.util.ArrayMap;

import com.yy.mobile.model.Action;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.convert.FriendInfoConverter;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;

import java.util.List;
import java.util.Map;

/**
 * Users to put into the store's members, keyed by uid.
 */
public final class BuddyMapEvent implements Action {

    private final Map<Long, ImUserInfo> users;

    public BuddyMapEvent(Map<Long, ImFriendInfo> friends) {
        this.users = new ArrayMap<>(friends.size());
        // Keeps the source map's key rather than the converted user's id; a null friend value
        // converts to a null user.
        for (Map.Entry<Long, ImFriendInfo> friend : friends.entrySet()) {
            this.users.put(friend.getKey(), FriendInfoConverter.convert(friend.getValue()));
        }
    }

    public BuddyMapEvent(List<ImUserInfo> users) {
        this.users = new ArrayMap<>(users.size());
        // Keyed by getUserId(); when two users share an id, the later one in the list wins.
        for (ImUserInfo user : users) {
            this.users.put(user.getUserId(), user);
        }
    }

    public Map<Long, ImUserInfo> getUsers() {
        return users;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.BuddyMapEvent";
    }
}
