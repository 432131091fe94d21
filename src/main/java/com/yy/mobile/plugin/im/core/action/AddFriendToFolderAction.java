/*
 * Action that pairs one friend uid with one folder id; both are fixed at construction and read
 * back unchanged.
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;

/**
 * Puts a friend into one folder.
 */
public final class AddFriendToFolderAction implements Action {

    private final long friendUid;
    private final int folderId;

    public AddFriendToFolderAction(long friendUid, int folderId) {
        this.friendUid = friendUid;
        this.folderId = folderId;
    }

    public long getFriendUid() {
        return friendUid;
    }

    public int getFolderId() {
        return folderId;
    }

    @Override
    public String getActionTypeName() {
        // Fixed text, not derived from the class, so renaming or moving the class does not change
        // this value.
        return "com.yy.mobile.plugin.im.core.model.action.AddFriendToFolderAction";
    }
}
