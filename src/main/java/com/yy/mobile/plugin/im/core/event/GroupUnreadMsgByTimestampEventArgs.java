/*
 * Event payload for unread group messages: int group and subgroup ids, an unread count and the
 * message list, with a JSON-like toString for logs.
 */
package com.yy.mobile.plugin.im.core.event;

import android.support.annotation.NonNull;

import com.yy.mobile.plugin.im.core.ImGroupMsgInfo;
import com.yy.mobile.util.CollectionUtils;

import java.util.List;

public class GroupUnreadMsgByTimestampEventArgs {

    private final int groupId;
    private final int subGroupId;
    private final int unreadCount;
    private final List<ImGroupMsgInfo> msgList;

    public GroupUnreadMsgByTimestampEventArgs(int groupId, int subGroupId, int unreadCount,
                                              @NonNull List<ImGroupMsgInfo> groupMsgList) {
        this.groupId = groupId;
        this.subGroupId = subGroupId;
        this.unreadCount = unreadCount;
        // The list is kept as passed, neither copied nor wrapped, so getMsgList hands out the
        // caller's own instance.
        this.msgList = groupMsgList;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getSubGroupId() {
        return subGroupId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<ImGroupMsgInfo> getMsgList() {
        return msgList;
    }

    /**
     * Prints only the list size through CollectionUtils.sizeOf, not the messages; the ids and
     * count are quoted as strings while the size is a bare number.
     */
    @Override
    public String toString() {
        return "{\"GroupUnreadMsgByTimestampEventArgs\":{\"groupId\":\"" + groupId + "\", " +
                "\"subGroupId\":\"" + subGroupId + "\", " +
                "\"unreadCount\":\"" + unreadCount + "\", " +
                "\"groupMsgList size\":" + CollectionUtils.sizeOf(msgList) + "}}";
    }
}
