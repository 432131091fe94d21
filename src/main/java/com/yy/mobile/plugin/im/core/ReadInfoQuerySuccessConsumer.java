/*
 * Success callback for the database query of stored read info. For each folder in the server
 * read-count map it records the folder id and stores the server update time as the read mark,
 * keyed by group and folder. It then looks for the stored row with the same group and folder. It
 * passes that row's sum and time to the handler's queryAndUpdateDb, which compares them with the
 * server values.
 */
package com.yy.mobile.plugin.im.core;

import com.im.protocol.DataDefs;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查询已读信息成功
 */
class ReadInfoQuerySuccessConsumer implements Consumer<List<ImGroupMsgReadInfo>> {

    final ImGroupMsgHandler handler;
    final Map readCntMap;
    final Set folderIdSet;
    final IImGroupCore groupCore;

    ReadInfoQuerySuccessConsumer(ImGroupMsgHandler handler, Map readCntMap, Set folderIdSet, IImGroupCore groupCore) {
        this.handler = handler;
        this.readCntMap = readCntMap;
        this.folderIdSet = folderIdSet;
        this.groupCore = groupCore;
    }
    @Override
    public void accept(@NonNull List<ImGroupMsgReadInfo>  infoList) {
        onReadInfoQuerySuccess(infoList);
    }

    public void onReadInfoQuerySuccess(@NonNull List<ImGroupMsgReadInfo> infoList) {
        String TAG = "ImGroupMsgCoreImpl";
        Logger.info(TAG, "db query success size=%s", CollectionUtils.size(infoList));
        Iterator<Integer> it = readCntMap.keySet().iterator();
        for (; it.hasNext(); ) {
            int folderId = it.next();
            folderIdSet.add((long) folderId);
            DataDefs.GroupMsgReadCnt readCnt = (DataDefs.GroupMsgReadCnt) readCntMap.get(folderId);
            int groupId = (int) groupCore.getGroupIdByFolder(folderId);
            if(!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onGetAllGroupMsgReadCntRes fid=%d,mSumMsgNum=%d,mUpdateTime=%d", folderId, readCnt.sumMsgNum, readCnt.updateTime);
            }
            // The key pairs the group id resolved from the folder with the folder id, so the read
            // mark is kept per group and folder together.
            GroupMsgCoreImpl.GroupFolderKey groupFolderKey = new GroupMsgCoreImpl.GroupFolderKey(groupId, folderId);
            handler.groupMsgCoreImpl.folderReadMarks.put(groupFolderKey, readCnt.updateTime);
            ImGroupMsgReadInfo info = null;
            // find group folder corresponding to the folderId
            if (CollectionUtils.size(infoList) > 0) {
                for (ImGroupMsgReadInfo ri : infoList) {
                    // A row matches only when both folder id and group id agree, and the first
                    // match wins; for example, folder 7 in group 3 skips a row for folder 7 in
                    // group 4.
                    if (ri.mfId == folderId && ri.mgId == groupId) {
                        info = ri;
                        break;
                    }
                }
            }
            if(info != null)
                Logger.info(TAG, "info.sumMsgNum=%s, db.sumMsgNum=%s, info.time=%s, db.time=%s", readCnt.sumMsgNum, info.mSumMsgNum, readCnt.updateTime, info.mUpdateTime);
            // When the list was empty or no row matched, 0 and 0 are passed, which is the same
            // call the query failure path makes.
            handler.queryAndUpdateDb(groupId, folderId, info != null ? info.mSumMsgNum : 0, info != null ? info.mUpdateTime : 0);
        }
    }
}
