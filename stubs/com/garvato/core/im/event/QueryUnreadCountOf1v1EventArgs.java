// Stand-in for the host app's IM event (com.garvato.core.im.event), posted on EventCenter.
package com.garvato.core.im.event;

public class QueryUnreadCountOf1v1EventArgs {
    public final long buddyId;
    public final int count;

    public QueryUnreadCountOf1v1EventArgs(long buddyId, int count) {
        this.buddyId = buddyId;
        this.count = count;
    }
}
