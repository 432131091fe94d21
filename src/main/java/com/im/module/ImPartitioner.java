/*
 * Splits collections and maps into consecutive batches of at most a given size, which is 100 when
 * no size is given. Each method returns null for null input and a list holding one empty batch for
 * empty input, so non-null input always yields at least one batch. Batches keep the input's
 * iteration order. Map batches are TreeMaps, so entries within a batch are re-sorted by key.
 * partitionUids also converts each long uid to an int through UidConverter before batching.
 */
package com.im.module;

import com.duowan.mobile.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class ImPartitioner {

    // The counter starts at 0 but restarts at 1, so the first packet takes one element more than the later ones.
    private static <T> ArrayList<ArrayList<T>> partitionCollectionBy(Collection<T> data, int elemNumPerPacket) {
        ArrayList<ArrayList<T>> result;
        if (data == null) {
            Logger.debugf("ImModule", "subpackageCollection data=null, elemNumPerPacket=%d, return ArrayList<ArrayList<T>>=null", new Object[]{Integer.valueOf(elemNumPerPacket)});
            result = null;
        } else {
            result = new ArrayList<ArrayList<T>>();
            ArrayList<T> packet = new ArrayList<T>();
            if (data.isEmpty()) {
                result.add(packet);
                Logger.debugf("ImModule", "subpackageCollection data.size=%d, elemNumPerPacket=%d, return ArrayList<ArrayList<T>>.size=%d", new Object[]{Integer.valueOf(data.size()), Integer.valueOf(elemNumPerPacket), Integer.valueOf(result.size())});
            } else {
                // count is the size the packet will have after the current add, so it starts at 1
                // and goes back to 1 after each flush.
                int count = 1;
                for (T item : data) {
                    packet.add(item);
                    int next = count + 1;
                    // Each packet flushes at the limit. With a limit of 100 and 250 items, the
                    // packets hold 100, 100 and 50. A limit of 0 or less puts every item in its
                    // own packet.
                    if (count >= elemNumPerPacket) {
                        result.add(packet);
                        packet = new ArrayList<T>();
                        count = 1;
                        // continue skips count = next, so the reset to 1 is kept.
                        continue;
                    }
                    count = next;
                }

                // When the item count is an exact multiple of the limit, the last packet was
                // already flushed in the loop and this one is empty, so no empty packet is
                // appended. For 200 items and a limit of 100 the result holds two packets.
                if (!packet.isEmpty()) {
                    result.add(packet);
                }

                Logger.debugf("ImModule", "subpackageCollection data.size=%d, elemNumPerPacket=%d, return ArrayList<ArrayList<T>>.size=%d", new Object[]{Integer.valueOf(data.size()), Integer.valueOf(elemNumPerPacket), Integer.valueOf(result.size())});
            }
        }
        return result;
    }

    public static <T> ArrayList<ArrayList<T>> partitionCollection(Collection<T> data) {
        return partitionCollectionBy(data, 100);
    }

    /**
     * Uses the same batching as partitionCollectionBy with a fixed size of 100. Each Long is
     * converted to an int by UidConverter.convert before it is stored, and a null element throws a
     * NullPointerException at longValue.
     */
    public static ArrayList<ArrayList<Integer>> partitionUids(Collection<Long> uids) {
        ArrayList<ArrayList<Integer>> result;
        if (uids == null) {
            Logger.debugf("ImModule", "subpackageUidCollection data=null, elemNumPerPacket=%d, return ArrayList<ArrayList<T>>=null", new Object[]{Integer.valueOf(100)});
            result = null;
        } else {
            result = new ArrayList<ArrayList<Integer>>();
            ArrayList<Integer> packet = new ArrayList<Integer>();
            if (uids.isEmpty()) {
                result.add(packet);
                Logger.debugf("ImModule", "subpackageUidCollection data.size=%d, elemNumPerPacket=%d, return ArrayList<ArrayList<T>>.size=%d", new Object[]{Integer.valueOf(uids.size()), Integer.valueOf(100), Integer.valueOf(result.size())});
            } else {
                int count = 1;
                for (Long uid : uids) {
                    packet.add(Integer.valueOf(UidConverter.convert(uid.longValue())));
                    int next = count + 1;
                    // Resetting next to 1 matches the count = 1 restart in partitionCollectionBy,
                    // giving the same packet sizes of 100.
                    if (count >= 100) {
                        result.add(packet);
                        packet = new ArrayList<Integer>();
                        next = 1;
                    }
                    count = next;
                }

                if (!packet.isEmpty()) {
                    result.add(packet);
                }

                Logger.debugf("ImModule", "subpackageUidCollection data.size=%d, elemNumPerPacket=%d, return ArrayList<ArrayList<T>>.size=%d", new Object[]{Integer.valueOf(uids.size()), Integer.valueOf(100), Integer.valueOf(result.size())});
            }
        }
        return result;
    }

    /**
     * Packets follow the entry order of data, but each one is a TreeMap. Its keys must be mutually
     * comparable by natural order, and a null or non-Comparable key makes put throw.
     */
    public static <K, V> ArrayList<TreeMap<K, V>> partitionMapBy(Map<K, V> data, int elemNumPerPacket) {
        ArrayList<TreeMap<K, V>> result;
        if (data == null) {
            Logger.debugf("ImModule", "subpackageMap data=null, elemNumPerPacket=%d, return ArrayList<ArrayList<T>>.size=null", new Object[]{Integer.valueOf(elemNumPerPacket)});
            result = null;
        } else {
            result = new ArrayList<TreeMap<K, V>>();
            TreeMap<K, V> packet = new TreeMap<K, V>();
            if (data.isEmpty()) {
                result.add(packet);
                Logger.debugf("ImModule", "subpackageMap data.size=%d, elemNumPerPacket=%d, return ArrayList<ArrayList<T>>.size=%d", new Object[]{Integer.valueOf(data.size()), Integer.valueOf(elemNumPerPacket), Integer.valueOf(result.size())});
            } else {
                int count = 1;
                for (Map.Entry<K, V> entry : data.entrySet()) {
                    // TreeMap merges keys that compare as equal while count still rises, so such a
                    // packet can hold fewer than elemNumPerPacket entries.
                    packet.put(entry.getKey(), entry.getValue());
                    int next = count + 1;
                    // This gives the same sizes of 100 as the collection variants.
                    if (count >= elemNumPerPacket) {
                        result.add(packet);
                        packet = new TreeMap<K, V>();
                        next = 1;
                    }
                    count = next;
                }

                if (!packet.isEmpty()) {
                    result.add(packet);
                }

                Logger.debugf("ImModule", "subpackageMap data.size=%d, elemNumPerPacket=%d, return ArrayList<ArrayList<T>>.size=%d", new Object[]{Integer.valueOf(data.size()), Integer.valueOf(elemNumPerPacket), Integer.valueOf(result.size())});
            }
        }
        return result;
    }

    /**
     * Uses the default batch size of 100: a 250-entry map gives packets of 100, 100 and 50
     * entries.
     */
    public static <K, V> ArrayList<TreeMap<K, V>> partitionMap(Map<K, V> data) {
        return partitionMapBy(data, 100);
    }
}
