/*
 * Action carrying remark text by friend uid. The map is stored as given, not copied, so later
 * edits by the caller are visible through getRemarks().
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;

import java.util.Map;

/**
 * Sets the remarks of cached friends, by uid.
 */
public final class CacheBuddyRemarkOp implements Action {

    private final Map<Long, String> remarks;

    public CacheBuddyRemarkOp(Map<Long, String> remarks) {
        this.remarks = remarks;
    }

    public Map<Long, String> getRemarks() {
        return remarks;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.CacheBuddyRemarkOp";
    }
}
