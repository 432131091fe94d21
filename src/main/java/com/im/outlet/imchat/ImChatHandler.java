/*
 * Declares the one-to-one chat results and pushes as abstract callbacks on a YYHandler built on a
 * given Looper, each tied to its message id by YYHandler.MessageHandler. A subclass implements all
 * of them, and the class keeps no state. Every id but 42031 lies between 41007 and 41040.
 */
package com.im.outlet.imchat;

import android.os.Looper;
import android.util.Pair;

import com.im.protocol.DataDefs;
import com.yy.mobile.YYHandler;

import java.util.Collection;
import java.util.Map;

public abstract class ImChatHandler extends YYHandler {


    public ImChatHandler(Looper looper) {
        super(looper);
    }

    @YYHandler.MessageHandler(value = 41007)
    public abstract void onSendChatMsgRes(long reserve, long peerUid, byte result, int seqId, String extra, long msgId, long timestamp);

    /**
     * This result, 41021 and their login forms share seqId, seqIdEx and messages keyed by a long;
     * the login forms 41010 and 41022 add read info as Pair values, while 41023 and 41024 carry it
     * as DataDefs.EntryPairDef.
     */
    @YYHandler.MessageHandler(value = 41009)
    public abstract void onPullImChatMsgRes(long seqId, long seqIdEx, Map<Long, DataDefs.ImChatMsg> msgs);

    /**
     * Carries only the two sequence values; 41020 is the variant that also reports the read
     * sequence values.
     */
    @YYHandler.MessageHandler(value = 41008)
    public abstract void onNewMsgNotify(long seqId, long seqIdEx);

    @YYHandler.MessageHandler(value = 41010)
    public abstract void onPullLoginImChatMsgRes(long seqId, long seqIdEx, Map<Long, DataDefs.ImChatMsg> msgs, Map<Long, Pair<Long, Long>> readInfo);

    @YYHandler.MessageHandler(value = 41021)
    public abstract void onPullImChatAppMsgRes(long seqId, long seqIdEx, Map<Long, DataDefs.ImChatMsg> msgs);

    /**
     * Shares reserve and peerUid with the send result 41007, so a subclass can tie either outcome
     * to the same peer.
     */
    @YYHandler.MessageHandler(value = 41018)
    public abstract void onSendImChatTimeout(long reserve, long peerUid, long seqId);

    @YYHandler.MessageHandler(value = 41020)
    public abstract void onNewMsgAndReadInfoNotify(long seqId, long seqIdEx, long readSeqId, long readSeqIdEx);

    @YYHandler.MessageHandler(value = 41022)
    public abstract void onPullLoginImChatAppMsgRes(long seqId, long seqIdEx, Map<Long, DataDefs.ImChatMsg> msgs, Map<Long, Pair<Long, Long>> readInfo);

    @YYHandler.MessageHandler(value = 41023)
    public abstract void onPullLoginImChatMsgResV2(long seqId, long seqIdEx, Map<Long, DataDefs.ImChatMsg> msgs, Map<Long, DataDefs.EntryPairDef> readInfo);

    @YYHandler.MessageHandler(value = 41024)
    public abstract void onPullLoginImChatAppMsgResV2(long seqId, long seqIdEx, Map<Long, DataDefs.ImChatMsg> msgs, Map<Long, DataDefs.EntryPairDef> readInfo);

    @YYHandler.MessageHandler(value = 41025)
    public abstract void onPullImChatHistoryMsgRes(int result, long peerUid, Collection<DataDefs.ImChatHistoryMsg> messages);

    @YYHandler.MessageHandler(value = 41027)
    public abstract void onImChatStrangerTextType(Map<Long, Byte> strangerTextTypeMap);

    @YYHandler.MessageHandler(value = 41029)
    public abstract void onImAnalyzerMsgAlert(byte alertType, long reserve, long uid, long peerUid, int seqId, String msg, long msgId, long sendTime);

    @YYHandler.MessageHandler(value = 41028)
    public abstract void onImResetStrangerTextType(int result);

    @YYHandler.MessageHandler(value = 41031)
    public abstract void onImMsgVerifyCaRes(long reserve, int result, Map<Integer, String> map);

    @YYHandler.MessageHandler(value = 41034)
    public abstract void onImGetKeFuStatusRes(long reserve, long kefuUid, int status, Map<Integer, String> map);

    @YYHandler.MessageHandler(value = 41033)
    public abstract void onImAppForwardStatus(long reserve, long peerUid, int status);

    /**
     * 41036 and 41040 share one signature, so only the id separates a recall result from a recall
     * notification.
     */
    @YYHandler.MessageHandler(value = 41036)
    public abstract void onImRevertImMsgRes(long reserve, long peerUid, long msgIndex, int result);

    @YYHandler.MessageHandler(value = 41040)
    public abstract void onImRevertImMsgNotify(long reserve, long peerUid, long msgIndex, int result);

    /**
     * The only id here outside the 41xxx range; it carries just the two uids.
     */
    @YYHandler.MessageHandler(value = 42031)
    public abstract void onMutualLoginSyncReadInfo(long uid, long peeruid);
}
