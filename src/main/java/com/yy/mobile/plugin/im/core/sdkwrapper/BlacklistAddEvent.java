/*
 * Immutable reply carrying one uid, matched by uid in ProtocolProcessor.addToBlackList.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

final class BlacklistAddEvent {
    private final long uid;

    public long getUid() {
        return uid;
    }

    BlacklistAddEvent(long uid) {
        this.uid = uid;
    }
}
