package com.yy.mobile.plugin.im.core;

import com.j256.ormlite.table.DatabaseTableConfig;
import com.yy.mobile.util.optional.OptionalValue;

import io.reactivex.Maybe;

import java.sql.SQLException;
import java.util.List;

/**
 * 1v1 messages of one buddy (per-buddy tables), the message max seq and the read state.
 */
public interface Im1v1DbCore {

    Maybe<OptionalValue<MaxSeqInfo>> queryMaxSeq(int id);

    Maybe<MaxSeqInfo> save1v1MsgMaxSeq(MaxSeqInfo info);

    Maybe<Long> queryCountOfUnreadMsg(long buddyId, long selfId);

    Maybe<Long> save1v1Msg(long buddyId, Im1v1MsgInfo info) throws SQLException;

    Maybe<Long> save1v1MsgList(long buddyId, List<Im1v1MsgInfo> infoList) throws SQLException;

    void notifyLastestNotDelete1v1Msg(long buddyId);

    Maybe<OptionalValue<Im1v1MsgInfo>> query1v1FirstUnreadMsg(long buddyId);

    Maybe<Im1v1MsgInfo> query1v1MsgBySeq(long buddyId, long seqId, String type);

    Maybe<List<Im1v1MsgInfo>> query1v1MsgByIndex(long buddyId, long lastTimeStamp, long seqId, long pageSize);

    Maybe<Integer> updateSentMsg(long buddyId, long seqId, long globSeqid, long glodSeqidEx);

    Maybe<Long> updateSentMsgState(long buddyId, long seqId, int sendState);

    Maybe<Long> updateAllMsgRead(long buddyId);

    Maybe<Integer> update1v1MsgRead(long buddyId, long globSeqid, long globSeqidEx);

    Maybe<DatabaseTableConfig<Im1v1MsgInfo>> markAll1v1MsgDeleted(long buddyId);

    Maybe<Im1v1MsgInfo> delete1v1Msg(long buddyId, Im1v1MsgInfo info);

    Maybe<OptionalValue<Im1v1MsgInfo>> queryLastNotDelete1v1Msg(long buddyId);

    Maybe<List<Im1v1MsgInfo>> query1v1UnreadMsg(long buddyId);

    Maybe<Im1v1MsgInfo> queryBuddyLastedReadMsg(long buddyId);

    Maybe<List<Im1v1MsgInfo>> query1v1ImageMsg(long buddyId, long lastTs, long size);

    Maybe<List<Long>> queryUnreadFriendUids();

    Maybe<Integer> deleteMyMessagesBySenderUid(long senderUid);
}
