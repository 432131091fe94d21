/*
 * Stores group messages for each group folder and this account's read marks, and most methods
 * return an RxJava Maybe. The void methods give the caller no result. saveGroupMsg writes a single
 * message without returning anything, while saveGroupMsgList returns the saved rows.
 */
package com.yy.mobile.plugin.im.core;

import com.yy.mobile.plugin.im.core.event.GroupMessageEvent;

import io.reactivex.Maybe;

import java.util.List;
import java.util.Map;

/**
 * Group messages (one table a folder) and their read info.
 */
public interface GroupMsgDao {

    void saveGroupMsg(long groupId, long folderId, ImGroupMsgInfo info);

    Maybe<List<ImGroupMsgInfo>> saveGroupMsgList(long groupId, long folderId, List<ImGroupMsgInfo> infoList);

    Maybe<ImGroupMsgInfo> deleteGroupMsg(ImGroupMsgInfo msgInfo);

    Maybe<Integer> deleteGroupMsgByFid(long groupId, long folderId);

    Maybe<GroupMessageEvent> queryLastedNotDeleteGroupMsg(long groupId, long folderId);

    Maybe<ImGroupMsgInfo> queryFirstUnreadGroupMsg(long groupId, long folderId);

    Maybe<Integer> updateGroupMsgOnSendRes(ImGroupMsgInfo msgInfo);

    Maybe<List<ImGroupMsgInfo>> queryHistoryGroupMsg(long groupId, long folderId, long lastTimeStamp, long seqId, long pageSize);

    Maybe<List<ImGroupMsgInfo>> queryHistoryGroupImageMsg(long groupId, long folderId, long lastTimeStamp, long seqId, long pageSize);

    void updateGroupMsgSendStatus(long gId, long fId, long seqId, int sendState);

    void markGroupMsgRead(long gId, long fId);

    void updateGroupMsgInfo(long groupId, long folderId, Map<String, ?> conditionMap, Map<String, ?> keyValueMap);

    /**
     * Returns nothing; its group, folder and count match the parameters of
     * IImDbClient.onQueryCountOfGroupUnreadMsg.
     */
    void queryCountOfGroupUnreadMsg(long groupId, long folderId, long uid);

    Maybe<Integer> updateGroupMsgReadStateByTs(long gId, long fId, long ts, boolean isSpecialEntity);

    Maybe<ImGroupMsgReadInfo> queryGroupMsgReadInfo(long groupId, long folderId);

    Maybe<List<ImGroupMsgReadInfo>> queryAllGroupMsgReadInfo();

    Maybe<ImGroupMsgReadInfo> saveGroupMsgReadInfo(ImGroupMsgReadInfo readInfo);

    Maybe<List<ImGroupMsgReadInfo>> batchSaveGroupMsgReadInfo(List<ImGroupMsgReadInfo> readInfos);
}
