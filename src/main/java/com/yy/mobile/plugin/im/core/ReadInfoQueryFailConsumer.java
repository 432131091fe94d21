/*
 * Error callback for the database query of stored read info. When the query fails, it still walks
 * each folder in the server read-count map. For each folder it records the folder id, stores the
 * server update time as that folder's read mark, and asks the handler to query and update the
 * database with 0 as the stored count and time.
 */
package com.yy.mobile.plugin.im.core;

import com.im.protocol.DataDefs;
import com.yy.mobile.util.log.Logger;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class ReadInfoQueryFailConsumer implements Consumer<Throwable> {
    final ImGroupMsgHandler handler;
    final Map readCntMap;
    final Set folderIdSet;
    final IImGroupCore groupCore;

    ReadInfoQueryFailConsumer(ImGroupMsgHandler handler, Map readCntMap, Set folderIdSet, IImGroupCore groupCore) {
        this.handler = handler;
        this.readCntMap = readCntMap;
        this.folderIdSet = folderIdSet;
        this.groupCore = groupCore;
    }
    @Override
    public void accept(@NonNull Throwable  throwable) {
        handleQueryFailure(throwable);
    }

    public void handleQueryFailure(@NonNull Throwable e) {
        String TAG = "ImGroupMsgCoreImpl";
        Logger.info(TAG, "db query fail msg=%s", e.getMessage());
        // Keys are read as Integer folder ids, and each value is cast to DataDefs.GroupMsgReadCnt,
        // because the map is raw.
        Iterator<Integer> it = readCntMap.keySet().iterator();
        for (; it.hasNext(); ) {
            int folderId = it.next();
            // The folder id is widened to long because the shared set holds longs; the success
            // path adds ids the same way.
            folderIdSet.add((long) folderId);
            DataDefs.GroupMsgReadCnt readCnt = (DataDefs.GroupMsgReadCnt) readCntMap.get(folderId);
            int groupId = (int) groupCore.getGroupIdByFolder(folderId);
            if(!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onGetAllGroupMsgReadCntRes fid=%d,mSumMsgNum=%d,mUpdateTime=%d", folderId, readCnt.sumMsgNum, readCnt.updateTime);
            }
            GroupMsgCoreImpl.GroupFolderKey groupFolderKey = new GroupMsgCoreImpl.GroupFolderKey(groupId, folderId);
            handler.groupMsgCoreImpl.folderReadMarks.put(groupFolderKey, readCnt.updateTime);
            // No stored record could be read, so the stored sum and stored time are both passed as
            // 0, the same values the success path passes when no row matches.
            handler.queryAndUpdateDb(groupId, folderId, 0, 0);
        }
    }
}
