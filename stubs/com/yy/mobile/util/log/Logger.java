// Stand-in for the host app's logger (host framework): writes to android.util.Log.
package com.yy.mobile.util.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Each level takes a tag (a String, or the calling object) and a message that is a format string
 * when arguments follow. The callers guard debug and verbose lines with {@code if (!Logger.isX())},
 * so every guard below answers "is the log level above that line's level".
 */
public class Logger {
    private static final int LEVEL = Log.DEBUG;

    public static boolean isLogLevelAboveDebug() {
        return LEVEL > Log.DEBUG;
    }

    public static boolean isLogLevelAboveVerbose() {
        return LEVEL > Log.VERBOSE;
    }

    public static void verbose(Object tag, String msg, Object... args) { println(Log.VERBOSE, tag, null, msg, args); }
    public static void v(Object tag, String msg, Object... args) { println(Log.VERBOSE, tag, null, msg, args); }
    public static void debug(Object tag, String msg, Object... args) { println(Log.DEBUG, tag, null, msg, args); }
    public static void d(Object tag, String msg, Object... args) { println(Log.DEBUG, tag, null, msg, args); }
    public static void info(Object tag, String msg, Object... args) { println(Log.INFO, tag, null, msg, args); }
    public static void i(Object tag, String msg, Object... args) { println(Log.INFO, tag, null, msg, args); }
    public static void log(Object tag, String msg, Object... args) { println(Log.INFO, tag, null, msg, args); }
    public static void warn(Object tag, String msg, Object... args) { println(Log.WARN, tag, null, msg, args); }
    public static void warn(Object tag, String msg, Throwable t, Object... args) { println(Log.WARN, tag, t, msg, args); }
    public static void w(Object tag, String msg, Object... args) { println(Log.WARN, tag, null, msg, args); }
    public static void error(Object tag, String msg, Object... args) { println(Log.ERROR, tag, null, msg, args); }
    public static void error(Object tag, String msg, Throwable t, Object... args) { println(Log.ERROR, tag, t, msg, args); }
    public static void error(Object tag, Throwable t) { println(Log.ERROR, tag, t, ""); }
    public static void e(Object tag, String msg, Object... args) { println(Log.ERROR, tag, null, msg, args); }
    public static void e(Object tag, String msg, Throwable t, Object... args) { println(Log.ERROR, tag, t, msg, args); }
    public static void errorWithThrowable(Object tag, String msg, Throwable t) { println(Log.ERROR, tag, t, msg); }
    public static void errorWithCause(Object tag, String msg, Throwable t, Object... args) { println(Log.ERROR, tag, t, msg, args); }
    public static void exception(Object tag, String msg, Throwable t) { println(Log.ERROR, tag, t, msg); }
    public static void exception(Object tag, Throwable t) { println(Log.ERROR, tag, t, ""); }
    public static void logException(Object tag, Throwable t) { println(Log.ERROR, tag, t, ""); }
    public static void printThrowable(Object tag, Throwable t) { println(Log.ERROR, tag, t, ""); }

    /** Writes one line at the given priority; the message is formatted only when arguments follow. */
    public static void println(int priority, Object tag, Throwable t, String msg, Object... args) {
        if (priority < LEVEL) {
            return;
        }
        String text = String.valueOf(msg);
        if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (IllegalFormatException ignored) {
                // a line whose arguments don't fit its format is written unformatted
            }
        }
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag instanceof String ? (String) tag : tag == null ? "null" : tag.getClass().getSimpleName(), text);
    }
}
