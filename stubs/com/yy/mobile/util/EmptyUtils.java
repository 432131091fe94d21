// Stand-in for the host app's emptiness helpers (com.yy.mobile.util).
package com.yy.mobile.util;

import java.util.Collection;
import java.util.Map;

public class EmptyUtils {

    public static boolean isEmptyString(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmptyText(CharSequence s) {
        return isEmptyString(s);
    }

    public static boolean isEmptyCollection(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmptyMap(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }
}
