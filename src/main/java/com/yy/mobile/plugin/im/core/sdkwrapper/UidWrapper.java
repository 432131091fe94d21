/*
 * Immutable holder of one long uid, read directly through its field.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

final class UidWrapper {
    final long uid;

    UidWrapper(long uid) {
        this.uid = uid;
    }
}
