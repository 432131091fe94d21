/*
 * Abstract data callback whose dispatch hands a message to an ImModuleImpl, which notifies that
 * module's watchers; subclasses supply onData.
 */
package com.im.module;

import com.im.protobase.ImMessage;

public abstract class ImDispatchBase implements ImDataCallback {
    private ImModuleImpl impl;

    public ImDispatchBase(ImModuleImpl impl) {
        this.impl = impl;
    }

    public void dispatch(ImMessage msg) {
        this.impl.dispatchMessage(msg);
    }
}
