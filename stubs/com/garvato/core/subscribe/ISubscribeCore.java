// Stand-in for the host app's anchor-subscription core interface (com.garvato.core.subscribe).
package com.garvato.core.subscribe;

import com.garvato.core.IBaseCore;

import java.util.ArrayList;

public interface ISubscribeCore extends IBaseCore {

    void subscribe(long anchorUid);

    void unSubscribe(long anchorUid);

    void queryBookAnchorBatch(long uid, ArrayList<Long> anchorUids);

    /** The signed-in user follows uid. */
    boolean isFollowing(long uid);

    /** uid follows the signed-in user. */
    boolean isFollower(long uid);
}
