/*
 * Success callback for a single read-state upload. It records the read state for the folder up to
 * the timestamp in the local DAO under the logged-in uid. It then notifies clients with success
 * set, mark-all cleared and the emitted count as the post count.
 */
package com.yy.mobile.plugin.im.core;

import com.yy.mobile.bizmodel.login.LoginUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * 上传已读信息成功
 */
class ReadStateUpdateSuccessConsumer implements Consumer<Integer> {

    final ImGroupMsgHandler handler;
    final int folderId;
    final int timestamp;

    ReadStateUpdateSuccessConsumer(ImGroupMsgHandler handler, int folderId, int timestamp) {
        this.handler = handler;
        this.folderId = folderId;
        this.timestamp = timestamp;
    }
    @Override
    public void accept(@NonNull Integer  arg) {
        onReadStateUpdateSuccess(arg);
    }

    public void onReadStateUpdateSuccess(@NonNull Integer arg) {
        final Integer postCount = arg;
        final boolean isMarkAllRead = false;
        final boolean isSuccess = true;
        // The uid is read when the callback runs, so the write goes to whichever account is logged
        // in when the upload completes.
        handler.groupMsgCoreImpl.groupMsgDao.updateReadStateByTs(folderId, timestamp, LoginUtil.getLoginUid());
        handler.groupMsgCoreImpl.notifyClients(IImGroupMsgClient.class, "onUpdateGroupMsgReadStateByTs",
                isSuccess,
                folderId, timestamp, isMarkAllRead, postCount);
    }
}
