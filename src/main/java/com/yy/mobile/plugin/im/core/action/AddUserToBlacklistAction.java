/*
 * Immutable action holding one user id, set once in the constructor, with a fixed type-name string
 * that identifies the action.
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;

/**
 * 将用户uid加入到黑名单中
 */
public final class AddUserToBlacklistAction implements Action{

    private final long userId;

    public long getUserId() {
        return userId;
    }

    public AddUserToBlacklistAction(long userId) {
        this.userId = userId;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.AddUserToBlacklistAction";
    }
}
