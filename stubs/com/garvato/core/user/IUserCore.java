// Stand-in for the host app's user core interface (com.garvato.core.user).
package com.garvato.core.user;

import com.garvato.core.IBaseCore;

public interface IUserCore extends IBaseCore {

    void requestDetailUserInfo(long uid, boolean forceRefresh);

    UserInfo getCacheLoginUserInfo();
}
