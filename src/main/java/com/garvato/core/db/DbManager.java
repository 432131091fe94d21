/*
 * Keeps one per-user database for IM data, named by uid (e.g. "12345.db") and opened on a
 * dedicated db thread. At init it picks the last login account's file, then reacts to IM and auth
 * login and logout by reopening, keeping or closing that file. When a database opens it broadcasts
 * a ready action to IImDbReadyClient listeners and records it so tryFetchImDbData can replay it
 * later. getCore hands out database cores with the shared context injected, and release runs on
 * app termination to close the database and drop the portrait subscription.
 */
package com.garvato.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.yy.mobile.EventCenter;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.event.AppTerminateEventArgs;
import com.yy.mobile.plugin.im.core.IImDbCore;
import com.yy.mobile.plugin.im.core.IImDbReadyClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImLoginClient;
import com.yy.mobile.plugin.im.core.ImDb;
import com.yy.mobile.plugin.im.core.ImDbCoreImpl;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.core.ImGroupMsgReadInfo;
import com.yy.mobile.plugin.im.core.ImLoginCore;
import com.yy.mobile.plugin.im.core.MaxSeqInfo;
import com.yy.mobile.plugin.im.core.MyMessageInfo;
import com.yy.mobile.plugin.im.core.SysMessageInfo;
import com.yy.mobile.plugin.im.core.convert.FriendInfoConverter;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreEvent;
import com.garvato.core.IBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.AccountInfo;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.auth.LastLoginAccountInfo;
import com.garvato.core.im.event.UpdatePortraitEventArgs;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so one db context serves the whole process; until init has run,
 * getImDbName, tryFetchImDbData and createTableIfAbsent fall into their null guards and only log.
 */
public class DbManager {
    private static final int DB_VERSION = 1;
    private static final String TAG = "ImDbManager";
    /**
     * Created once by init and never set back to null; logout and release close only its helper,
     * so later logins reuse the same context and thread.
     */
    private static DbContext dbContext;
    /**
     * Only the portrait subscription is added here; the app-terminate subscription made in init is
     * not stored.
     */
    private static List<Disposable> disposables;

    static {
        disposables = new ArrayList();
    }

