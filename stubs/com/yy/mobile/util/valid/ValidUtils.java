// Stand-in for the host app's validity helpers (com.yy.mobile.util.valid).
package com.yy.mobile.util.valid;

public class ValidUtils {

    public static boolean isEmptyString(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmptyText(CharSequence s) {
        return isEmptyString(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isValid(CharSequence s) {
        return !isBlank(s);
    }
}
