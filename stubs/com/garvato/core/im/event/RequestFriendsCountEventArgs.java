// Stand-in for the host app's IM event (com.garvato.core.im.event), posted on EventCenter.
package com.garvato.core.im.event;

public class RequestFriendsCountEventArgs {
    private final long taskId;

    public RequestFriendsCountEventArgs(long taskId) {
        this.taskId = taskId;
    }

    public long getTaskId() {
        return taskId;
    }
}
