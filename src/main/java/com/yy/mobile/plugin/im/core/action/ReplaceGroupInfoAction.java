/*
 * Group action wrapping a map of group profiles under long keys. The map is held by reference
 * without copying and returned as is by getGroupMap().
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.plugin.im.core.friend.model.GroupProfile;

import java.util.Map;

/**
 * 用服务器返回的群列表替换整个群列表
 */
public final class ReplaceGroupInfoAction implements GroupAction {
    private final Map<Long, GroupProfile> groupMap;

    public ReplaceGroupInfoAction(Map<Long, GroupProfile> groupMap) {
        this.groupMap = groupMap;
    }

    public Map<Long, GroupProfile> getGroupMap() {
        return groupMap;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.ReplaceGroupInfoAction";
    }
}
