/*
 * Action listing uids to drop from the cached friends. The list reference is stored as given, so
 * changes the caller makes later are seen by whoever reads getUids().
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;

import java.util.List;

/**
 * Drops the given users from the cached friends.
 */
public final class CacheRemoveFriendsOp implements Action {

    private final List<Long> uids;

    public CacheRemoveFriendsOp(List<Long> uids) {
        this.uids = uids;
    }

    public List<Long> getUids() {
        return uids;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.CacheRemoveFriendsOp";
    }
}
