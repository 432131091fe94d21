// Stand-in for the host app's background task executor (com.yy.mobile.util.taskexecutor): one background looper thread.
package com.yy.mobile.util.taskexecutor;

import android.os.Handler;
import android.os.HandlerThread;

public class TaskExecutor {

    private static Handler handler;

    private static synchronized Handler handler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("TaskExecutor");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void execute(Runnable task) {
        handler().post(task);
    }

    public static void executeDelayed(Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }

    public static void removeTask(Runnable task) {
        handler().removeCallbacks(task);
    }

    public abstract static class Task implements Runnable {
    }
}
