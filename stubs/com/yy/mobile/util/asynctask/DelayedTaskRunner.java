// Stand-in for the host app's delayed task runner (com.yy.mobile.util.asynctask): one background looper thread.
package com.yy.mobile.util.asynctask;

import android.os.Handler;
import android.os.HandlerThread;

public class DelayedTaskRunner {

    private static DelayedTaskRunner instance;

    private final Handler handler;

    private DelayedTaskRunner() {
        HandlerThread thread = new HandlerThread("DelayedTaskRunner");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized DelayedTaskRunner getInstance() {
        if (instance == null) {
            instance = new DelayedTaskRunner();
        }
        return instance;
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void remove(Runnable task) {
        handler.removeCallbacks(task);
    }

    public void removeCallbacks(Runnable task) {
        remove(task);
    }
}
