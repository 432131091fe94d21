/*
 * Error callback that logs the throwable as a warning with the same text as
 * SaveReadInfoErrorConsumer, so the two entries look identical in the log.
 */
package com.yy.mobile.plugin.im.core;

import com.yy.mobile.util.log.Logger;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class SaveReadInfoFailureConsumer implements Consumer<Throwable> {

    final ImGroupMsgHandler handler;

    SaveReadInfoFailureConsumer(ImGroupMsgHandler handler) {
        this.handler = handler;
    }
    @Override
    public void accept(@NonNull Throwable  throwable) {
        onSaveReadInfoFailure(throwable);
    }

    public void onSaveReadInfoFailure(@NonNull Throwable e) {
        Logger.warn("ImGroupMsgCoreImpl", "saveGroupMsgReadInfo onError",e);
    }
}
