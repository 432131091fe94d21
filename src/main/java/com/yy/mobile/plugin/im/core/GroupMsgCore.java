/*
 * Group chat operations: sending, paged history, read state and deletion, each addressed by a
 * group id and folder id pair. As GroupMsgCoreImpl shows, sendGroupMsg returns the pending message
 * at once. The void calls report their results later, if at all, through events or client
 * callbacks.
 */
package com.yy.mobile.plugin.im.core;

import com.garvato.core.IBaseCore;

/**
 * 群消息core
 */
public interface GroupMsgCore extends IBaseCore {

    boolean shouldIgnoreGroupMsg(long topSid, long subSid);

    void queryHistoryImageGroupMsg(long groupId, long folderId, long lastTimeStamp, long seqId, long pageSize);

    void sendChannelTicket(long groupId, long folderId, String title, String entryName, String fromName);

    void shareChannel(long sid, long ssid, String shareUrl, String shareTitle, String nickName);

    ImGroupMsgInfo sendGroupMsg(long groupId, long folderId, String text, String nickName);

    void queryHistoryGroupMsg(long groupId, long folderId, long lastTimeStamp, long seqId, long pageSize);

    void updateGroupMsgReadStateByTs(long groupId, long folderId, long timestamp);

    void markAllGroupMsgRead(long groupId, long folderId);

    void deleteGroupMsg(ImGroupMsgInfo msgInfo);

    void deleteAllGroupMsg(long groupId, long folderId);
}
