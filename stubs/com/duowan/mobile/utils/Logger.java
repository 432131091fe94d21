// Stand-in for the IM SDK's logger (outside code): writes to android.util.Log through the host logger.
package com.duowan.mobile.utils;

import android.util.Log;

/**
 * Tag (a String or the calling object) and a message that is a format string when arguments follow.
 * Once LogConfig names a tag, lines go out under it with the caller's tag in front of the message.
 */
public class Logger {
    public static void debug(Object tag, String msg, Object... args) { println(Log.DEBUG, tag, msg, args); }
    public static void debugf(Object tag, String msg, Object... args) { println(Log.DEBUG, tag, msg, args); }
    public static void info(Object tag, String msg, Object... args) { println(Log.INFO, tag, msg, args); }
    public static void infof(Object tag, String msg, Object... args) { println(Log.INFO, tag, msg, args); }
    public static void log(Object tag, String msg, Object... args) { println(Log.INFO, tag, msg, args); }
    public static void warn(Object tag, String msg, Object... args) { println(Log.WARN, tag, msg, args); }
    public static void warnf(Object tag, String msg, Object... args) { println(Log.WARN, tag, msg, args); }
    public static void w(Object tag, String msg, Object... args) { println(Log.WARN, tag, msg, args); }
    public static void error(Object tag, String msg, Object... args) { println(Log.ERROR, tag, msg, args); }
    public static void errorf(Object tag, String msg, Object... args) { println(Log.ERROR, tag, msg, args); }
    public static void e(Object tag, String msg, Object... args) { println(Log.ERROR, tag, msg, args); }

    private static void println(int priority, Object tag, String msg, Object[] args) {
        String sdkTag = LogConfig.getTag();
        if (sdkTag == null) {
            com.yy.mobile.util.log.Logger.println(priority, tag, null, msg, args);
        } else {
            String name = tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
            com.yy.mobile.util.log.Logger.println(priority, sdkTag, null, "[" + name + "] " + msg, args);
        }
    }
}
