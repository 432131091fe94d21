// Stand-in for the IM SDK's log settings (outside code): the tag the SDK's Logger writes under.
package com.duowan.mobile.utils;

public class LogConfig {
    private static String tag;

    public static void setTag(String tag) {
        LogConfig.tag = tag;
    }

    public static String getTag() {
        return tag;
    }
}
