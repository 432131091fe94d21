/*
 * RxJava error callback for the batch save of group message read info; it only logs the throwable
 * as a warning under the group message core tag and does nothing else.
 */
package com.yy.mobile.plugin.im.core;

import com.yy.mobile.util.log.Logger;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class BatchSaveReadInfoErrorConsumer implements Consumer<Throwable> {
    final ImGroupMsgHandler handler;

    BatchSaveReadInfoErrorConsumer(ImGroupMsgHandler handler) {
        this.handler = handler;
    }
    @Override
    public void accept(@NonNull Throwable  throwable) {
        onBatchSaveError(throwable);
    }

    public void onBatchSaveError(@NonNull Throwable e) {
        Logger.warn("ImGroupMsgCoreImpl", "batchSaveGroupMsgReadInfo onError",e);
    }
}
