/*
 * Action holding uids to take off the blacklist, stored as given. Its getter is getUserIds(),
 * unlike getUids() on AddBlackListEvent.
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;

import java.util.List;

/**
 * Removes uids from the cached blacklist.
 */
public final class DelBlackListEvent implements Action {

    private final List<Long> userIds;

    public DelBlackListEvent(List<Long> userIds) {
        this.userIds = userIds;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.DelBlackListEvent";
    }
}
