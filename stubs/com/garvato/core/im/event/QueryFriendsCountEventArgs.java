// Stand-in for the host app's IM event (com.garvato.core.im.event), posted on EventCenter.
package com.garvato.core.im.event;

public class QueryFriendsCountEventArgs {
    public final long taskId;
    public final int count;

    public QueryFriendsCountEventArgs(long taskId, int count) {
        this.taskId = taskId;
        this.count = count;
    }
}
