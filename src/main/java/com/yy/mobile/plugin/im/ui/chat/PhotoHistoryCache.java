/*
 * Keeps, for each string key, a list of timestamps in an LruCache sized by an estimate, and
 * records a new timestamp only when no stored one lies closer than the given interval. The cache
 * is made on the first tryRecord, so evict and removeTimestamp return false before that.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.text.TextUtils;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoHistoryCache {
    private static final int MAX_CACHE_KB = (int) (Runtime.getRuntime().maxMemory() / 1024) / 1000;

    private LruCache<String, List<Long>> cache;

    public boolean tryRecord(String key, long timestamp, long interval) {
        if (TextUtils.isEmpty(key))
            return false;

        if (cache == null) {
            cache = new LruCache<String, List<Long>>(MAX_CACHE_KB) {
                @Override
                protected int sizeOf(String key, List<Long> value) {
                    return sizeOfEntry(key, value);
                }

                protected int sizeOfEntry(String key, List<Long> value) {
                    // Estimates two bytes per key character and eight per stored timestamp.
                    int size = key == null ? 0 : key.length() * 2;
                    if (value != null) {
                        size += value.size() * 8;
                    }
                    // The division rounds up, so every entry counts as at least 1. Example:
                    // a 5-char key with 3 timestamps is 10 + 24 = 34, so it counts as 1.
                    return (size * 8 + 1023) / 1024;
                }
            };
        }

        // LruCache measures an entry only on put and remove, so the list is taken out before it
        // changes and put back after it.
        List<Long> list = cache.remove(key);
        if (list == null) {
            list = new ArrayList<>();
        }
        // The list is put back even when the timestamp is rejected, so the key becomes the most
        // recent entry either way.
        boolean recorded = addIfFarEnough(list, timestamp, interval);
        cache.put(key, list);
        return recorded;
    }

    public boolean evict(String key) {
        return !TextUtils.isEmpty(key) && cache != null && cache.remove(key) != null;
    }

    /**
     * Example with interval 500 and stored [1000]: 1400 is 400 away and is rejected, while 1500 is
     * exactly 500 away and is added. An interval of zero or less rejects nothing.
     */
    private boolean addIfFarEnough(List<Long> list, long timestamp, long interval) {
        if (list == null)
            list = new ArrayList<>();

        // A timestamp that is already stored counts as recorded and is not added twice.
        if (!list.contains(timestamp)) {
            for (Long ts : list) {
                long diff = Math.abs(ts - timestamp);
                if (diff < interval)
                    return false;
            }

            return list.add(timestamp);
        } else
            return true;
    }

    /**
     * Example: group 12, sub-group 3 and type 2 give "12_3_2".
     */
    public static String buildKey(long groupId, long subGroupId, int type) {
        return groupId + "_" + subGroupId + "_" + type;
    }

    public boolean removeTimestamp(String key, long timestamp) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (cache == null) {
            return false;
        }
        List<Long> list = cache.remove(key);
        if (list == null) {
            return false;
        }
        // The long is boxed, so this removes by value, not by index.
        boolean removed = list.remove(timestamp);
        cache.put(key, list);
        return removed;
    }
}
