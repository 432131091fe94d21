/*
 * Event carrying a list of message sync results plus a flag telling whether more sessions remain.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.ImMsgSyncResult;

import java.util.List;

public final class ImSessionListEvent {
    private final List<ImMsgSyncResult> sessions;
    private final boolean hasMore;

    public ImSessionListEvent(List<ImMsgSyncResult> sessions, boolean hasMore) {
        // The list is stored as passed, neither copied nor wrapped, so the caller and the event
        // share it.
        this.sessions = sessions;
        this.hasMore = hasMore;
    }

    public List<ImMsgSyncResult> getSessions() {
        return sessions;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
