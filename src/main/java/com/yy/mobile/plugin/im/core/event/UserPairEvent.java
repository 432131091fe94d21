/*
 * Immutable event carrying two user ids in a fixed order; getFirstUserId and getSecondUserId
 * return them exactly as passed to the constructor.
 */
package com.yy.mobile.plugin.im.core.event;

public final class UserPairEvent {
    private final long firstUserId;
    private final long secondUserId;

    public long getFirstUserId() {
        return firstUserId;
    }

    public long getSecondUserId() {
        return secondUserId;
    }

    public UserPairEvent(long firstUserId, long secondUserId) {
        this.firstUserId = firstUserId;
        this.secondUserId = secondUserId;
    }
}
