/*
 * Immutable notice event holding a user id, an int type code and text content, all set in the
 * constructor.
 */
package com.yy.mobile.plugin.im.core.event;

public final class ImNoticeEvent {
    private final long uid;
    private final int type;
    private final String content;

    public ImNoticeEvent(long uid, int type, String content) {
        this.uid = uid;
        this.type = type;
        this.content = content;
    }

    public long getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
