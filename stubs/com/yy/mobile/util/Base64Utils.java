// Stand-in for the host app's Base64 helpers (com.yy.mobile.util), over android.util.Base64.
package com.yy.mobile.util;

import android.util.Base64;

public class Base64Utils {

    public static byte[] decode(String s, int flags) {
        return Base64.decode(s, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
