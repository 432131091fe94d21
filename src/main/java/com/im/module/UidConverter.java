package com.im.module;

/**
 * Uids, seqs and ids travel as 32-bit unsigned ints; the plug-in holds them as longs from 0 to
 * getMaxUid().
 */
public class UidConverter {
    public static long getMaxUid() {
        return 0xFFFFFFFFL;
    }

    public static int convert(long uid) {
        return (int) uid;
    }

    public static long convert(int uid) {
        return uid & 0xFFFFFFFFL;
    }

    public static int convertUid(long uid) {
        return convert(uid);
    }

    public static int toInt(long uid) {
        return convert(uid);
    }

    public static int toIntUid(long uid) {
        return convert(uid);
    }

    public static long toUid(int uid) {
        return convert(uid);
    }

    public static long toLongUid(int uid) {
        return convert(uid);
    }

    public static long toLong(int uid) {
        return convert(uid);
    }

    public static short setBit(short flags, int bit) {
        return (short) (flags | (1 << bit));
    }
}
