// Stand-in for the host app's string helpers (com.yy.mobile.util).
package com.yy.mobile.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /** True unless s is a run of decimal digits. */
    public static boolean isNotNumeric(CharSequence s) {
        return isEmpty(s) || !s.toString().matches("[0-9]+");
    }

    public static int toIntSafe(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Null becomes "", line breaks and tabs become spaces. */
    public static String normalizeText(String s) {
        return s == null ? "" : s.replaceAll("[\\r\\n\\t]", " ");
    }
}
