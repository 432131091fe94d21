// Stand-in for the host app's IM event (com.garvato.core.im.event), posted on EventCenter.
package com.garvato.core.im.event;

public class QueryUserNickNameByIMEventArgs {
    public final long uid;
    public final String nickName;

    public QueryUserNickNameByIMEventArgs(long uid, String nickName) {
        this.uid = uid;
        this.nickName = nickName;
    }
}
