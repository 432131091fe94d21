// Stand-in for the host app's user core: the host knows no user's profile; IUserClient.onRequestDetailUserInfo(uid, null, fromCache, error) says so.
package com.garvato.core.user;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;

public class UserCoreImpl extends AbstractBaseCore implements IUserCore {

    @Override
    public void requestDetailUserInfo(long uid, boolean forceRefresh) {
        notifyClients(IUserClient.class, "onRequestDetailUserInfo", uid, null, !forceRefresh,
                new CoreError(CoreError.Domain.Im, 404, "no such user"));
    }

    /** The host holds no profile of the signed-in user. */
    @Override
    public UserInfo getCacheLoginUserInfo() {
        return null;
    }
}
