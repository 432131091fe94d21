/*
 * Immutable report of one voice-message event in a one-to-one chat: an EventType, a uid and the
 * related message info, all stored as passed.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;

/**
 * A voice message's record, play or send event in a 1-1 chat.
 */
public final class VoiceMessageEventArgs {

    /**
     * Every value here is a failure or a stop; none of the five reports a success.
     */
    public enum EventType {
        RecordError,
        RecordTooShort,
        PlayVoiceStop,
        PlayVoiceError,
        SendVoiceError
    }

    private final EventType type;
    private final long uid;
    private final Im1v1MsgInfo msgInfo;

    public VoiceMessageEventArgs(EventType type, long uid, Im1v1MsgInfo msgInfo) {
        this.type = type;
        this.uid = uid;
        this.msgInfo = msgInfo;
    }

    public EventType getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public Im1v1MsgInfo getMsgInfo() {
        return msgInfo;
    }
}
