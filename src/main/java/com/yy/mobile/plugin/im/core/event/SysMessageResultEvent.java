/*
 * Result event for one system message. It holds the message id, its status and an optional error,
 * plus an int flag derived from whether an error was given.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.SysMessageInfo;
import com.garvato.core.CoreError;

public final class SysMessageResultEvent {
    private final int hasError;
    private final long msgId;
    private final SysMessageInfo.SysMsgStatus status;
    private final CoreError error;

    public SysMessageResultEvent(long msgId, SysMessageInfo.SysMsgStatus status, final CoreError error) {
        // hasError is 1 when an error object is passed and 0 when error is null, so callers can
        // test the flag instead of checking getError for null.
        this.hasError = error == null ? 0 : 1;
        this.msgId = msgId;
        this.status = status;
        this.error = error;
    }

    public int getHasError() {
        return hasError;
    }

    public long getMsgId() {
        return msgId;
    }

    public SysMessageInfo.SysMsgStatus getStatus() {
        return status;
    }

    public CoreError getError() {
        return error;
    }
}
