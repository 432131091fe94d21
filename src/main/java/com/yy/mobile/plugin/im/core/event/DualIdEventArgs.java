/*
 * Package-private abstract base that gives event payloads in this package two final ids, set once
 * by its constructor.
 */
package com.yy.mobile.plugin.im.core.event;

abstract class DualIdEventArgs {

    protected final long firstId;

    protected final long secondId;

    public DualIdEventArgs(long firstId, long secondId) {
        this.firstId = firstId;
        this.secondId = secondId;
    }

}
