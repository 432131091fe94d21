/*
 * Success callback for a read-state upload of one folder up to a timestamp. It notifies clients
 * with success set and mark-all cleared, and, unlike ReadStateUpdateSuccessConsumer, does not
 * write the local database.
 */
package com.yy.mobile.plugin.im.core;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * 上传已读信息成功
 */
class ReadStateNotifyConsumer implements Consumer<Integer> {

    final ImGroupMsgHandler handler;
    final int folderId;
    final int timestamp;

    ReadStateNotifyConsumer(ImGroupMsgHandler handler, int folderId, int timestamp) {
        this.handler = handler;
        this.folderId = folderId;
        this.timestamp = timestamp;
    }
    @Override
    public void accept(@NonNull Integer  arg) {
        onReadStateNotify(arg);
    }

    public void onReadStateNotify(@NonNull Integer arg) {
        // The emitted Integer is passed on unchanged as the post count.
        final Integer postCount = arg;
        final boolean isMarkAllRead = false;
        final boolean isSuccess = true;
        handler.groupMsgCoreImpl.notifyClients(IImGroupMsgClient.class, "onUpdateGroupMsgReadStateByTs",
                isSuccess,
                folderId, timestamp, isMarkAllRead, postCount);
    }
}
