// Stand-in for the host app's request task id source (com.garvato.core.im): increasing ids, unique in the process.
package com.garvato.core.im;

import java.util.concurrent.atomic.AtomicLong;

public class TaskIDUtil {

    private static final TaskIDUtil INSTANCE = new TaskIDUtil();

    private final AtomicLong next = new AtomicLong();

    public static TaskIDUtil getInstance() {
        return INSTANCE;
    }

    public long nextTaskId() {
        return next.incrementAndGet();
    }

    public long generateTaskId() {
        return nextTaskId();
    }
}
