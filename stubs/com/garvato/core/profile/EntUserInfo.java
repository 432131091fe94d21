// Stand-in for the host app's live profile of a user (com.garvato.core.profile): the user's live room.
package com.garvato.core.profile;

public class EntUserInfo {

    public long uid;
    public long topId;
    public long subId;

    public EntUserInfo(long uid, long topId, long subId) {
        this.uid = uid;
        this.topId = topId;
        this.subId = subId;
    }
}
