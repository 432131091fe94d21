/*
 * Immutable event pairing a one-to-one message info with a long timestamp; both fields are
 * package-visible and also exposed through getters.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;

public final class Im1v1MsgEvent {

    final long          timestamp;

    final Im1v1MsgInfo msgInfo;

    public Im1v1MsgEvent(long timestamp, Im1v1MsgInfo msgInfo) {
        this.timestamp = timestamp;
        this.msgInfo = msgInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Im1v1MsgInfo getMsgInfo() {
        return msgInfo;
    }
}
