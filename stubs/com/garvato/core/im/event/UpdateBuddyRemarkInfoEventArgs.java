// Stand-in for the host app's IM event (com.garvato.core.im.event), posted on EventCenter.
package com.garvato.core.im.event;

public class UpdateBuddyRemarkInfoEventArgs {
    public final long uid;
    public final String remark;

    public UpdateBuddyRemarkInfoEventArgs(long uid, String remark) {
        this.uid = uid;
        this.remark = remark;
    }
}
