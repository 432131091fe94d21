/*
 * Holds a total count and an unread count, set in the constructor and read through getters.
 */
package com.yy.mobile.plugin.im.core.event;

public final class UnreadCountEvent {
    /**
     * These fields are not final, but no setter exists, so the values stay as constructed.
     */
    private int total;
    private int unread;

    public UnreadCountEvent(int total, int unread) {
        this.total = total;
        this.unread = unread;
    }

    public int getTotal() {
        return total;
    }

    public int getUnread() {
        return unread;
    }
}
