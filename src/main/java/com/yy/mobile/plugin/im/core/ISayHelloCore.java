package com.yy.mobile.plugin.im.core;

import com.garvato.core.IBaseCore;

import java.util.HashSet;
import java.util.List;

import io.reactivex.Maybe;

/**
 * 1对1聊天core（实现为Im1v1CoreImpl）：发送、接收、历史、未读与已读、语音、图片
 */
public interface ISayHelloCore extends IBaseCore {

    long getTopSid();

    long getSubSid();

    void setSubSid(long mSubSid);

    void setTopSid(long mTopSid);

    void updateChannelSids();

    void updateLocationInfo(long lat, long lon, long cityId, long locCounty);

    Maybe<Long> requestMyYyId();

    void queryMsgByIndex(long buddyUid, long seqId, long seqIdex, long per);

    void markAllMsgRead(long buddyUid);

    void syncServerMsgState(long uid);

    void syncMultiDeviceMsgState(long uid);

    void onBuddyStateChanged(long userId, int newState);

    boolean isBuddyFriend(long buddyId);

    Im1v1MsgInfo sendTextMsg(long uid, String content);

    Im1v1MsgInfo sendTextMsgWithType(long uid, String content, int mxlayType, boolean sendToServer);

    List<Im1v1MsgInfo> sendImageMsgList(long uid, List<String> imgpaths, boolean recordUid);

    void queryUnreadCount(long uid);

    void queryImageMsgs(long uid, long seqId, long seqIdex);

    void queryFirstUnreadMsg(long uid);

    Im1v1MsgInfo startVoiceRecord(long buddyId);

    boolean stopVoiceRecord(long buddyId, boolean isRead);

    void completePlayVoice();

    void playVoice(long buddyId, Im1v1MsgInfo voiceMsg);

    void stopPlayVoice(long buddyId, Im1v1MsgInfo voiceMsg);

    void sendVoiceMsg(long uid, Im1v1MsgInfo voiceInfo);

    Im1v1MsgInfo sendImageMsg(long uid, String path);

    void sendImageMsgToServer(long uid, Im1v1MsgInfo info);

    void sendImageMsgWithPath(long uid, Im1v1MsgInfo info, String path);

    void saveMsgList(long uid, List<Im1v1MsgInfo> infolist);

    void deleteMsg(long buddyUid, Im1v1MsgInfo info);

    void deleteAllMsgs(long buddyUid);

    long getCachedSeq(long myUid, long buddyUid, int seqId, int seqIdex);

    void putCachedSeq(long myUid, long buddyUid, int seqId, int seqIdex, long sendSeqId);

    HashSet<Long> getSeqIdsForBuddy(long buddyUid);

    void clearSeqIdSets();
}
