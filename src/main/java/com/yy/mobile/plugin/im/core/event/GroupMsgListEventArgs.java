/*
 * Event payload carrying a group id, a subgroup id and that group's message list, all read back
 * through getters.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.ImGroupMsgInfo;

import java.util.Collections;
import java.util.List;

public final class GroupMsgListEventArgs {

    final long groupId;

    final long subGroupId;

    final List<ImGroupMsgInfo> msgList;

    public GroupMsgListEventArgs(long groupId, long subGroupId, List<ImGroupMsgInfo> msgList) {
        this.groupId = groupId;
        this.subGroupId = subGroupId;
        // Wraps the list in a read-only view so receivers cannot change it through getMsgList; a
        // null list stays null.
        this.msgList = msgList == null ? null : Collections.unmodifiableList(msgList);
    }

    public long getGroupId() {
        return groupId;
    }

    public long getSubGroupId() {
        return subGroupId;
    }

    public List<ImGroupMsgInfo> getMsgList() {
        return msgList;
    }

}
