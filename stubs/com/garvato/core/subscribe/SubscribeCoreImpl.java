// Stand-in for the host app's anchor-subscription core: which anchors each user follows; results go to ISubscribeClient / IAttentionFriendClient.
package com.garvato.core.subscribe;

import com.garvato.core.AbstractBaseCore;
import com.yy.mobile.bizmodel.login.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubscribeCoreImpl extends AbstractBaseCore implements ISubscribeCore {

    private final Map<Long, Set<Long>> followed = new HashMap<>();

    public synchronized List<Long> getFollowed(long uid) {
        Set<Long> s = followed.get(uid);
        return s == null ? new ArrayList<Long>() : new ArrayList<>(s);
    }

    private synchronized boolean set(long anchorUid, boolean follow) {
        long me = LoginUtil.getUid();
        if (me <= 0) {
            return false;
        }
        Set<Long> s = followed.get(me);
        if (s == null) {
            followed.put(me, s = new LinkedHashSet<>());
        }
        if (follow) {
            s.add(anchorUid);
        } else {
            s.remove(anchorUid);
        }
        return true;
    }

    @Override
    public boolean isFollowing(long uid) {
        return getFollowed(LoginUtil.getUid()).contains(uid);
    }

    @Override
    public boolean isFollower(long uid) {
        return getFollowed(uid).contains(LoginUtil.getUid());
    }

    @Override
    public void subscribe(long anchorUid) {
        boolean ok = set(anchorUid, true);
        notifyClients(ISubscribeClient.class, "onSubscribeResult", anchorUid, ok, ok ? "" : "not signed in");
    }

    @Override
    public void unSubscribe(long anchorUid) {
        notifyClients(ISubscribeClient.class, "onUnSubscribeResult", anchorUid, set(anchorUid, false));
    }

    @Override
    public void queryBookAnchorBatch(long uid, ArrayList<Long> anchorUids) {
        List<Long> mine = getFollowed(uid);
        Map<Long, Boolean> result = new HashMap<>();
        for (Long a : anchorUids) {
            result.put(a, mine.contains(a));
        }
        notifyClients(IAttentionFriendClient.class, "onQueryBookAnchorBatchResult", uid, result);
    }
}
