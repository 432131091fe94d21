/*
 * Immutable report about an outgoing image message, tagged PROGRESS or ERROR by its Type, with the
 * image path and the message info it belongs to.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;

/**
 * Progress or failure of an image message being sent.
 */
public final class SendImageEventArgs {

    public enum Type {
        PROGRESS,
        ERROR
    }

    private final Type type;
    private final String path;
    private final Im1v1MsgInfo msgInfo;

    /**
     * No argument is checked, so any of the three may be null.
     */
    public SendImageEventArgs(Type type, String path, Im1v1MsgInfo msgInfo) {
        this.type = type;
        this.path = path;
        this.msgInfo = msgInfo;
    }

    public Type getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public Im1v1MsgInfo getMsgInfo() {
        return msgInfo;
    }
}
