// Stand-in for the host app's start-up tracer (com.yy.mobile.rapidboot): logs how long each named step took.
package com.yy.mobile.rapidboot;

import android.os.SystemClock;

import com.yy.mobile.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class BootTracer {

    public static final BootTracer tracer = new BootTracer();

    private final Map<String, Long> started = new HashMap<>();

    public synchronized void begin(String step) {
        started.put(step, SystemClock.elapsedRealtime());
    }

    public synchronized void end(String step) {
        Long t = started.remove(step);
        if (t != null) {
            Logger.info("BootTracer", step + " took " + (SystemClock.elapsedRealtime() - t) + " ms");
        }
    }
}
