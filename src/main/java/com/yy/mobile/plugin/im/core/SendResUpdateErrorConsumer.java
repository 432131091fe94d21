/*
 * Error callback for updating a group message once its send result arrives; it logs the throwable
 * at error level and changes no stored or client state.
 */
package com.yy.mobile.plugin.im.core;

import com.yy.mobile.util.log.Logger;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class SendResUpdateErrorConsumer implements Consumer<Throwable> {
    final ImGroupMsgHandler handler;

    SendResUpdateErrorConsumer(ImGroupMsgHandler handler) {
        this.handler = handler;
    }

    @Override
    public void accept(@NonNull Throwable  throwable) {
        onSendResUpdateError(throwable);
    }

    public void onSendResUpdateError(@NonNull Throwable e) {
        Logger.error("ImGroupMsgCoreImpl", "updateGroupMsgOnSendRes error", e);
    }
}
