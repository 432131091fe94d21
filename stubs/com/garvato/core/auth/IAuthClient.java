// Stand-in for the host app's auth client callbacks (host sign-in, com.garvato.core.auth): onLoginStateChange(LoginStateType), onLoginSucceed(long uid), onLogout(), onKickOff(byte[] cookie, int result).
package com.garvato.core.auth;

import com.garvato.core.ICoreClient;

public interface IAuthClient extends ICoreClient {
}
