/*
 * Error callback for marking a whole folder read up to a timestamp. It reports the failure to
 * IImGroupMsgClient listeners through onUpdateGroupMsgReadStateByTs and does not change the local
 * database.
 */
package com.yy.mobile.plugin.im.core;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class ReadStateFlaggedErrorConsumer implements Consumer<Throwable> {
    final ImGroupMsgHandler handler;
    final int folderId;
    final int timestamp;

    ReadStateFlaggedErrorConsumer(ImGroupMsgHandler handler, int folderId, int timestamp) {
        this.handler = handler;
        this.folderId = folderId;
        this.timestamp = timestamp;
    }
    @Override
    public void accept(@NonNull Throwable  throwable) {
        onFlaggedUpdateError(throwable);
    }

    public void onFlaggedUpdateError(@NonNull Throwable e) {

        // The notifyClients arguments are, in order, the success flag, folder id, timestamp,
        // mark-all flag and post count; this failure reports a count of 0 with mark-all set.
        final int postCount = 0;
        final boolean isMarkAllRead = true;
        final boolean isSuccess = false;
        handler.groupMsgCoreImpl.notifyClients(IImGroupMsgClient.class, "onUpdateGroupMsgReadStateByTs",
                isSuccess,
                folderId, timestamp,
                isMarkAllRead, postCount);
    }
}
