/*
 * Carries no data; only its fixed type name separates it from CacheClearAllOp, which clears
 * folders instead.
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;

/**
 * Clears the cached friends.
 */
public final class CacheClearFriendsOp implements Action {

    public CacheClearFriendsOp() {
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.CacheClearFriendsOp";
    }
}
