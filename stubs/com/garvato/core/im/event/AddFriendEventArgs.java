// Stand-in for the host app's IM event (com.garvato.core.im.event), posted on EventCenter.
package com.garvato.core.im.event;

public class AddFriendEventArgs {
    public final long uid;
    public final int folderId;

    public AddFriendEventArgs(long uid, int folderId) {
        this.uid = uid;
        this.folderId = folderId;
    }
}
