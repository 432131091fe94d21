/*
 * Runs a single looper thread for a user's database. launch starts the thread and then queues the
 * opening of the initial file, so helper creation and later posted tasks run in order on that
 * thread.
 */
package com.garvato.core.db;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A HandlerThread that owns the open DbHelper. Subclasses open the helper in createDbHelper.
 */
public abstract class DbThread extends HandlerThread implements DbContext {

    protected volatile DbHelper dbHelper;

    private final String initialDbFileName;

    private Handler handler;

    public DbThread(String threadName, String initialDbFileName) {
        super(threadName);
        this.initialDbFileName = initialDbFileName;
    }

    @Override
    public void launch() {
        start();
        // getLooper waits until the started thread has its looper, and handler is only set here,
        // so post must not be called before launch.
        handler = new Handler(getLooper());
        postCreateDbHelper(initialDbFileName);
    }

    public void postCreateDbHelper(final String dbFileName) {
        post(new Runnable() {
            @Override
            public void run() {
                createDbHelper(dbFileName);
            }
        });
    }

    @Override
    public void post(Runnable task) {
        handler.post(task);
    }

    @Override
    public DbHelper getDbHelper() {
        return dbHelper;
    }

    @Override
    public void close() {
        DbHelper helper = dbHelper;
        // Cleared before close so getDbHelper answers null at once; commands already queued then
        // report that the db is not open.
        dbHelper = null;
        if (helper != null) {
            helper.close();
        }
    }
}
