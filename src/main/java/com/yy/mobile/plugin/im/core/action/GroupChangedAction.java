/*
 * Group action holding one or more group records, built from a single record or from a map's
 * values.
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.plugin.im.core.ImGroupInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * 新增或更新群资料（按群id与子群id）
 */
public final class GroupChangedAction implements GroupAction {
    private final Collection<ImGroupInfo> groups;

    public GroupChangedAction(ImGroupInfo info) {
        // singletonList gives a fixed one-element list, so getGroups() callers cannot add to it or
        // remove from it.
        this.groups = Collections.singletonList(info);
    }

    public GroupChangedAction(Map<Long, ImGroupInfo> infoMap) {
        // Copies the values into a new list, so later changes to the map are not seen; the map's
        // keys are dropped.
        this.groups = new ArrayList<>(infoMap.values());
    }

    public Collection<ImGroupInfo> getGroups() {
        return groups;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.GroupChangedAction";
    }
}
