/*
 * Holds one message sync result: the main list of one-to-one messages, a list of other-type
 * messages and the sync time. The fields are final and set once in the constructor, with both
 * lists stored as given.
 */
package com.yy.mobile.plugin.im.core;

import java.util.List;

/**
 * 消息同步结果
 */
public class ImMsgSyncResult {
    private final List<Im1v1MsgInfo> msgList;

    private final List<Im1v1MsgInfo> otherMsgList;

    private final long syncTime;

    public ImMsgSyncResult(List<Im1v1MsgInfo> msgList, long syncTime, List<Im1v1MsgInfo> otherType) {
        this.msgList = msgList;
        otherMsgList = otherType;
        this.syncTime = syncTime;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public List<Im1v1MsgInfo> getMsgList() {
        return msgList;
    }

    public List<Im1v1MsgInfo> getOtherMsgList() {
        return otherMsgList;
    }

}
