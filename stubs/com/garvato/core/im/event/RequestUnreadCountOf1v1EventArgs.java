// Stand-in for the host app's IM event (com.garvato.core.im.event), posted on EventCenter.
package com.garvato.core.im.event;

public class RequestUnreadCountOf1v1EventArgs {
    private final long buddyId;

    public RequestUnreadCountOf1v1EventArgs(long buddyId) {
        this.buddyId = buddyId;
    }

    public long getBuddyId() {
        return buddyId;
    }
}
