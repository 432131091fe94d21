/*
 * Converts chat messages from the IM SDK into Im1v1MsgInfo objects for each peer. Each message's
 * read status comes from comparing its global sequence pair with that peer's read sequence, and
 * unread messages are also collected in a separate list. convertMsgMap walks a map keyed by sender
 * and converts each sender's messages twice. The first pass excludes nothing. The second pass uses
 * that sender's exclusion list, which it both filters against and extends with messages the user
 * sent.
 */
package com.yy.mobile.plugin.im.core;

import android.util.Pair;

import com.im.protocol.DataDefs;
import com.im.outlet.ImSeqUtils;
import com.yy.mobile.richtext.media.VoiceMessageDetector;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImMsgConverter {

    /**
     * 解析具体的msg
     *
     * @return ImMsgSyncResult
     */
    public static ImMsgSyncResult convertToIm1v1MsgInfo(long myUid, long peerUid, ArrayList<DataDefs.ChatMsg> chatMsgs, Pair<Long,Long> readSeq, int readType, List<Im1v1MsgInfo> needExcludedMsgs) {
        List<Im1v1MsgInfo> im1v1MsgInfos = new ArrayList<>();
        List<Im1v1MsgInfo> expectedSaveUnreadMsg = new ArrayList<>();
        // The result is created before the loop and holds the two lists that the loop fills
        // afterwards.
        ImMsgSyncResult imMsgSyncResult = new ImMsgSyncResult(im1v1MsgInfos, peerUid, expectedSaveUnreadMsg);
        if (!CollectionUtils.isEmpty(chatMsgs)) {
            for (DataDefs.ChatMsg chatMsg : chatMsgs) {
                Im1v1MsgInfo im1v1MsgInfo = new Im1v1MsgInfo();
                // Sent messages are attributed to myUid and received ones to peerUid.
                im1v1MsgInfo.sendUid = chatMsg.isSend ? myUid : peerUid;
                im1v1MsgInfo.clientGuid = chatMsg.clientGuid;
                im1v1MsgInfo.globSeqid = chatMsg.getGlobSeqid();
                im1v1MsgInfo.globSeqIdEx = chatMsg.getGlobSeqIdEx();
                im1v1MsgInfo.isSend = chatMsg.isSend;
                im1v1MsgInfo.msgText = chatMsg.msgText;
                im1v1MsgInfo.mParam = chatMsg.mParam;
                // This value is always overwritten by one of the read-sequence branches below.
                im1v1MsgInfo.readType = readType;
                // Converts seconds to milliseconds; for example, a timeStamp of 5 becomes 5000.
                im1v1MsgInfo.timeStamp = chatMsg.timeStamp * 1000L;
                im1v1MsgInfo.seqId = chatMsg.seqId;
                im1v1MsgInfo.msgType = chatMsg.msgType;

                // Matching uses Im1v1MsgInfo equality. A skipped message goes into neither output
                // list and is not added to the exclusion list.
                if (needExcludedMsgs != null && needExcludedMsgs.contains(im1v1MsgInfo)) {
                    Logger.info("convertToIm1v1MsgInfo", "exclude msgs msg sent by me");
                    continue;
                }
                // Sent messages are appended to the caller's list, so a later call with the same
                // list drops them.
                if (im1v1MsgInfo.isSend && needExcludedMsgs != null) {//如果是自己发送的消息，加入排除列表
                    needExcludedMsgs.add(im1v1MsgInfo);
                }
                im1v1MsgInfos.add(im1v1MsgInfo);


                if (readSeq != null) {
                    // A positive comparison means the message is past the read sequence. It keeps
                    // the given readType and is also added to the unread list. Otherwise it gets
                    // 18 if it is a voice message and 17 if not.
                    if (ImSeqUtils.compareSeq(im1v1MsgInfo.globSeqid, im1v1MsgInfo.globSeqIdEx, readSeq.first, readSeq.second) > 0) {
                        im1v1MsgInfo.readType = readType;
                        expectedSaveUnreadMsg.add(im1v1MsgInfo);
                    } else {
                        if(VoiceMessageDetector.isVoiceMessage(im1v1MsgInfo.msgText)) {
                            im1v1MsgInfo.readType = 18;
                        } else {
                            im1v1MsgInfo.readType = 17;
                        }
                    }
                } else {//没有读取到readseq,按未读处理
                    im1v1MsgInfo.readType = readType;
                    expectedSaveUnreadMsg.add(im1v1MsgInfo);
                }
            }
        }
        return imMsgSyncResult;
    }


    static MsgListHolder convertMsgMap(long uid, Map<Long, DataDefs.ImChatMsg> chatMsgs, Map<Long, Pair<Long,Long>> readSeqList, Map<Long, Integer> uidReadTypeHash, Map<Long, List<Im1v1MsgInfo>> needExcludedMsgs) {
        // Stays null when chatMsgs is empty, so callers must handle a null holder.
        MsgListHolder msgListHolder = null;
        if (!CollectionUtils.isEmpty(chatMsgs)) {
            List<ImMsgSyncResult> imMsgSyncResults = new ArrayList<>(chatMsgs.size());
            List<ImMsgSyncResult> needExcludedRes = new ArrayList<>(chatMsgs.size());
            msgListHolder = new MsgListHolder(imMsgSyncResults,needExcludedRes);
            for (Long senderId : chatMsgs.keySet()) {
                DataDefs.ImChatMsg message = chatMsgs.get(senderId);
                // needExcludedMsgs is read without a null check, so the map itself must not be
                // null. A sender with no entry gets null, and its second pass then excludes
                // nothing.
                List<Im1v1MsgInfo> needExcludedList = needExcludedMsgs.get(senderId);
                Pair<Long,Long> readSeq = null ;
                if (readSeqList != null) {
                    readSeq = readSeqList.get(senderId);
                }
                ImMsgSyncResult imMsgSyncResult = null;
                ImMsgSyncResult needExcluded = null;
                // Senders with a null message or no msgs are skipped, so both result lists can be
                // shorter than the map.
                if (message != null && !CollectionUtils.isEmpty(message.msgs)) {
                    // Uses 16 unless uidReadTypeHash has an entry for this sender.
                    int readType = 16;
                    if (!CollectionUtils.isEmpty(uidReadTypeHash) && uidReadTypeHash.containsKey(senderId)) {
                        readType = uidReadTypeHash.get(senderId);
                    }
                    // Passing null means nothing is excluded and no exclusion list is changed.
                    imMsgSyncResult = convertToIm1v1MsgInfo(uid, senderId, message.msgs, readSeq, readType,null);
                    // Builds a separate set of Im1v1MsgInfo objects from the same messages. It
                    // filters against this sender's exclusion list and adds this batch's sent
                    // messages to it.
                    needExcluded = convertToIm1v1MsgInfo(uid, senderId, message.msgs, readSeq, readType,needExcludedList);
                    imMsgSyncResults.add(imMsgSyncResult);
                    needExcludedRes.add(needExcluded);
                }
            }
        }
        return msgListHolder;
    }
}
