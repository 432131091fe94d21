/*
 * Wraps one SQLite file in ORMLite's open helper. The framework's create and upgrade callbacks go
 * straight to the two abstract hooks. The helper also keeps the file name it was opened with, plus
 * the action and name from the last notifyDbReady call.
 */
package com.garvato.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * One user's database file. Subclasses create and upgrade its tables; notifyDbReady records the
 * ready notification sent for it, so that it can be sent again (DbManager.tryFetchImDbData).
 */
public abstract class DbHelper extends OrmLiteSqliteOpenHelper {

    private final String dbFileName;

    /**
     * Volatile so that a value set by notifyDbReady is seen by reads on other threads; null until
     * the first call.
     */
    private volatile String dbName;

    private volatile String readyAction;

    public DbHelper(Context context, String dbFileName, int version) {
        // The null cursor factory selects the default one; when the file's stored version is lower
        // than version, the framework runs onUpgrade.
        super(context, dbFileName, null, version);
        this.dbFileName = dbFileName;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        onDbCreate(database, connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onDbUpgrade(database, connectionSource, oldVersion, newVersion);
    }

    protected abstract void onDbCreate(SQLiteDatabase db, ConnectionSource connectionSource);

    protected abstract void onDbUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion);

    public String getDbFileName() {
        return dbFileName;
    }

    public String getDbName() {
        return dbName;
    }

    public String getReadyAction() {
        return readyAction;
    }

    public void notifyDbReady(String action, String dbName) {
        // Every call overwrites both values, so only the latest notification is kept.
        this.readyAction = action;
        this.dbName = dbName;
    }
}
