// Stand-in for the host app's auth core interface (host sign-in, com.garvato.core.auth).
package com.garvato.core.auth;

import com.garvato.core.IBaseCore;

public interface IAuthCore extends IBaseCore {

    LastLoginAccountInfo getLastLoginAccount();

    LastLoginAccountInfo getLastLoginAccountInfo();

    String getCookie();

    long getAnonymousUid();

    String getAccessToken();

    byte[] getLoginTicket();

    String getLoginExtra();
}
