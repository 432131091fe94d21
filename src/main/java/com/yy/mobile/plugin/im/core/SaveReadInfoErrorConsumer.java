/*
 * Error callback for saving one group message read record; it logs the throwable as a warning with
 * the saveGroupMsgReadInfo message and reports nothing to clients.
 */
package com.yy.mobile.plugin.im.core;

import com.yy.mobile.util.log.Logger;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class SaveReadInfoErrorConsumer implements Consumer<Throwable> {

    final ImGroupMsgHandler handler;

    SaveReadInfoErrorConsumer(ImGroupMsgHandler handler) {
        this.handler = handler;
    }
    @Override
    public void accept(@NonNull Throwable  throwable) {
        onSaveReadInfoError(throwable);
    }

    public void onSaveReadInfoError(@NonNull Throwable e) {
        Logger.warn("ImGroupMsgCoreImpl", "saveGroupMsgReadInfo onError",e);
    }
}
