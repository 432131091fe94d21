/*
 * Immutable wrapper around one Im1v1MsgInfo whose sending changed; the constructor keeps the
 * reference and the getter returns it.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;

/**
 * A 1-1 message whose sending changed.
 */
public final class SendMsgUpdateEventArgs {

    private final Im1v1MsgInfo msgInfo;

    public SendMsgUpdateEventArgs(Im1v1MsgInfo msgInfo) {
        this.msgInfo = msgInfo;
    }

    public Im1v1MsgInfo getMsgInfo() {
        return msgInfo;
    }
}
