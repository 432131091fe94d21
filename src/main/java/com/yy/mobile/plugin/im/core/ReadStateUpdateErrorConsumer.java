/*
 * Error callback for a single read-state upload. It notifies clients through
 * onUpdateGroupMsgReadStateByTs with success and mark-all both false and a post count of 0, and
 * leaves the local database unchanged.
 */
package com.yy.mobile.plugin.im.core;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * 上传已读信息异常
 */
class ReadStateUpdateErrorConsumer implements Consumer<Throwable> {

    final ImGroupMsgHandler handler;
    final int folderId;
    final int timestamp;

    ReadStateUpdateErrorConsumer(ImGroupMsgHandler handler, int folderId, int timestamp) {
        this.handler = handler;
        this.folderId = folderId;
        this.timestamp = timestamp;
    }
    @Override
    public void accept(@NonNull Throwable  throwable) {
        onReadStateUpdateError(throwable);
    }

    public void onReadStateUpdateError(@NonNull Throwable e) {
        // These values match UpdateReadStateErrorConsumer; the mark-all failure case is reported
        // by ReadStateFlaggedErrorConsumer instead.
        final int postCount = 0;
        final boolean isMarkAllRead = false;
        final boolean isSuccess = false;
        handler.groupMsgCoreImpl.notifyClients(IImGroupMsgClient.class, "onUpdateGroupMsgReadStateByTs",
                isSuccess,
                folderId, timestamp, isMarkAllRead, postCount);
    }
}
