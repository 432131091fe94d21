/*
 * Immutable carrier that pairs a group id and a sequence id with one group message. All three
 * values are fixed at construction and only read afterwards.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.ImGroupMsgInfo;

public class GroupMessageEvent {
    private final long groupId;
    private final long seqId;
    private final ImGroupMsgInfo message;

    public GroupMessageEvent(long groupId, long seqId, ImGroupMsgInfo message) {
        this.groupId = groupId;
        this.seqId = seqId;
        // The message reference is stored exactly as given, so a null message stays null.
        this.message = message;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getSeqId() {
        return seqId;
    }

    public ImGroupMsgInfo getMessage() {
        return message;
    }
}
