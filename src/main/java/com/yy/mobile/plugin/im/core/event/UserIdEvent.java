/*
 * Immutable event carrying a single user id set at construction.
 */
package com.yy.mobile.plugin.im.core.event;

public final class UserIdEvent {
    private final long userId;

    public long getUserId() {
        return userId;
    }

    public UserIdEvent(long userId) {
        this.userId = userId;
    }
}
