/*
 * Group action with no payload, told apart only by its fixed type name.
 */
package com.yy.mobile.plugin.im.core.action;

/**
 * 清空群列表
 */
public final class ClearGroupCacheAction implements GroupAction {

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.ClearGroupCacheAction";
    }
}
