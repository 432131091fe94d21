/*
 * Lazily created process-wide singleton that runs posted Runnables one at a time, in submission
 * order, on one background thread.
 */
package com.yy.im;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerialTaskRunner {

    private ExecutorService executor;
    private static SerialTaskRunner instance = null;

    public static synchronized SerialTaskRunner getInstance()
    {
        if (instance == null) {
            instance = new SerialTaskRunner();
        }

        return instance;
    }

    private SerialTaskRunner() {
        executor = Executors.newSingleThreadExecutor();
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }

}
