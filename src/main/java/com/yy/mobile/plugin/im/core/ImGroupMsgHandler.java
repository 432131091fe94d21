package com.yy.mobile.plugin.im.core;

import android.os.Looper;

import com.garvato.core.CoreFactory;
import com.im.outlet.imchat.GChatHandler;
import com.im.outlet.imchat.GroupChatOutlet;
import com.im.protocol.DataDefs;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.log.Logger;

import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 群聊消息回包：收消息、发送结果、已读信息，交给GroupMsgCoreImpl
 */
class ImGroupMsgHandler extends GChatHandler {

    private static final String TAG = "ImGroupMsgCoreImpl";

    final GroupMsgCoreImpl groupMsgCoreImpl;

    ImGroupMsgHandler(GroupMsgCoreImpl groupMsgCoreImpl) {
        super(Looper.getMainLooper());
        this.groupMsgCoreImpl = groupMsgCoreImpl;
    }

    @Override
    public void onSendGChatMsgRes(int result, int grpId, long seqId, int uid, long msgId) {
        Logger.info(TAG, "onSendGChatMsgRes result=%d fid=%d seqId=%d msgId=%d", result, grpId, seqId, msgId);
        groupMsgCoreImpl.onSendRes(result == 200, grpId, seqId, msgId);
    }

    @Override
    public void onRecvGChatMsg(long reserve, int receiver, int uid, int isPrivate, int seq, long ts, String val,
                               String serData, int msgId) {
        // 41039 carries the same message with its extension map, and that one is stored.
    }

    @Override
    public void onSendGChatMsgTimeout(int grpId, int seq, long seqId) {
        Logger.info(TAG, "onSendGChatMsgTimeout fid=%d seqId=%d", grpId, seqId);
        groupMsgCoreImpl.onSendRes(false, grpId, seqId, 0);
    }

    @Override
    public void onGChatMutalLoginSyncMsg(int grpId, int receiver, int seq, long seqId,
                                         DataDefs.GroupChatSyncInfo groupChatSyncInfo) {
    }

    @Override
    public void onGetGrpChatUnreadMsgCntByTimestampRes(int ret, int timestamp, int curr, int cnt, int flag) {
    }

    @Override
    public void onGetGrpChatUnreadMsgByTimestampRes(int ret, int uid, int grpId, ArrayList<DataDefs.GroupChatMsg> msg) {
    }

    @Override
    public void onGrpChatMsgPopInfoRes(int result, int grpId, int uid, int popInfo) {
    }

    @Override
    public void onCheckTokenRes(int ret) {
    }

    /**
     * 服务器上各文件夹的已读信息：与本地已读记录比较后更新本地
     */
    @Override
    public void onGetAllGroupMsgReadCntRes(Map<Integer, DataDefs.GroupMsgReadCnt> groupMsgReadCntMap) {
        Logger.info(TAG, "onGetAllGroupMsgReadCntRes size=%d", groupMsgReadCntMap == null ? 0 : groupMsgReadCntMap.size());
        if (groupMsgReadCntMap == null || groupMsgReadCntMap.isEmpty()) {
            return;
        }
        Set<Long> folderIdSet = new HashSet<>();
        IImGroupCore groupCore = CoreFactory.getCore(IImGroupCore.class);
        groupMsgCoreImpl.imDbCore.queryAllGroupMsgReadInfo().subscribe(
                new ReadInfoQuerySuccessConsumer(this, groupMsgReadCntMap, folderIdSet, groupCore),
                new ReadInfoQueryFailConsumer(this, groupMsgReadCntMap, folderIdSet, groupCore));
    }

    @Override
    public void onGChatMsgAuthRes(int grpId, int uid, int res_seq, int res_err) {
    }

    @Override
    public void onGChatMsgBanRes(int grpId, int uid, int res_seq) {
    }

    /**
     * 其他端同步过来的已读位置
     */
    @Override
    public void onMutalLoginSyncGChatReadInfo(int result, ArrayList<DataDefs.GroupReadInfo> groupReadInfo) {
        if (result != 200 || groupReadInfo == null || groupReadInfo.isEmpty()) {
            return;
        }
        List<ImGroupMsgReadInfo> readInfos = new ArrayList<>();
        for (DataDefs.GroupReadInfo info : groupReadInfo) {
            readInfos.add(new ImGroupMsgReadInfo(LoginUtil.getUid(), 0, info.readSeq, info.groupId, info.folderId));
            groupMsgCoreImpl.imDbCore.updateGroupMsgReadStateByTs(info.groupId, info.folderId, info.readSeq * 1000000L + 999999, false)
                    .subscribe(new ReadStateNotifyConsumer(this, info.folderId, info.readSeq),
                            new UpdateReadStateErrorConsumer(this, info.folderId, info.readSeq));
        }
        groupMsgCoreImpl.imDbCore.batchSaveGroupMsgReadInfo(readInfos)
                .subscribe(Functions.emptyConsumer(), new BatchSaveReadInfoErrorConsumer(this));
    }

    @Override
    public void onRecvGChatMsg2(long reserve, int receiver, int uid, int isPrivate, int seq, long ts, String val,
                                String serData, int msgId, Map<Integer, String> extendMsg) {
        Logger.info(TAG, "onRecvGChatMsg2 gid=%d fid=%d uid=%d msgId=%d", reserve, receiver, uid, msgId);
        groupMsgCoreImpl.onRecvMsg(reserve, receiver, uid, ts, val, msgId, extendMsg);
    }

    @Override
    public void onGChatMutalLoginSyncMsg2(int grpId, int receiver, int seq, int lastUpdateTime, long seqId,
                                          DataDefs.GroupChatSyncInfo info) {
    }

    @Override
    public void onGetGrpChatHistoryMsgRes(int result, int grpId, int uid, int count, ArrayList<DataDefs.GroupChatMsg> msgs) {
    }

    @Override
    public void onImRevertGrpMsgRes(long reserve, int grpId, int uid, long msgId, int msgIndex) {
    }

    @Override
    public void onImRevertGrpMsgNotify(long reserve, int grpId, int uid, long msgId, int msgIndex) {
    }

    /**
     * 本地已读记录（条数、时间）与服务器已读时间比较：服务器更新则标记本地已读，本地更新则上报服务器
     */
    void queryAndUpdateDb(int groupId, int folderId, int sumMsgNum, int updateTime) {
        Long serverTime = groupMsgCoreImpl.folderReadMarks.get(new GroupMsgCoreImpl.GroupFolderKey(groupId, folderId));
        if (serverTime == null || groupId <= 0) {
            return;
        }
        if (serverTime > updateTime) {
            final int readTime = serverTime.intValue();
            groupMsgCoreImpl.imDbCore.updateGroupMsgReadStateByTs(groupId, folderId, readTime * 1000000L + 999999, false)
                    .subscribe(new ReadStateNotifyConsumer(this, folderId, readTime),
                            new UpdateReadStateErrorConsumer(this, folderId, readTime));
            groupMsgCoreImpl.imDbCore.saveGroupMsgReadInfo(
                    new ImGroupMsgReadInfo(LoginUtil.getUid(), sumMsgNum, readTime, groupId, folderId))
                    .subscribe(Functions.emptyConsumer(), new SaveReadInfoFailureConsumer(this));
        } else if (serverTime < updateTime) {
            List<DataDefs.GroupReadInfo> readInfos = new ArrayList<>();
            readInfos.add(GroupMsgCoreImpl.buildReadInfo(groupId, folderId, updateTime));
            GroupChatOutlet.sendGroupReadInfo(folderId, readInfos);
        }
    }
}
