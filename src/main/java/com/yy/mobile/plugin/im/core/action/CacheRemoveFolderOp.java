/*
 * Action naming a single folder by its int id; only the id is carried, not the folder's members or
 * name.
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;

/**
 * Drops one cached friend folder.
 */
public final class CacheRemoveFolderOp implements Action {

    private final int folderId;

    public CacheRemoveFolderOp(int folderId) {
        this.folderId = folderId;
    }

    public int getFolderId() {
        return folderId;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.CacheRemoveFolderOp";
    }
}
