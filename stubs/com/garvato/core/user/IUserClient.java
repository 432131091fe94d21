// Stand-in for the host app's user-info callbacks (com.garvato.core.user): onRequestDetailUserInfo(long uid, UserInfo, boolean fromCache, CoreError).
package com.garvato.core.user;

import com.garvato.core.ICoreClient;

public interface IUserClient extends ICoreClient {
}
