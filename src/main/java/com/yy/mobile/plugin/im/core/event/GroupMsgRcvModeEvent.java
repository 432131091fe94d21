/*
 * Event reporting a group's message-receive mode. It keeps the group id and sequence id in the
 * inherited two-id fields and the mode in its own field.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.ImGroupInfo;

public final class GroupMsgRcvModeEvent extends DualIdEventArgs {
    private final ImGroupInfo.GroupMsgRcvMode msgRcvMode;

    public GroupMsgRcvModeEvent(long groupId, ImGroupInfo.GroupMsgRcvMode msgRcvMode, long seqId) {
        // The group id goes into firstId and the sequence id into secondId. The getters below read
        // them back in that order, so swapping the arguments here would swap what callers see.
        super(groupId, seqId);
        this.msgRcvMode = msgRcvMode;
    }

    public long getGroupId() {
        return firstId;
    }

    public long getSeqId() {
        return secondId;
    }

    public ImGroupInfo.GroupMsgRcvMode getMsgRcvMode() {
        return msgRcvMode;
    }
}
