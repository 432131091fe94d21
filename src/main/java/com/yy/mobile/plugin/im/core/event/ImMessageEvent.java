/*
 * Immutable message event holding an id, a sequence id, a type byte, a code, text content, a send
 * time and an expire time. Instances come either from the public all-argument constructor or from
 * ImMessageEventBuilder. Each builder setter returns the builder so calls can be chained, and
 * create() then copies the builder's fields into a new event. The builder's copy constructor
 * taking an event is private, so only code inside this class can start a builder from an existing
 * event.
 */
package com.yy.mobile.plugin.im.core.event;

public final class ImMessageEvent {
    private final long msgId;
    private final long seqId;
    private final byte type;
    private final int code;
    private final String content;
    private final long sendTime;
    private final long expireTime;

    /**
     * Arguments follow field order; type is a byte, so an int value needs an explicit cast by the
     * caller.
     */
    public ImMessageEvent(long msgId, long seqId, byte type, int code, String content, long sendTime, long expireTime) {
        this.msgId = msgId;
        this.seqId = seqId;
        this.type = type;
        this.code = code;
        this.content = content;
        this.sendTime = sendTime;
        this.expireTime = expireTime;
    }

    /**
     * Only create() reaches this constructor. Each builder field is copied at call time, so later
     * setter calls on the same builder do not change an event already created.
     */
    private ImMessageEvent(final ImMessageEventBuilder builder) {
        this.msgId = builder.msgId;
        this.seqId = builder.seqId;
        this.type = builder.type;
        this.code = builder.code;
        this.content = builder.content;
        this.sendTime = builder.sendTime;
        this.expireTime = builder.expireTime;
    }

    /**
     * Mutable builder in which any field left unset keeps its Java default: 0 for the numbers and
     * the type byte, null for content.
     */
    public static class ImMessageEventBuilder {
        private long msgId;
        private long seqId;
        private byte type;
        private int code;
        private String content;
        private long sendTime;
        private long expireTime;

        public ImMessageEventBuilder() {
            super();
        }

        /**
         * Seeds a builder from an existing event so a copy with a few changed fields can be made.
         * Because it is private, only ImMessageEvent's own code can call it.
         */
        private ImMessageEventBuilder(final ImMessageEvent event) {
            super();
            this.msgId = event.msgId;
            this.seqId = event.seqId;
            this.type = event.type;
            this.code = event.code;
            this.content = event.content;
            this.sendTime = event.sendTime;
            this.expireTime = event.expireTime;
        }

        public ImMessageEvent create() {
            // Each call returns a new event, so one builder can produce several events, each
            // reflecting the setter values at that moment.
            return new ImMessageEvent(this);
        }

        public ImMessageEventBuilder setMsgId(long msgId) {
            this.msgId = msgId;
            return this;
        }

        public ImMessageEventBuilder setSeqId(long seqId) {
            this.seqId = seqId;
            return this;
        }

        public ImMessageEventBuilder setType(byte type) {
            this.type = type;
            return this;
        }

        public ImMessageEventBuilder setCode(int code) {
            this.code = code;
            return this;
        }

        public ImMessageEventBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public ImMessageEventBuilder setSendTime(long sendTime) {
            this.sendTime = sendTime;
            return this;
        }

        public ImMessageEventBuilder setExpireTime(long expireTime) {
            this.expireTime = expireTime;
            return this;
        }
    }

    public long getMsgId() {
        return msgId;
    }

    public long getSeqId() {
        return seqId;
    }

    public byte getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
