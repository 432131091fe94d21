package com.garvato.core.db;

/**
 * The thread a user's database lives on, and the helper currently open on it.
 */
public interface DbContext {

    DbHelper getDbHelper();

    /**
     * Closes the open helper, if any, and opens one on the given database file.
     */
    void createDbHelper(String dbFileName);

    /**
     * Runs the task on the database thread.
     */
    void post(Runnable task);

    void close();

    void launch();
}
