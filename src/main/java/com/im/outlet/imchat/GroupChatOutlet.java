/*
 * Turns group-chat calls into ImRequestPackets requests and hands each to the request sender of
 * the ImSdk singleton; no method returns a value or keeps state. The three send methods first
 * check that the sequence id lies between 0 and UidConverter.getMaxUid() and that the text is at
 * most 7168 characters, then narrow long ids to int with UidConverter.convertUid. The read-info
 * methods split their input with ImPartitioner and send one request per part, or one request with
 * the whole input when the partitioner returns null.
 */
package com.im.outlet.imchat;

import com.duowan.mobile.utils.Logger;
import com.im.module.ImPartitioner;
import com.im.module.UidConverter;
import com.im.outlet.ImSdk;
import com.im.protocol.DataDefs;
import com.im.proto.response.ImRequestPackets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class GroupChatOutlet {

    /**
     * Input that fails a check is only logged and dropped; the caller learns of it from nothing
     * but the log line.
     */
    public static void sendGrpChatMsg(int grpId, int type, long seqId, String msg,
                                      String nick, int isPrivate, String serData) {
        // Range guard before convertUid narrows seqId to the int the request carries; seqId -1, or
        // getMaxUid() + 1, logs and returns here.
        if (seqId < 0 || seqId > UidConverter.getMaxUid()) {
            Logger.info("ImModule", "sendGrpChatMsg: seqId=%d invalid", seqId);
            return;
        }

        // A null msg passes this guard and reaches the request; a 7169-character msg is logged
        // with its length and dropped, while exactly 7168 is sent.
        if (msg != null && msg.length() > 7168) {
            Logger.info("ImModule", "sendGrpChatMsg: msg.lengh = %d", msg.length());
            return;
        }

        int seq = UidConverter.convertUid(seqId);
        ImRequestPackets.GrpChatSendRequest sendRequest = new ImRequestPackets.GrpChatSendRequest(
                grpId, type, seq, msg, nick, isPrivate, null);
        ImSdk.getInstance().getRequestSender().send(sendRequest);
    }

    /**
     * Same guards and narrowing as sendGrpChatMsg; the difference is that ext goes into the
     * request's last argument.
     */
    public static void sendGrpChatMsgWithExt(int grpId, int type, long seqId, String msg,
                                             String nick, int isPrivate, Map<Integer, String> ext) {
        if (seqId < 0 || seqId > UidConverter.getMaxUid()) {
            Logger.info("ImModule", "sendGrpChatMsg: seqId=%d invalid", seqId);
            return;
        }

        if (msg != null && msg.length() > 7168) {
            Logger.info("ImModule", "sendGrpChatMsg: msg.lengh = %d", msg.length());
            return;
        }

        int seq = UidConverter.convertUid(seqId);
        ImRequestPackets.GrpChatSendRequest sendRequest = new ImRequestPackets.GrpChatSendRequest(
                grpId, type, seq, msg, nick, isPrivate, ext);
        ImSdk.getInstance().getRequestSender().send(sendRequest);
    }

    public static void checkGrpChatToken(int token) {
        ImRequestPackets.GrpChatTokenCheckRequest grpChatTokenCheckRequest =
                new ImRequestPackets.GrpChatTokenCheckRequest(token);
        ImSdk.getInstance().getRequestSender().send(grpChatTokenCheckRequest);
    }

    public static void getGroupList() {
        ImRequestPackets.GroupListReq groupListReq = new ImRequestPackets.GroupListReq();
        ImSdk.getInstance().getRequestSender().send(groupListReq);
    }

    public static void syncGroupRead(int grpId, int uid, int readSeq, int timestamp) {
        ImRequestPackets.GroupReadReq groupReadReq = new ImRequestPackets.GroupReadReq(grpId, uid, readSeq, timestamp);
        ImSdk.getInstance().getRequestSender().send(groupReadReq);
    }

    public static void getGroupMembers(int grpId, int uid, int page, int timestamp, int countPerPage) {
        ImRequestPackets.GroupMemberReq groupMemberReq = new ImRequestPackets.GroupMemberReq(
                grpId, uid, page, timestamp, countPerPage);
        ImSdk.getInstance().getRequestSender().send(groupMemberReq);
    }

    /**
     * ImPartitioner decides batching: a null result sends groupReadInfo as it is in a single
     * BatchSendReq, otherwise each sublist goes out as its own BatchSendReq for the same grpId, in
     * list order.
     */
    public static void sendGroupReadInfo(int grpId, Collection<DataDefs.GroupReadInfo> groupReadInfo) {
        ArrayList<ArrayList<DataDefs.GroupReadInfo>> lists =
                ImPartitioner.partitionCollection(groupReadInfo);
        if (lists == null) {
            ImRequestPackets.BatchSendReq batchSendReq = new ImRequestPackets.BatchSendReq(
                    grpId, groupReadInfo);
            ImSdk.getInstance().getRequestSender().send(batchSendReq);
            return;
        }
        for (ArrayList<DataDefs.GroupReadInfo> list : lists) {
            ImRequestPackets.BatchSendReq batchSendReq = new ImRequestPackets.BatchSendReq(grpId, list);
            ImSdk.getInstance().getRequestSender().send(batchSendReq);
        }
    }

    /**
     * Same split as sendGroupReadInfo, but each part becomes a GrpChatReadInfoRequest.
     */
    public static void getGroupReadInfo(int grpId, Collection<DataDefs.GroupReadInfo> groupReadInfo) {
        ArrayList<ArrayList<DataDefs.GroupReadInfo>> lists =
                ImPartitioner.partitionCollection(groupReadInfo);
        if (lists == null) {
            ImRequestPackets.GrpChatReadInfoRequest grpChatReadInfoRequest =
                    new ImRequestPackets.GrpChatReadInfoRequest(grpId, groupReadInfo);
            ImSdk.getInstance().getRequestSender().send(grpChatReadInfoRequest);
            return;
        }
        for (ArrayList<DataDefs.GroupReadInfo> list : lists) {
            ImRequestPackets.GrpChatReadInfoRequest grpChatReadInfoRequest =
                    new ImRequestPackets.GrpChatReadInfoRequest(grpId, list);
            ImSdk.getInstance().getRequestSender().send(grpChatReadInfoRequest);
        }
    }

    public static void pullGrpChatHistory(int grpId) {
        ImRequestPackets.GrpChatHistoryRequest pullGrpChatHistoryCli = new ImRequestPackets.GrpChatHistoryRequest(grpId);
        ImSdk.getInstance().getRequestSender().send(pullGrpChatHistoryCli);
    }

    public static void getGroupInfo(int grpId, int uid) {
        ImRequestPackets.GroupInfoReq groupInfoReq = new ImRequestPackets.GroupInfoReq(grpId, uid);
        ImSdk.getInstance().getRequestSender().send(groupInfoReq);
    }

    public static void pullGrpChatHistoryMsg(int grpId, int uid, long beginTs, long endTs, int offset, int count) {
        ImRequestPackets.GrpChatHistoryMsgRequest pullGrpChatHistoryMsgCli =
                new ImRequestPackets.GrpChatHistoryMsgRequest(grpId, uid, beginTs, endTs, offset, count);
        ImSdk.getInstance().getRequestSender().send(pullGrpChatHistoryMsgCli);
    }

    /**
     * Like sendGrpChatMsg with a member list added: serData is passed into the request, and every
     * id in idlist is narrowed into idlist2 in iteration order.
     */
    public static void sendGrpChatMsgToMembers(int grpId, int type, long seqId, String msg, String nick,
                                               int isPrivate, String serData, Collection<Long> idlist) {
        if (seqId < 0 || seqId > UidConverter.getMaxUid()) {
            Logger.info("ImModule", "sendGrpChatMsg: SeqId=%d invalid", seqId);
            return;
        }

        if (msg != null && msg.length() > 7168) {
            Logger.info("ImModule", "sendGrpChatMsg: msg.lengh = %d", msg.length());
            return;
        }

        int seq = UidConverter.convertUid(seqId);
        ArrayList<Integer> idlist2 = new ArrayList<Integer>();
        // A null idlist throws NullPointerException here, after the seqId and length checks have
        // already passed.
        for (Long id : idlist) {
            idlist2.add(UidConverter.convertUid(id));
        }
        ImRequestPackets.GrpChatMembersSendRequest sendRequest =
                new ImRequestPackets.GrpChatMembersSendRequest(grpId, type, seq, msg, nick, isPrivate, serData, idlist2);
        ImSdk.getInstance().getRequestSender().send(sendRequest);
    }

    /**
     * msgId is narrowed and sent as the request's uid, and reserve as its seqId; neither is
     * range-checked before convertUid, unlike in the send methods.
     */
    public static void revertGrpChatMsg(long msgId, int grpId, int msgIndex, long reserve) {
        int uid = UidConverter.convertUid(msgId);
        int seqId = UidConverter.convertUid(reserve);
        ImRequestPackets.GrpChatRevertMsgRequest request = new ImRequestPackets.GrpChatRevertMsgRequest(uid, grpId, msgIndex, seqId);
        ImSdk.getInstance().getRequestSender().send(request);
    }

}
