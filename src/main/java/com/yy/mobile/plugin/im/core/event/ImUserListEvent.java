/*
 * Event carrying a list of IM users together with a cursor string, both fixed at construction.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;

import java.util.List;

public final class ImUserListEvent {
    private final List<ImUserInfo> users;
    private final String cursor;

    public ImUserListEvent(List<ImUserInfo> users, String cursor) {
        // The list is kept as passed with no copy, so later changes by the caller show through
        // getUsers.
        this.users = users;
        this.cursor = cursor;
    }

    public List<ImUserInfo> getUsers() {
        return users;
    }

    public String getCursor() {
        return cursor;
    }
}
