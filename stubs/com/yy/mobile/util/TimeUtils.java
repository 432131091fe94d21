// Stand-in for the host app's time helpers (com.yy.mobile.util): "year/mon/day/hour/min" placeholder formats.
package com.yy.mobile.util;

import java.util.Calendar;

public class TimeUtils {

    public static String formatTime(long millis, String format) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return format.replace("year", String.valueOf(c.get(Calendar.YEAR)))
                .replace("mon", String.format("%02d", c.get(Calendar.MONTH) + 1))
                .replace("day", String.format("%02d", c.get(Calendar.DAY_OF_MONTH)))
                .replace("hour", String.format("%02d", c.get(Calendar.HOUR_OF_DAY)))
                .replace("min", String.format("%02d", c.get(Calendar.MINUTE)));
    }

    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
