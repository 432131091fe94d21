// Stand-in for the host app's app-wide preferences (com.yy.mobile.util.pref): the same store as PrefHelper.
package com.yy.mobile.util.pref;

public class AppPref {

    public static PrefHelper getInstance() {
        return PrefHelper.getInstance();
    }
}
