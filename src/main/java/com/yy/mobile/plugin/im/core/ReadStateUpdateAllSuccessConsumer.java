/*
 * Success callback for a batch read-state upload. It first marks the folder's messages as read up
 * to the timestamp in the local DAO for the logged-in user. It then notifies clients with success
 * and mark-all set and the emitted count.
 */
package com.yy.mobile.plugin.im.core;

import com.yy.mobile.bizmodel.login.LoginUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 *  批次上传已读信息成功
 */
class ReadStateUpdateAllSuccessConsumer implements Consumer<Integer> {
    final ImGroupMsgHandler handler;
    final int folderId;
    final int timestamp;

    ReadStateUpdateAllSuccessConsumer(ImGroupMsgHandler handler, int folderId, int timestamp) {
        this.handler = handler;
        this.folderId = folderId;
        this.timestamp = timestamp;
    }
    @Override
    public void accept(@NonNull Integer  arg) {
        onReadStateUpdateAllSuccess(arg);
    }

    public void onReadStateUpdateAllSuccess(@NonNull Integer arg) {
        final Integer postCount = arg;
        final boolean isMarkAllRead = true;
        final boolean isSuccess = true;
        // The database is written before clients are notified, so when
        // onUpdateGroupMsgReadStateByTs fires, the stored read state already covers this
        // timestamp.
        handler.groupMsgCoreImpl.groupMsgDao.updateReadStateByTs(folderId, timestamp, LoginUtil.getLoginUid());
        handler.groupMsgCoreImpl.notifyClients(IImGroupMsgClient.class, "onUpdateGroupMsgReadStateByTs",
                isSuccess,
                folderId, timestamp, isMarkAllRead, postCount);
    }
}
