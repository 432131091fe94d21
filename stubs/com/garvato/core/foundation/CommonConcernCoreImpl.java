// Stand-in for the host app's common-concern core: the anchors the signed-in user and each user both follow; no user has a last-seen record.
package com.garvato.core.foundation;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.subscribe.SubscribeCoreImpl;
import com.yy.mobile.bizmodel.login.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonConcernCoreImpl extends AbstractBaseCore implements ICommonConcernCore {

    @Override
    public void queryCommonConcern(List<Long> uids) {
        SubscribeCoreImpl subscribe = (SubscribeCoreImpl) ICoreManagerBase.getCore(ISubscribeCore.class);
        List<Long> mine = subscribe.getFollowed(LoginUtil.getUid());
        Map<Long, List<Long>> common = new HashMap<>();
        Map<Long, String> text = new HashMap<>();
        for (Long uid : uids) {
            List<Long> both = new ArrayList<>(subscribe.getFollowed(uid));
            both.retainAll(mine);
            common.put(uid, both);
            if (!both.isEmpty()) {
                text.put(uid, String.valueOf(both.size()));
            }
        }
        notifyClients(ICommonConcernClient.class, "onReceiveCommonConcernResp", common, text);
    }

    @Override
    public void queryLbsTime(List<Long> uids) {
        notifyClients(ICommonConcernClient.class, "onReceiveLbsTimeResp", new HashMap<Long, LbsTime>());
    }

    /** The signed-in user follows these users. */
    @Override
    public void addConcern(List<Long> uids) {
        SubscribeCoreImpl subscribe = (SubscribeCoreImpl) ICoreManagerBase.getCore(ISubscribeCore.class);
        for (Long uid : uids) {
            subscribe.subscribe(uid);
        }
    }
}
