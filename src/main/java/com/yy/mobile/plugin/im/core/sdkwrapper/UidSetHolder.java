/*
 * Pairs a code with a CappedSet of uids built from a HashSet copy of the given collection, so
 * duplicate uids collapse.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

import com.yy.mobile.model.collection.CappedSet;

import java.util.Collection;
import java.util.HashSet;

final class UidSetHolder extends CodeHolder {

    private final CappedSet<Long> uidSet;

    UidSetHolder(int code, Collection<Long> uidSet) {
        super(code);
        this.uidSet = new CappedSet<>(new HashSet<>(uidSet), true);
    }

    public CappedSet<Long> getUidSet() {
        return uidSet;
    }
}
