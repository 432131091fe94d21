/*
 * Immutable event carrying a peer id and that peer's one-to-one messages, exposed through a
 * read-only list.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;

import java.util.Collections;
import java.util.List;

public final class Im1v1HistoryEvent {
    private final long peerId;
    private final List<Im1v1MsgInfo> messages;

    public Im1v1HistoryEvent(long peerId, List<Im1v1MsgInfo> messages) {
        this.peerId = peerId;
        // Wraps the list in an unmodifiable view so holders of the event cannot add or remove
        // entries, though the caller's original list can still change it. A null list stays null.
        this.messages = messages == null ? null : Collections.unmodifiableList(messages);
    }

    public long getPeerId() {
        return peerId;
    }

    public List<Im1v1MsgInfo> getMessages() {
        return messages;
    }
}
