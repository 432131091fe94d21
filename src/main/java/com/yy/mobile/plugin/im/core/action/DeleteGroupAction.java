/*
 * Group action that names its target by a group id and a folder id, both fixed at construction.
 */
package com.yy.mobile.plugin.im.core.action;

/**
 * 删除一个群或子群
 */
public final class DeleteGroupAction implements GroupAction {
    private final long groupId;
    private final long folderId;

    /**
     * Both parameters are long, so passing them in the wrong order compiles without complaint.
     */
    public DeleteGroupAction(long groupId, long folderId) {
        this.groupId = groupId;
        this.folderId = folderId;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getFolderId() {
        return folderId;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.DeleteGroupAction";
    }
}
