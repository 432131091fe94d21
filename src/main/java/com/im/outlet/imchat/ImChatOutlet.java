/*
 * Turns one-to-one chat calls into ImRequestPackets requests sent through the ImSdk singleton's
 * request sender; all methods are static and none keeps state. Several methods range-check their
 * sequence values against 0..UidConverter.getMaxUid(), log and return on failure, and then narrow
 * longs to int with UidConverter.convertUid, while other long arguments such as uids are narrowed
 * without a check. Id lists and read-info maps go through ImPartitioner with one request per part,
 * and what a null partition result does differs per method.
 */
package com.im.outlet.imchat;

import android.util.Pair;

import com.duowan.mobile.utils.Logger;
import com.im.module.ImPartitioner;
import com.im.module.UidConverter;
import com.im.outlet.ImSdk;
import com.im.protocol.DataDefs;
import com.im.proto.response.ImRequestPackets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImChatOutlet {

    /**
     * Only msgIndex and val are checked; reserver and msgId are narrowed as given and sent as the
     * sender and receiver uids, and msgIndex becomes the request's seqId.
     */
    public static void sendChatMsg(long reserver, long msgId, long msgIndex, int msgType, String val,
                                   boolean engine, byte firstType, byte secondType, byte thirdType,
                                   Map<Integer, String> appMsg) {
        if (msgIndex > UidConverter.getMaxUid() || msgIndex < 0) {
            Logger.info("ImModule", "sendChatMsg: SeqId=%d invalid", msgIndex);
            return;
        }

        // The same 7168-character cap as the group send paths; a null val is not rejected.
        if (val != null && val.length() > 7168) {
            Logger.info("ImModule", "sendChatMsg: msg.lengh = %d", val.length());
            return;
        }

        int seqId = UidConverter.convertUid(msgIndex);
        int fromUid = UidConverter.convertUid(reserver);
        int receiver = UidConverter.convertUid(msgId);

        ImRequestPackets.ImChatSendRequest sendRequest = new ImRequestPackets.ImChatSendRequest(fromUid, receiver,
                seqId, msgType, val, engine, firstType, secondType, thirdType, appMsg);
        ImSdk.getInstance().getRequestSender().send(sendRequest);
    }

    /**
     * Both sequence values must be in range or nothing is sent; uid is narrowed without a check.
     */
    public static void loginPullImMsg(long uid, long lastSeqId, long lastSeqIdEx, Collection<Long> idList) {
        if (lastSeqId < 0 || lastSeqId > UidConverter.getMaxUid()
                || lastSeqIdEx < 0 || lastSeqIdEx > UidConverter.getMaxUid()) {
            Logger.info("ImModule", "loginPullImMsg: SeqId=%d SeqIdEx=%d invalid", lastSeqId, lastSeqIdEx);
            return;
        }

        int seqId = UidConverter.convertUid(lastSeqId);
        int seqIdEx = UidConverter.convertUid(lastSeqIdEx);
        int fromUid = UidConverter.convertUid(uid);

        // partitionUids turns the Long ids into lists of Integer; a null result still sends one
        // request, but with an empty id list rather than the input.
        ArrayList<ArrayList<Integer>> idLists =
                ImPartitioner.partitionUids(idList);
        if (idLists == null) {
            ImRequestPackets.ImLoginPullRequest imLoginPullRequest =
                    new ImRequestPackets.ImLoginPullRequest(fromUid, seqId, seqIdEx, new ArrayList<Integer>());
            ImSdk.getInstance().getRequestSender().send(imLoginPullRequest);
            return;
        }
        // Each part repeats the same fromUid, seqId and seqIdEx, so the requests differ only in
        // their id list.
        for (ArrayList<Integer> list : idLists) {
            ImRequestPackets.ImLoginPullRequest imLoginPullRequest =
                    new ImRequestPackets.ImLoginPullRequest(fromUid, seqId, seqIdEx, list);
            ImSdk.getInstance().getRequestSender().send(imLoginPullRequest);
        }
    }

    /**
     * Same flow as loginPullImMsg, with flag passed unchanged into every ImLoginPullV2Request.
     */
    public static void loginPullImMsgV2(long uid, long lastSeqId, long lastSeqIdEx, Collection<Long> idList, int flag) {

        if (lastSeqId < 0 || lastSeqId > UidConverter.getMaxUid()
                || lastSeqIdEx < 0 || lastSeqIdEx > UidConverter.getMaxUid()) {
            Logger.info("ImModule", "loginPullImMsgV2: SeqId=%d SeqIdEx=%d invalid", lastSeqId, lastSeqIdEx);
            return;
        }

        int seqId = UidConverter.convertUid(lastSeqId);
        int seqIdEx = UidConverter.convertUid(lastSeqIdEx);
        int fromUid = UidConverter.convertUid(uid);

        ArrayList<ArrayList<Integer>> idLists = ImPartitioner.partitionUids(idList);

        if (idLists == null) {
            ImRequestPackets.ImLoginPullV2Request ImLoginPullRequestV2 =
                    new ImRequestPackets.ImLoginPullV2Request(fromUid, seqId, seqIdEx, new ArrayList<Integer>(), flag);
            ImSdk.getInstance().getRequestSender().send(ImLoginPullRequestV2);
            return;
        }
        for (ArrayList<Integer> idList2 : idLists) {
            ImRequestPackets.ImLoginPullV2Request ImLoginPullRequestV2 =
                    new ImRequestPackets.ImLoginPullV2Request(fromUid, seqId, seqIdEx, idList2, flag);
            ImSdk.getInstance().getRequestSender().send(ImLoginPullRequestV2);
        }
    }

    /**
     * Both values are validated together; either one out of range stops the whole request.
     */
    public static void pullImMsg(long seqId, long seqIdEx) {
        if (seqId < 0 || seqId > UidConverter.getMaxUid()
                || seqIdEx < 0 || seqIdEx > UidConverter.getMaxUid()) {
            Logger.info("ImModule", "PullImMsg: SeqId=%d SeqIdEx=%d invalid", seqId, seqIdEx);
            return;
        }

        int seq = UidConverter.convertUid(seqId);
        int seqEx = UidConverter.convertUid(seqIdEx);

        ImRequestPackets.ImPullMsgRequest imPullMsgReq =
                new ImRequestPackets.ImPullMsgRequest(seq, seqEx);
        ImSdk.getInstance().getRequestSender().send(imPullMsgReq);
    }

    /**
     * A null map is sent as one request carrying null, skipping conversion and partitioning.
     */
    public static void uploadSeqReadInfo(Map<Long, Pair<Long, Long>> seqIdreadInfo) {
        if (seqIdreadInfo == null) {
            ImRequestPackets.ImSeqReadUploadRequest imSeqReadUploadRequest =
                    new ImRequestPackets.ImSeqReadUploadRequest(null);
            ImSdk.getInstance().getRequestSender().send(imSeqReadUploadRequest);
            return;
        }

        // The TreeMap iterates in ascending converted-uid order, and two Long keys that narrow to
        // the same int leave only the later entry.
        Map<Integer, DataDefs.PairDef> idMask = new TreeMap<>();

        // Entries whose ids are out of range are logged and left out
        for (Map.Entry<Long, Pair<Long, Long>> entry : seqIdreadInfo.entrySet()) {
            Pair<Long, Long> pair = entry.getValue();
            // Example: a pair (3, -1) fails the second test and is only logged, so its key never
            // reaches idMask; the key itself is not range-checked.
            if (pair.first < 0 || pair.first > UidConverter.getMaxUid()
                    || pair.second < 0 || pair.second > UidConverter.getMaxUid()) {
                Logger.info("ImModule", "UploadSeqReadCli: SeqId=%d SeqIdEx=%d invalid", pair.first, pair.second);
            } else {
                DataDefs.PairDef pairDef = new DataDefs.PairDef();
                pairDef.first = UidConverter.convertUid(pair.first);
                pairDef.second = UidConverter.convertUid(pair.second);
                idMask.put(UidConverter.convertUid(entry.getKey()), pairDef);
            }
        }

        // If every entry was dropped, idMask is empty and still goes to partitionMap; a null
        // result sends idMask whole in one request.
        ArrayList<TreeMap<Integer, DataDefs.PairDef>> maps = ImPartitioner.partitionMap(idMask);

        if (maps == null) {
            ImRequestPackets.ImSeqReadUploadRequest imSeqReadUploadRequest =
                    new ImRequestPackets.ImSeqReadUploadRequest(idMask);
            ImSdk.getInstance().getRequestSender().send(imSeqReadUploadRequest);
            return;
        }

        for (TreeMap<Integer, DataDefs.PairDef> idMask2 : maps) {
            ImRequestPackets.ImSeqReadUploadRequest imSeqReadUploadRequest =
                    new ImRequestPackets.ImSeqReadUploadRequest(idMask2);
            ImSdk.getInstance().getRequestSender().send(imSeqReadUploadRequest);
        }
    }

    /**
     * Here type is the value that is range-checked and sent as the local sequence id, while
     * reserve becomes the local uid without a check.
     */
    public static void mutualLoginSyncReadInfo(long reserve, long type) {
        if (type < 0 || type > UidConverter.getMaxUid()) {
            Logger.info("ImModule", "MutualLoginSyncReadInfo: localSeqId=%d invalid", type);
            return;
        }

        int localUid = UidConverter.convertUid(reserve);
        int localSeqId = UidConverter.convertUid(type);
        ImRequestPackets.ImReadInfoSyncRequest imReadInfoSyncRequest =
                new ImRequestPackets.ImReadInfoSyncRequest(localUid, localSeqId);
        ImSdk.getInstance().getRequestSender().send(imReadInfoSyncRequest);
    }

    /**
     * Only seqId is checked; lastTs and reqSize pass through unchanged.
     */
    public static void pullHistoryImMsg(long uid, long seqId, long lastTs, int reqSize) {

        if (seqId < 0 || seqId > UidConverter.getMaxUid()) {
            Logger.info("ImModule", "pullHistoryImMsg: localSeqId=%d invalid", seqId);
            return;
        }

        int localSeqId = UidConverter.convertUid(seqId);
        int localUid = UidConverter.convertUid(uid);

        ImRequestPackets.ImHistoryMsgRequest pullHistoryMsgCli =
                new ImRequestPackets.ImHistoryMsgRequest(localUid, localSeqId, lastTs, reqSize);
        ImSdk.getInstance().getRequestSender().send(pullHistoryMsgCli);
    }

    /**
     * Same checks and narrowing as sendChatMsg; nickName is an int passed into the request, and
     * there is no app message map.
     */
    public static void sendGroupPrivateChatMsg(long reserver, long msgId, long msgIndex,
                                               int nickName, String val, boolean engine, byte firstType,
                                               byte secondType, byte thirdType) {
        if (msgIndex > UidConverter.getMaxUid() || msgIndex < 0) {
            Logger.info("ImModule", "sendGroupPrivateChatMsg: SeqId=%d invalid", msgIndex);
            return;
        }

        if (val != null && val.length() > 7168) {
            Logger.info("ImModule", "sendGroupPrivateChatMsg: msg.lengh = %d", val.length());
            return;
        }

        int seqId = UidConverter.convertUid(msgIndex);
        int fromUid = UidConverter.convertUid(reserver);
        int receiver = UidConverter.convertUid(msgId);

        ImRequestPackets.GroupPrivateChatSendRequest groupPrivateChatSendReq =
                new ImRequestPackets.GroupPrivateChatSendRequest(fromUid, receiver, seqId,
                        nickName, val, engine, firstType, secondType, thirdType);
        ImSdk.getInstance().getRequestSender().send(groupPrivateChatSendReq);
    }

    /**
     * No range checks here; a null partition result sends one request with an empty list, not the
     * input ids.
     */
    public static void getGroupChatUnreadCnt(Collection<Long> idlist) {
        ArrayList<ArrayList<Integer>> idLists = ImPartitioner.partitionUids(idlist);
        if (idLists == null) {
            ImRequestPackets.GroupChatUnreadCntRequest groupChatUnreadCntReq =
                    new ImRequestPackets.GroupChatUnreadCntRequest(new ArrayList<Integer>());
            ImSdk.getInstance().getRequestSender().send(groupChatUnreadCntReq);
            return;
        }

        for (ArrayList<Integer> idList : idLists) {
            ImRequestPackets.GroupChatUnreadCntRequest groupChatUnreadCntReq =
                    new ImRequestPackets.GroupChatUnreadCntRequest(idList);
            ImSdk.getInstance().getRequestSender().send(groupChatUnreadCntReq);
        }
    }

    /**
     * seqId is already an int and is passed as is; seqIdEx is narrowed and goes out as the
     * request's uid.
     */
    public static void revertImMsg(int seqId, long seqIdEx) {
        int uid = UidConverter.convertUid(seqIdEx);
        ImRequestPackets.ImMsgRevertRequest request = new ImRequestPackets.ImMsgRevertRequest(seqId, uid);
        ImSdk.getInstance().getRequestSender().send(request);
    }

    public static void getImChatSnapshot() {
        ImRequestPackets.ImChatSnapshotRequest request = new ImRequestPackets.ImChatSnapshotRequest();
        ImSdk.getInstance().getRequestSender().send(request);
    }

    /**
     * No conversion: revserve stays a long and seqId a String, both passed straight into the
     * request together with value.
     */
    public static void verifyImMsg(long revserve, String seqId, Map<Integer, String> value) {
        ImRequestPackets.ImMsgVerifyRequest request = new ImRequestPackets.ImMsgVerifyRequest(revserve, seqId, value);
        ImSdk.getInstance().getRequestSender().send(request);
    }

    /**
     * Unlike the pull methods, seqId and seqIdEx stay long and are not range-checked.
     */
    public static void getImChatExtInfo(long seqId, long seqIdEx, Map<Integer, String> value) {
        ImRequestPackets.ImChatExtInfoRequest request = new ImRequestPackets.ImChatExtInfoRequest(seqId, seqIdEx, value);
        ImSdk.getInstance().getRequestSender().send(request);
    }

    /**
     * All three values are narrowed with no range check, and msgIndex goes out as msgIndexU.
     */
    public static void revertImChatMsg(long reserver, long msgId, long msgIndex) {
        int fromUid = UidConverter.convertUid(reserver);
        int receiver = UidConverter.convertUid(msgId);
        int msgIndexU = UidConverter.convertUid(msgIndex);

        ImRequestPackets.ImChatRevertRequest request =
                new ImRequestPackets.ImChatRevertRequest(fromUid, receiver, msgIndexU);
        ImSdk.getInstance().getRequestSender().send(request);
    }

    /**
     * Asks whether each uid and this user have chatted; answered with 41027 (uid to relation byte).
     */
    public static void queryChatRelationShip(List<Long> uids) {
        // Unlike the other partitioned calls, a null result means this call sends no request at
        // all.
        ArrayList<ArrayList<Integer>> idLists = ImPartitioner.partitionUids(uids);
        if (idLists == null) {
            return;
        }
        for (ArrayList<Integer> idList : idLists) {
            ImSdk.getInstance().getRequestSender().send(new ImRequestPackets.ImChatRelationRequest(idList));
        }
    }

    /**
     * Subscribes to the link state of this user's friends; answered with 42054 and pushed as 42055.
     */
    public static void subscribeUserLinkState() {
        ImSdk.getInstance().getRequestSender().send(new ImRequestPackets.ImLinkStateSubscribeRequest());
    }

}
