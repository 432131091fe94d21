/*
 * Maps an integer online-state code to UserInfo.OnlineState: 0 Online, 1 Invisible, 3 Busy, 4
 * Left, 5 InGame. Any other code, including 2 and negatives, falls through the switch and keeps
 * the Offline default.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

import com.garvato.core.user.UserInfo;

public final class OnlineStateUtil {

    public static UserInfo.OnlineState toOnlineState(int state) {
        UserInfo.OnlineState result = UserInfo.OnlineState.Offline;
        switch (state) {
            case 0:
                result = UserInfo.OnlineState.Online;
                break;
            case 1:
                result = UserInfo.OnlineState.Invisible;
                break;
            case 3:
                result = UserInfo.OnlineState.Busy;
                break;
            case 4:
                result = UserInfo.OnlineState.Left;
                break;
            case 5:
                result = UserInfo.OnlineState.InGame;
                break;
        }
        return result;
    }
}
