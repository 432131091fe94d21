package com.yy.mobile.plugin.im.core.event;

/**
 * A group or folder added to or removed from the database.
 */
public final class GroupOrFolderChangedEventArgs {

    public enum ChangeType {
        ADD,
        REMOVE
    }

    private final long groupId;
    private final long folderId;

    public GroupOrFolderChangedEventArgs(long groupId, ChangeType changeType, long folderId) {
        this.groupId = groupId;
        this.folderId = folderId;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getFolderId() {
        return folderId;
    }
}
