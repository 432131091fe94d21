/*
 * Event wrapping a single PaoSaoRedResultInfo, set in the constructor and returned unchanged by
 * its getter.
 */
package com.yy.mobile.plugin.im.core.event;

import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedResultInfo;

public class PaoSaoRedResultEvent {
    private final PaoSaoRedResultInfo result;

    public PaoSaoRedResultEvent(PaoSaoRedResultInfo result) {
        this.result = result;
    }

    public PaoSaoRedResultInfo getResult() {
        return result;
    }
}
