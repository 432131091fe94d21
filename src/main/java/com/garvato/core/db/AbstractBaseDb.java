package com.garvato.core.db;

import android.database.sqlite.SQLiteDatabase;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * A core whose work runs on the current user's database (DbManager sets the DbContext).
 */
public abstract class AbstractBaseDb extends AbstractBaseCore {

    protected DbContext dbHelper;

    public void setDbContext(DbContext dbContext) {
        this.dbHelper = dbContext;
    }

    protected <T, ID> Dao<T, ID> getDao(Class<T> cls) {
        try {
            return dbHelper.getDbHelper().getDao(cls);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    protected <T, ID> Dao<T, ID> getTableDao(DatabaseTableConfig<T> tableConfig) {
        try {
            return createTableDao(dbHelper.getDbHelper().getConnectionSource(), tableConfig);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The dao of exactly this table config, registered under it (TableUtils then finds it too).
     * DaoManager.createDao(source, config) answers a config it has not seen with the dao of the
     * class, and a new dao registers itself as the dao of the class, so the class keeps its own.
     */
    static <T, ID> Dao<T, ID> createTableDao(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig) throws SQLException {
        Dao<T, ID> dao = DaoManager.lookupDao(connectionSource, tableConfig);
        if (dao == null) {
            Dao<T, ?> classDao = DaoManager.lookupDao(connectionSource, tableConfig.getDataClass());
            dao = new TableDao<>(connectionSource, tableConfig);
            if (classDao != null) {
                DaoManager.registerDao(connectionSource, classDao);
            } else {
                DaoManager.unregisterDao(connectionSource, dao);
            }
            DaoManager.registerDaoWithTableConfig(connectionSource, dao);
        }
        return dao;
    }

    protected SQLiteDatabase getDatabase() {
        return dbHelper.getDbHelper().getWritableDatabase();
    }

    private static class TableDao<T, ID> extends BaseDaoImpl<T, ID> {
        TableDao(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig) throws SQLException {
            super(connectionSource, tableConfig);
        }
    }

    /**
     * Runs the command on the database thread; without an open database it fails there.
     */
    protected void runCommand(final DbCommand<?> command) {
        if (dbHelper == null) {
            command.onError(new CoreError(CoreError.Domain.Db, -1, "no db context"));
            return;
        }
        dbHelper.post(new Runnable() {
            @Override
            public void run() {
                execute(command);
            }
        });
    }

    private <T> void execute(DbCommand<T> command) {
        if (dbHelper.getDbHelper() == null) {
            command.onError(new CoreError(CoreError.Domain.Db, -1, "db is not open"));
            return;
        }
        try {
            command.execute();
        } catch (Exception e) {
            CoreError error = new CoreError(CoreError.Domain.Db, -1, String.valueOf(e));
            error.cause = e;
            command.onError(error);
            return;
        }
        command.onSuccess(command.result.value);
    }
}
