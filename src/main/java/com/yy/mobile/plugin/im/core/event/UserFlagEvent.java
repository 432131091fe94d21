/*
 * Immutable event that pairs a user id with a boolean flag, both set in the constructor and read
 * through getters.
 */
package com.yy.mobile.plugin.im.core.event;

public final class UserFlagEvent {
    private final long userId;
    private final boolean enabled;

    public UserFlagEvent(long userId, boolean enabled) {
        this.userId = userId;
        this.enabled = enabled;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
