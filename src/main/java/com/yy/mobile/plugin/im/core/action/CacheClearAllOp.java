/*
 * Action with no payload; its fixed type name is the only thing that sets it apart.
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;

/**
 * Clears the cached friend folders.
 */
public final class CacheClearAllOp implements Action {

    public CacheClearAllOp() {
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.CacheClearAllOp";
    }
}
