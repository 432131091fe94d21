/*
 * Declares the group-chat results and pushes as abstract callbacks on a YYHandler built on a given
 * Looper. Each method is tied to a numeric message id through YYHandler.MessageHandler, and a
 * concrete subclass supplies what happens when that message arrives. Every id here is distinct,
 * and all lie between 41003 and 41041. The class keeps no state of its own.
 */
package com.im.outlet.imchat;

import android.os.Looper;

import com.im.protocol.DataDefs;
import com.yy.mobile.YYHandler;

import java.util.ArrayList;
import java.util.Map;

public abstract class GChatHandler extends YYHandler {

    private static final String TAG = "GChatHandler";

    /**
     * The looper goes straight to YYHandler and nothing else is stored, so a subclass owns any
     * data its callbacks touch.
     */
    public GChatHandler(Looper looper) {
        super(looper);
    }

    /**
     * Carries grpId and seqId, as does the timeout callback 41005, so a subclass can match either
     * outcome against the same pending send.
     */
    @YYHandler.MessageHandler(value = 41004)
    public abstract void onSendGChatMsgRes(int result, int grpId, long seqId, int uid, long msgId);

    /**
     * Older form of an incoming group message; 41039 below delivers the same fields plus an
     * extension map, so a change to message handling belongs in both.
     */
    @YYHandler.MessageHandler(value = 41006)
    public abstract void onRecvGChatMsg(long reserve, int receiver, int uid, int isPrivate,
                                        int seq, long ts, String val, String serData, int msgId);

    @YYHandler.MessageHandler(value = 41005)
    public abstract void onSendGChatMsgTimeout(int grpId, int seq, long seqId);

    /**
     * 41038 below is the variant that adds a lastUpdateTime argument before seqId; both deliver
     * the synced state as a DataDefs.GroupChatSyncInfo.
     */
    @YYHandler.MessageHandler(value = 41003)
    public abstract void onGChatMutalLoginSyncMsg(int grpId, int receiver, int seq, long seqId,
                                                  DataDefs.GroupChatSyncInfo groupChatSyncInfo);

    @YYHandler.MessageHandler(value = 41011)
    public abstract void onGetGrpChatUnreadMsgCntByTimestampRes(int ret, int timestamp, int curr, int cnt, int flag);

    /**
     * msg holds DataDefs.GroupChatMsg items for one grpId and uid; the history result 41035 uses
     * the same element type.
     */
    @YYHandler.MessageHandler(value = 41012)
    public abstract void onGetGrpChatUnreadMsgByTimestampRes(int ret, int uid, int grpId, ArrayList<DataDefs.GroupChatMsg> msg);

    @YYHandler.MessageHandler(value = 41013)
    public abstract void onGrpChatMsgPopInfoRes(int result, int grpId, int uid, int popInfo);

    @YYHandler.MessageHandler(value = 41014)
    public abstract void onCheckTokenRes(int ret);

    @YYHandler.MessageHandler(value = 41015)
    public abstract void onGetAllGroupMsgReadCntRes(Map<Integer, DataDefs.GroupMsgReadCnt> groupMsgReadCntMap);

    @YYHandler.MessageHandler(value = 41016)
    public abstract void onGChatMsgAuthRes(int grpId, int uid, int res_seq, int res_err);

    @YYHandler.MessageHandler(value = 41017)
    public abstract void onGChatMsgBanRes(int grpId, int uid, int res_seq);

    @YYHandler.MessageHandler(value = 41019)
    public abstract void onMutalLoginSyncGChatReadInfo(int result, ArrayList<DataDefs.GroupReadInfo> groupReadInfo);

    @YYHandler.MessageHandler(value = 41039)
    public abstract void onRecvGChatMsg2(long reserve, int receiver, int uid, int isPrivate,
                                         int seq, long ts, String val, String serData, int msgId, Map<Integer, String> extendMsg);

    @YYHandler.MessageHandler(value = 41038)
    public abstract void onGChatMutalLoginSyncMsg2(int grpId, int receiver, int seq, int lastUpdateTime, long seqId,
                                                   DataDefs.GroupChatSyncInfo info);

    @YYHandler.MessageHandler(value = 41035)
    public abstract void onGetGrpChatHistoryMsgRes(int result, int grpId, int uid, int count, ArrayList<DataDefs.GroupChatMsg> msgs);

    /**
     * 41037 and 41041 have identical signatures, so the id alone tells a subclass whether a recall
     * result or a recall notification arrived.
     */
    @YYHandler.MessageHandler(value = 41037)
    public abstract void onImRevertGrpMsgRes(long reserve, int grpId, int uid, long msgId, int msgIndex);

    @YYHandler.MessageHandler(value = 41041)
    public abstract void onImRevertGrpMsgNotify(long reserve, int grpId, int uid, long msgId, int msgIndex);

}
