// Stand-in for the host app's IM event (com.garvato.core.im.event), posted on EventCenter.
package com.garvato.core.im.event;

import com.garvato.core.CoreError;

public class DeleteFriendEventArgs {
    public final long uid;
    public final CoreError error;

    public DeleteFriendEventArgs(long uid, CoreError error) {
        this.uid = uid;
        this.error = error;
    }
}
