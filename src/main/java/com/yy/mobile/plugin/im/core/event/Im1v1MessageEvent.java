/*
 * Event wrapping one one-to-one message, set in the constructor and read through its getter.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;

public final class Im1v1MessageEvent {
    /**
     * This field has package access, so classes in this package can read it directly.
     */
    final Im1v1MsgInfo message;

    public Im1v1MsgInfo getMessage() {
        return message;
    }

    public Im1v1MessageEvent(Im1v1MsgInfo message) {
        this.message = message;
    }
}
