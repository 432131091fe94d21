// Stand-in for the host app's user core: the host's user profiles; answers IUserClient.onRequestDetailUserInfo(uid, info, fromCache, error).
package com.garvato.core.user;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.yy.mobile.bizmodel.login.LoginUtil;

import java.util.HashMap;
import java.util.Map;

public class UserCoreImpl extends AbstractBaseCore implements IUserCore {

    private final Map<Long, UserInfo> users = new HashMap<>();

    @Override
    public void requestDetailUserInfo(long uid, boolean forceRefresh) {
        UserInfo info;
        synchronized (this) {
            info = users.get(uid);
        }
        notifyClients(IUserClient.class, "onRequestDetailUserInfo", uid, info, !forceRefresh,
                info == null ? new CoreError(CoreError.Domain.Im, 404, "no such user") : null);
    }

    /** The signed-in user's profile, or null. */
    @Override
    public synchronized UserInfo getCacheLoginUserInfo() {
        return users.get(LoginUtil.getUid());
    }
}
