/*
 * Event carrying a peer id, a timestamp and a list of one-to-one messages, all fixed at
 * construction.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;

import java.util.List;

public final class Im1v1MessageListEvent {
    private final long peerId;
    private final long timestamp;
    private final List<Im1v1MsgInfo> messages;

    public long getPeerId() {
        return peerId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<Im1v1MsgInfo> getMessages() {
        return messages;
    }

    /**
     * The list comes before the timestamp in the argument order. The list is stored as passed,
     * with no read-only wrapper, so the caller and the event share it.
     */
    public Im1v1MessageListEvent(long peerId, List<Im1v1MsgInfo> messages, long timestamp) {
        this.peerId = peerId;
        this.timestamp = timestamp;
        this.messages = messages;
    }
}
