/*
 * Immutable event payload pairing a user id with an int count, both fixed in the constructor and
 * read through getters.
 */
package com.yy.mobile.plugin.im.core.event;

public final class UserIdCountEventArgs {

    private final long userId;
        private final int count;
    public UserIdCountEventArgs(long userId, int count) {
        this.userId = userId;
        this.count = count;
    }

    public long getUserId() {
        return userId;
    }

    public int getCount() {
        return count;
    }
}
