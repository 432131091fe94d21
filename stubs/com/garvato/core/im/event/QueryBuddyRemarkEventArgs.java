// Stand-in for the host app's IM event (com.garvato.core.im.event), posted on EventCenter.
package com.garvato.core.im.event;

import java.util.Map;

public class QueryBuddyRemarkEventArgs {
    public final Map<Long, String> remarks;

    public QueryBuddyRemarkEventArgs(Map<Long, String> remarks) {
        this.remarks = remarks;
    }
}
