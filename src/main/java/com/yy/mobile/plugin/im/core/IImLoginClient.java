package com.yy.mobile.plugin.im.core;

import com.garvato.core.CoreError;
import com.garvato.core.ICoreClient;

/**
 * IM登录状态回调，由ImLoginCore通知
 */
public interface IImLoginClient extends ICoreClient {

    enum ImState {
        NotLogin, Connecting, Logining, Logined, AutoRelogin, TryAutoRelogin, Disconnect, Failed
    }

    void onImStateChange(ImState state);

    void onImLoginSucceed(long uid);

    void onImLoginFail(CoreError error);

    void onImKickOff();

    void onImLogout();

    void onImAlreadyLogin(long uid);
}
