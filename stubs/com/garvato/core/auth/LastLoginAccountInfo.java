// Stand-in for the host app's last signed-in account record (host sign-in, com.garvato.core.auth).
package com.garvato.core.auth;

import com.garvato.core.user.UserInfo;

public class LastLoginAccountInfo extends AccountInfo {

    public UserInfo.OnlineState onlineState = UserInfo.OnlineState.Online;
}
