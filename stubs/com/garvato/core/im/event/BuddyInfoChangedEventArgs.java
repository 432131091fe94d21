// Stand-in for the host app's IM event (com.garvato.core.im.event), posted on EventCenter.
package com.garvato.core.im.event;

public class BuddyInfoChangedEventArgs {
    public final String nickName;
    public final long uid;

    public BuddyInfoChangedEventArgs(String nickName, long uid) {
        this.nickName = nickName;
        this.uid = uid;
    }
}
