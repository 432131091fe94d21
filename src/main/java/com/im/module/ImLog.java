/*
 * Static logging helpers that prefix each message with the calling stack frame and pass it to the
 * Logger utility. The methods ending in f pass format arguments through. The Tagged methods log
 * under a tag the caller supplies, and the rest use the fixed ImModule tag.
 */
package com.im.module;

import com.duowan.mobile.utils.Logger;

public class ImLog {

    private static final String tag = "ImModule";

    private static String getCallerTag() {
        StackTraceElement[] calls = Thread.currentThread().getStackTrace();

        // Frame 4 is taken as the caller of the public log method. That holds only while
        // getCallerTag is called directly from one of those methods, because another helper in
        // between shifts the frame. A shorter trace gives the placeholder instead.
        if (calls != null && calls.length >= 5) {
            return "[" + calls[4].toString() + "] ";
        } else {
            return "[invalid method name] ";
        }
    }

    public static void logDebugf(String s, Object... args) {
        Logger.debugf(tag, getCallerTag() + s, args);
    }

    public static void logDebug(String s) {
        Logger.debug(tag, getCallerTag() + s);
    }

    /**
     * The tag parameter shadows the static field, so this method and the other Tagged ones log
     * under the caller's tag.
     */
    public static void logInfofTagged(Object tag, String s, Object... args) {
        Logger.infof(tag, getCallerTag() + s, args);
    }

    public static void logInfof(String s, Object... args) {
        Logger.infof(tag, getCallerTag() + s, args);
    }

    public static void logInfoTagged(Object tag, String s) {
        Logger.info(tag, getCallerTag() + s);
    }

    public static void logInfo(String s) {
        Logger.info(tag, getCallerTag() + s);
    }

    public static void logWarnfTagged(Object tag, String s, Object... args) {
        Logger.warnf(tag, getCallerTag() + s, args);
    }

    public static void logWarnf(String s, Object... args) {
        Logger.warnf(tag, getCallerTag() + s, args);
    }

    public static void logWarnTagged(Object tag, String s) {
        Logger.warn(tag, getCallerTag() + s);
    }

    public static void logWarn(String s) {
        Logger.warn(tag, getCallerTag() + s);
    }

    public static void logErrorfTagged(Object tag, String s, Object... args) {
        Logger.errorf(tag, getCallerTag() + s, args);
    }

    public static void logErrorf(String s, Object... args) {
        Logger.errorf(tag, getCallerTag() + s, args);
    }

    public static void logErrorTagged(Object tag, String s) {
        Logger.error(tag, getCallerTag() + s);
    }

    public static void logError(String s) {
        Logger.error(tag, getCallerTag() + s);
    }
}