    /**
     * The app-terminate subscription is made on every call, but the listeners, the initial
     * database choice and the thread launch happen only while dbContext is still null, so a repeat
     * call adds just another terminate subscription.
     */
    public static void init(Context context) {
        Logger.i(TAG, "DbManager init");
        EventCenter.getInstance().on(AppTerminateEventArgs.class).subscribe(new Consumer<AppTerminateEventArgs>() {
            @Override
            public void accept(@NonNull AppTerminateEventArgs imEventArgs) {
                onAppTerminate(imEventArgs);
            }

            public void onAppTerminate(@NonNull AppTerminateEventArgs imEventArgs) {
                DbManager.release();
            }
        });
        if (dbContext == null) {
            ICoreManagerBase.registerListener(new Object() {
                @CoreEvent(value = IImLoginClient.class)
                public void onImStateChange(IImLoginClient.ImState imState) {
                    Logger.i(DbManager.TAG, "onImStateChange, im state = " + imState);
                }

                @CoreEvent(value = IImLoginClient.class)
                public void onImLoginSucceed(long uid) {
                    Logger.i(DbManager.TAG, "DbManager im on login success, user id: %d, login state: %s", Long.valueOf(uid), ImLoginCore.getInstance().getImState());
                    if (DbManager.dbContext != null) {
                        DbHelper dbHelper = DbManager.dbContext.getDbHelper();
                        // The file name is derived from the uid, e.g. uid 12345 gives "12345.db";
                        // comparing it with the open helper's file decides whether the right
                        // user's database is already open.
                        String dbName = String.valueOf(uid) + ".db";
                        // A missing helper, or one open for another user, is replaced through
                        // createDbHelper. If the right file is already open, onOpen will not run
                        // again, so the ready event is sent directly here instead.
                        if (dbHelper == null || !dbHelper.getDbFileName().equals(dbName)) {
                            Logger.i(DbManager.TAG, "DbManager im createDbHelper for logined user " + uid);
                            DbManager.dbContext.createDbHelper(dbName);
                        } else {
                            Logger.i(DbManager.TAG, " db helper has opened and notify when im is logined");
                            ICoreManagerBase.notifyClients(IImDbReadyClient.class, "onImLoginDbReady", dbName);
                        }
                    } else {
                        Logger.w(DbManager.TAG, "imDbContext is null.");
                    }
                }

                @CoreEvent(value = IImLoginClient.class)
                public void onImLogout() {
                    // Only the helper is closed; dbContext survives, so the next login reopens
                    // through createDbHelper. On an account switch the host has signed the next
                    // user in already: on the db thread, after the open that sign-in asked for,
                    // that user's database stays open.
                    if (DbManager.dbContext != null) {
                        DbManager.dbContext.post(new Runnable() {
                            @Override
                            public void run() {
                                DbHelper dbHelper = DbManager.dbContext.getDbHelper();
                                // Closes only when the open file differs from the current login
                                // uid's file, e.g. a helper on "7.db" stays open while
                                // LoginUtil.getUid() is 7.
                                if (dbHelper != null && !dbHelper.getDbFileName().equals(LoginUtil.getUid() + ".db")) {
                                    Logger.i(DbManager.TAG, "DbManager close im db due to logout");
                                    DbManager.dbContext.close();
                                }
                            }
                        });
                    }
                }
            });
            // Mirrors the IM login handling but sends onAuthLoginDbReady, and only while LoginUtil
            // reports an account logged in; auth logout closes straight away, without posting to
            // the db thread or comparing uids.
            ICoreManagerBase.registerListener(new Object() {
                @CoreEvent(value = IAuthClient.class)
                public void onLoginSucceed(long uid) {
                    Logger.i(DbManager.TAG, "DbManager author login success uid = " + uid);
                    if (DbManager.dbContext != null) {
                        DbHelper dbHelper = DbManager.dbContext.getDbHelper();
                        String dbname = String.valueOf(uid) + ".db";
                        if (dbHelper == null || !dbHelper.getDbFileName().equals(dbname)) {
                            Logger.i(DbManager.TAG, "DbManager im createDbHelper for logined user " + uid);
                            DbManager.dbContext.createDbHelper(dbname);
                        } else if (LoginUtil.isAccountLogined()) {
                            Logger.i(DbManager.TAG, " db helper has opened and notify when account is Logined");
                            ICoreManagerBase.notifyClients(IImDbReadyClient.class, "onAuthLoginDbReady", dbname);
                        }
                    }
                }

                @CoreEvent(value = IAuthClient.class)
                public void onLogout() {
                    if (DbManager.dbContext != null) {
                        Logger.i(DbManager.TAG, "DbManager close im db due to logout");
                        DbManager.dbContext.close();
                    }
                }
            });
            // Chooses the startup database from the last login account; a lookup exception, no
            // account, or a userId of 0 or less leaves dbFileName null, which createDbHelper
            // ignores.
            LastLoginAccountInfo account = null;
            try {
                account = ICoreManagerBase.getAuthCore().getLastLoginAccount();
            } catch (Exception e) {
                Logger.e(TAG, "getLastLoginAccount error! " + e);
            }
            String dbFileName = null;
            if (account != null && ((AccountInfo) account).userId > 0) {
                dbFileName = String.valueOf(((AccountInfo) account).userId) + ".db";
            } else {
                Logger.i(TAG, "no last login account, no im db now");
            }
            // The thread is named and given the initial file; createDbHelper is overridden so each
            // open runs on this thread and replaces whatever database was open before.
            dbContext = new DbThread("ImDbThread", dbFileName) {
                @Override
                public void createDbHelper(String dbname) {
                    if (dbname != null) {
                        // The helper must be created on the db thread itself
                        if (Looper.myLooper().getThread() != this) {
                            Logger.i(DbManager.TAG, "DbManager, im createDbHelper called not in db thread: " + dbname);
                            postCreateDbHelper(dbname);
                            return;
                        }
                        // Only one database is open at a time: on a user switch the previous
                        // helper is closed before this.dbHelper is reassigned.
                        if (this.dbHelper != null) {
                            Logger.i(DbManager.TAG, "DbManager, close previous im db: " + this.dbHelper.getDbFileName());
                            close();
                        }
                        Logger.i(DbManager.TAG, "im createDbHelper for " + dbname);
                        this.dbHelper = new DbHelper(context, dbname, 1) {
                            // Runs when the file is first created. MaxSeqInfo uses createTable,
                            // which fails if that table already exists, while the rest use
                            // createTableIfNotExists; all sit in one try, so a failure is logged
                            // and the tables after it are not created.
                            protected void onDbCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
                                if (!Logger.isLogLevelAboveDebug()) {
                                    Logger.d(DbManager.TAG, "DbManager, db onDbCreate");
                                }
                                try {
                                    TableUtils.createTable(connectionSource, MaxSeqInfo.class);
                                    if (!Logger.isLogLevelAboveDebug()) {
                                        Logger.d(DbManager.TAG, "start create table im_mineMessage_list");
                                    }
                                    TableUtils.createTableIfNotExists(connectionSource, MyMessageInfo.class);
                                    if (!Logger.isLogLevelAboveDebug()) {
                                        Logger.d(DbManager.TAG, "end create table im_mineMessage_list");
                                    }
                                    if (!Logger.isLogLevelAboveDebug()) {
                                        Logger.d(DbManager.TAG, "start create table im_sysMessage_list");
                                    }
                                    TableUtils.createTableIfNotExists(connectionSource, SysMessageInfo.class);
                                    if (!Logger.isLogLevelAboveDebug()) {
                                        Logger.d(DbManager.TAG, "end create table im_sysMessage_list");
                                    }
                                    TableUtils.createTableIfNotExists(connectionSource, ImFriendInfo.class);
                                    TableUtils.createTableIfNotExists(connectionSource, ImGroupInfo.class);
                                    TableUtils.createTableIfNotExists(connectionSource, ImGroupMsgReadInfo.class);
                                } catch (Exception e) {
                                    Logger.e(DbManager.TAG, "onDbCreate error!" + e.toString());
                                }
                            }

                            // Only logs; existing tables are left unchanged on a version change.
                            protected void onDbUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
                                if (!Logger.isLogLevelAboveDebug()) {
                                    Logger.d(DbManager.TAG, "testuser, db onDbUpgrade");
                                }
                            }

                            @Override
                            public void onOpen(SQLiteDatabase db) {
                                try {
                                    super.onOpen(db);
                                    if (!Logger.isLogLevelAboveDebug()) {
                                        Logger.d(DbManager.TAG, "DbManager, db helper has opened, db = " + db + ", dbname = " + getDbFileName());
                                    }
                                    // Notify the matching ready event and remember it for tryFetchImDbData. On an
                                    // account switch the last user's IM session may not be closed yet: it is not this
                                    // database's IM login.
                                    if (ImLoginCore.getInstance().isImLoggedIn() && getDbFileName().equals(ImLoginCore.getCurrentUid() + ".db")) {
                                        if (!Logger.isLogLevelAboveDebug()) {
                                            Logger.d(DbManager.TAG, "DbManager, db helper has opened and notify when onImLoginDbReady");
                                        }
                                        ICoreManagerBase.notifyClients(IImDbReadyClient.class, "onImLoginDbReady", getDbFileName());
                                        notifyDbReady("onImLoginDbReady", getDbFileName());
                                    } else if (LoginUtil.isAccountLogined()) {
                                        if (!Logger.isLogLevelAboveDebug()) {
                                            Logger.d(DbManager.TAG, "DbManager, db helper has opened and notify when onAuthLoginDbReady");
                                        }
                                        ICoreManagerBase.notifyClients(IImDbReadyClient.class, "onAuthLoginDbReady", getDbFileName());
                                        notifyDbReady("onAuthLoginDbReady", getDbFileName());
                                    } else if (!CollectionUtils.isEmpty(getDbFileName())) {
                                        if (!Logger.isLogLevelAboveDebug()) {
                                            Logger.d(DbManager.TAG, "DbManager, db helper has opened and notify when onLastAccountDbReady");
                                        }
                                        ICoreManagerBase.notifyClients(IImDbReadyClient.class, "onLastAccountDbReady", getDbFileName());
                                        notifyDbReady("onLastAccountDbReady", getDbFileName());
                                    }
                                } catch (Exception e) {
                                    Logger.e(DbManager.TAG, "onOpen error!", e);
                                }
                            }
                        };
                        try {
                            // SQLiteOpenHelper opens lazily, so this call forces the open now,
                            // running onDbCreate for a new file and then onOpen, which sends the
                            // ready event; if it fails, the error is logged and no ready event
                            // goes out.
                            this.dbHelper.getWritableDatabase();
                        } catch (Exception e) {
                            Logger.e(DbManager.TAG, "DBManager ImDbThread can not get writable database");
                        }
                    }
                }
            };
            // Subscribed before the thread starts, and only on the first init, since this sits
            // inside the dbContext null guard.
            subscribePortraitUpdates();
            dbContext.launch();
        }
    }

    /**
     * Keeps the logged-in user's own friend record in step with portrait changes; events for any
     * other uid are ignored.
     */
    private static void subscribePortraitUpdates() {
        Disposable disposable = EventCenter.getInstance().on(UpdatePortraitEventArgs.class).subscribe(new Consumer<UpdatePortraitEventArgs>() {
            @Override
            public void accept(@NonNull UpdatePortraitEventArgs updatePortraitEventArgs) {
                onPortraitUpdated(updatePortraitEventArgs);
            }

            private void onPortraitUpdated(@NonNull UpdatePortraitEventArgs updatePortraitEventArgs) {
                if (updatePortraitEventArgs.getUid().longValue() == LoginUtil.getLoginUid()) {
                    Map<String, String> photoUrlMap = updatePortraitEventArgs.getHeadPhotoMap();
                    // The stored friend info is fetched and converted to the database type; a null
                    // result or a null photo map skips the update.
                    ImFriendInfo friendInfo = FriendInfoConverter.convert(ICoreManagerBase.getCore(IImFriendCore.class).getFriendInfo(updatePortraitEventArgs.getUid()));
                    if (friendInfo != null && photoUrlMap != null) {
                        // headPhotoUrl and headPhotoUrl_100_100 both take the "100*100" entry; a
                        // size missing from the map leaves its field null.
                        friendInfo.headPhotoUrl = photoUrlMap.get("100*100");
                        friendInfo.headPhotoUrl_basic = photoUrlMap.get("60*60");
                        friendInfo.headPhotoUrl_100_100 = photoUrlMap.get("100*100");
                        friendInfo.headPhotoUrl_144_144 = photoUrlMap.get("144*144");
                        friendInfo.headPhotoUrl_640_640 = photoUrlMap.get("640*640");
                        ((ImDbCoreImpl) DbManager.getCore(IImDbCore.class)).saveFriend(friendInfo).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) {
                                onError(throwable);
                            }

                            private void onError(@NonNull Throwable throwable) {
                                Logger.e(DbManager.TAG, "updateFriendInfo failed.", throwable);
                            }
                        });
                    }
                }
            }
        });
        // Stored so release can dispose it on app termination.
        disposables.add(disposable);
    }

    /**
     * Disposes without clearing the list; entries already disposed stay in it and are skipped by
     * the isDisposed check on later calls.
     */
    private static void disposeSubscriptions() {
        if (disposables != null) {
            for (Disposable disposable : disposables) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
    }

    /**
     * Runs on app termination. It closes the open database and the stored subscriptions, but
     * dbContext and the registered core listeners stay in place.
     */
    public static void release() {
        if (dbContext != null) {
            dbContext.close();
        }
        disposeSubscriptions();
    }

    /**
     * Looks the class up in the core registry and accepts only AbstractBaseDb implementations.
     * ImDb ones get the shared dbContext set on each call, so they follow whichever user's
     * database is open; if init has not run, that context is null. An unregistered class or any
     * other implementation throws IllegalArgumentException.
     */
    public static <T extends IBaseCore> T getCore(Class<T> cls) {
        IBaseCore t = ICoreManagerBase.getCore(cls);
        if (t == null) {
            throw new IllegalArgumentException("param cls:" + cls.getName() + " should be registered first!");
        } else if (t instanceof AbstractBaseDb) {
            if (t instanceof ImDb) {
                ((AbstractBaseDb) t).setDbContext(dbContext);
            }
            return (T) t;
        } else {
            throw new IllegalArgumentException("param cls:" + cls.getName() + " impl should extends AbstractBaseDb");
        }
    }

    /**
     * Replays the recorded ready action for listeners that subscribed after the database opened.
     * It only logs when no helper is open, and sends nothing when the action or the name is empty,
     * e.g. when onOpen matched none of its three cases.
     */
    public static void tryFetchImDbData() {
        if (dbContext == null || dbContext.getDbHelper() == null) {
            if (!Logger.isLogLevelAboveVerbose()) {
                String str = "";
                Logger.v(str, "tryFetchImDbData imDbContext = " + dbContext);
            }
        } else {
            // Uses getDbName and getReadyAction here, not getDbFileName as the open path does.
            String dbName = dbContext.getDbHelper().getDbName();
            String action = dbContext.getDbHelper().getReadyAction();
            if (!Logger.isLogLevelAboveVerbose()) {
                Logger.v("", "tryFetchImDbData dbName = " + dbName + ", action = " + action);
            }
            if (!CollectionUtils.isEmpty(action) && !CollectionUtils.isEmpty(dbName)) {
                ICoreManagerBase.notifyClients(IImDbReadyClient.class, action, dbName);
            }
        }
    }

    /**
     * Returns null until a helper exists, so callers must handle that before init or after a
     * logout has closed the database.
     */
    public static String getImDbName() {
        if (dbContext == null || dbContext.getDbHelper() == null) {
            if (!Logger.isLogLevelAboveVerbose()) {
                Logger.v("[DbManager]", "[getImDbName] imDbContext = " + dbContext);
            }
            return null;
        }
        return dbContext.getDbHelper().getDbName();
    }

    /**
     * Registers the DAO for the config and then creates its table in the current user's database.
     * It returns with a warning when no database is open or configId is 0 or less, and
     * SQLException from either step reaches the caller.
     */
    public static void createTableIfAbsent(long configId, DatabaseTableConfig tableConfig) throws SQLException {
        if (dbContext == null || dbContext.getDbHelper() == null || configId <= 0) {
            Logger.w(TAG, "configId = " + configId + ", dbcontext = " + dbContext);
            return;
        }
        AbstractBaseDb.createTableDao(dbContext.getDbHelper().getConnectionSource(), tableConfig);
        TableUtils.createTableIfNotExists(dbContext.getDbHelper().getConnectionSource(), tableConfig);
    }

    /**
     * Same steps without the configId check; when no database is open it only logs and creates
     * nothing.
     */
    public static void createTableIfAbsent(DatabaseTableConfig tableConfig) throws SQLException {
        if (dbContext == null || dbContext.getDbHelper() == null) {
            Logger.w(TAG, " dbcontext = " + dbContext);
        } else {
            AbstractBaseDb.createTableDao(dbContext.getDbHelper().getConnectionSource(), tableConfig);
            TableUtils.createTableIfNotExists(dbContext.getDbHelper().getConnectionSource(), tableConfig);
        }
    }
}
