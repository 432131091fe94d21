/*
 * Action pairing a friend uid with the folder id it is taken out of; both values are fixed once
 * constructed.
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;

/**
 * Takes a friend out of the cached folders.
 */
public final class CacheRemoveFriendFromFolderOp implements Action {

    /**
     * Long uid against int folder id: passing them in the wrong order fails to compile, because a
     * long does not narrow to int.
     */
    private final long uid;
    private final int folderId;

    public CacheRemoveFriendFromFolderOp(long uid, int folderId) {
        this.uid = uid;
        this.folderId = folderId;
    }

    public long getUid() {
        return uid;
    }

    public int getFolderId() {
        return folderId;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.CacheRemoveFriendFromFolderOp";
    }
}
