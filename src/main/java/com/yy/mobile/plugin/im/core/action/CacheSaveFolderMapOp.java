/*
 * Action carrying two maps keyed by the same folder id: the member uids of each folder and its
 * name. Both are kept as passed, and nothing here checks that their key sets match.
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;

import java.util.List;
import java.util.Map;

/**
 * Replaces the cached friend folders: members and names by folder id.
 */
public final class CacheSaveFolderMapOp implements Action {

    private final Map<Integer, List<Long>> folderMap;
    private final Map<Integer, String> folderNameMap;

    public CacheSaveFolderMapOp(Map<Integer, List<Long>> folderMap, Map<Integer, String> folderNameMap) {
        this.folderMap = folderMap;
        this.folderNameMap = folderNameMap;
    }

    public Map<Integer, List<Long>> getFolderMap() {
        return folderMap;
    }

    public Map<Integer, String> getFolderNameMap() {
        return folderNameMap;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.CacheSaveFolderMapOp";
    }
}
