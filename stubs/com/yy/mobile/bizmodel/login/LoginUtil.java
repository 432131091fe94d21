// Stand-in for the host app's login helpers: who is signed in, read from the host sign-in (AuthCoreImpl).
package com.yy.mobile.bizmodel.login;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.AuthCoreImpl;

public class LoginUtil {

    private static AuthCoreImpl auth() {
        return (AuthCoreImpl) ICoreManagerBase.getAuthCore();
    }

    public static long getUid() {
        return auth().getUid();
    }

    public static long getMyUid() {
        return getUid();
    }

    public static long getUserId() {
        return getUid();
    }

    public static long getLoginUid() {
        return getUid();
    }

    public static long getLoginUserId() {
        return getUid();
    }

    public static long getCurrentUid() {
        return getUid();
    }

    public static boolean isLogined() {
        return getUid() > 0;
    }

    public static boolean isAccountLogined() {
        return isLogined();
    }

    public static boolean isAnonymousLogined() {
        return !isLogined() && auth().getAnonymousUid() > 0;
    }
}
