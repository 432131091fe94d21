/*
 * Action that carries uids to add to the blacklist. The list is held as passed, not copied, so
 * later changes by the caller show through getUids().
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;

import java.util.List;

/**
 * Adds a page of uids to the cached blacklist.
 */
public final class AddBlackListEvent implements Action {

    private final List<Long> uids;

    public AddBlackListEvent(List<Long> uids) {
        this.uids = uids;
    }

    public List<Long> getUids() {
        return uids;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.AddBlackListEvent";
    }
}
