// Stand-in for the host app's collection/string emptiness and size helpers (com.yy.mobile.util).
package com.yy.mobile.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmptyString(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isEmptyMap(Map<?, ?> m) {
        return isEmpty(m);
    }

    public static boolean isMapEmpty(Map<?, ?> m) {
        return isEmpty(m);
    }

    public static boolean isEmptyCollection(Collection<?> c) {
        return isEmpty(c);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static int size(Map<?, ?> m) {
        return m == null ? 0 : m.size();
    }

    public static int size(Object[] a) {
        return a == null ? 0 : a.length;
    }

    public static int sizeOf(Collection<?> c) {
        return size(c);
    }

    public static int sizeOf(Map<?, ?> m) {
        return size(m);
    }

    public static int sizeOf(SparseArray<?> a) {
        return sparseArraySize(a);
    }

    public static int listSize(Collection<?> c) {
        return size(c);
    }

    public static int mapSize(Map<?, ?> m) {
        return size(m);
    }

    public static int sparseArraySize(SparseArray<?> a) {
        return a == null ? 0 : a.size();
    }

    public static boolean isInvalidId(String id) {
        return id == null || id.length() == 0;
    }

    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }
}
