package com.im.module;

import com.im.core.ImSdkCore;
import com.im.message.MessageDispatcher;

/**
 * The IM module (category 100): requests go out through it, answers come in through its
 * dispatcher.
 */
public class ImModuleContext extends ImModuleImpl {
    public ImModuleContext(ImSdkCore transport) {
        super(transport);
        dataCallback = new MessageDispatcher(this);
    }
}
