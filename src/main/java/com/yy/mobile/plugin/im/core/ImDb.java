/*
 * Stores the IM module's friends, groups, conversation summaries, system messages, sequence
 * markers, group read markers, say-hello users and message histories in SQLite through ORMLite,
 * exposing each operation as an RxJava Maybe. Every database step is wrapped by executeDbCommand
 * into a DbCommand that only runs once the Maybe is subscribed; a null result completes the Maybe
 * empty and a CoreError becomes a DbCoreException. One-to-one messages go either to a per-buddy
 * table named from an MD5 of the buddy id or, when that table does not exist, to one of 128 shared
 * tables picked by buddyId % 128, where the reverse2 column carries the buddy id and queries and
 * bulk updates filter on it. Group messages get one table per folder id. A few methods subscribe
 * themselves and report results through EventCenter events, notifyClients callbacks or a delayed
 * post to the main looper.
 */
package com.yy.mobile.plugin.im.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.yy.mobile.EventCenter;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.core.event.GroupMsgRcvModeEvent;
import com.yy.mobile.plugin.im.core.event.GroupOrFolderChangedEventArgs;
import com.yy.mobile.plugin.im.core.event.GroupMessageEvent;
import com.yy.mobile.plugin.im.core.event.Im1v1HistoryEvent;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.LooperHandler;
import com.yy.mobile.util.Md5Helper;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.optional.OptionalValue;
import com.garvato.core.CoreError;
import com.garvato.core.db.AbstractBaseDb;
import com.garvato.core.db.DbCommand;
import com.garvato.core.db.DbManager;
import com.garvato.core.db.DbResult;
import com.garvato.core.im.event.QueryUnreadCountOf1v1EventArgs;

import io.reactivex.annotations.NonNull;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * IImDbCore implementation built on inherited helpers (getDao, getTableDao, getDatabase,
 * runCommand, dbHelper, notifyClients); its mutable state is the two table-name caches and the two
 * drop flags, all read and written from inside commands and from calling threads alike.
 */
public final class ImDb extends AbstractBaseDb implements IImDbCore {
    private static final String TAG = "ImDb";

    public static final int INVALID_VALUE = -1;

    public static final int ZERO_VALUE = 0;

    public static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * Number of shared one-to-one tables; getNew1v1MsgTableName takes buddyId modulo this value,
     * so buddy 300 lands in suffix 44 and buddy 428 lands in the same table, which is why rows in
     * shared tables are tagged with reverse2.
     */
    private static final int TABLE_DIVIDE_COUNT = 128;

    /**
     * Table name used by buildSayHelloTableConfig when say-hello rows are written through a
     * table-specific DAO.
     */
    private static final String SAY_HELLO_TABLE_NAME = "im_say_hello_user_list";

    /**
     * ImFriendInfo rows for non-friends are kept apart from the friend table under this fixed
     * name, reached only through buildUnFriendTableConfig.
     */
    private static final String UN_FRIEND_TABLE_NAME = "im_un_friend_user_table_name";
    /**
     * 拆表的引用表
     */
    private static final String DIVIDE_REFERENCE_TABLE_NAME = "im_divide_table_refrence_table";

    /**
     * Prefix of the per-buddy one-to-one tables; getFriendTableName appends the MD5 text of the
     * buddy id to it.
     */
    private static final String TABLE_PREFIX_1V1_MSG = "im_1v1_msg_";

    /**
     * Prefix of the shared one-to-one tables; getNew1v1MsgTableName appends buddyId %
     * TABLE_DIVIDE_COUNT in decimal.
     */
    private static final String TABLE_PREFIX_1V1_NEW_MSG = "im_1v1_new_msg_";

    /**
     * Prefix of the per-folder group message tables; getGroupMsgTableName appends the MD5 text of
     * the folder id.
     */
    private static final String TABLE_PREFIX_GROUP_MSG = "im_group_msg_";

    /**
     * Buddy id to per-buddy table name, filled lazily by getFriendTableName so the MD5 is computed
     * once per buddy; entries are never removed here, and a cached name says nothing about whether
     * the table exists.
     */
    private Map<Long, String> tableNameCache1v1 = new HashMap<>();

    /**
     * Folder id to group table name, filled lazily by getGroupMsgTableName; the key is the folder
     * id alone, not the prefix.
     */
    private Map<Long, String> tableNameCacheGroup = new HashMap<>();

    /**
     * Stays true until handleFriendTableError has dropped the friend table once; after that, any
     * further friend-table error is rethrown instead of triggering another drop.
     */
    private boolean friendTableDropAllowed = true;

    /**
     * Same one-shot rule as friendTableDropAllowed, but for the un-friend table handled by
     * handleUnFriendTableError.
     */
    private boolean unFriendTableDropAllowed = true;

    /**
     * Handler bound to the main looper; save1v1MsgList uses it to run notifyLastestNotDelete1v1Msg
     * on the main thread after a short delay.
     */
    private LooperHandler mainHandler = new LooperHandler(Looper.getMainLooper());

    /**
     * Both drop flags start enabled, the same value as their initializers, so each new instance
     * may drop each friend table once.
     */
    public ImDb() {
        this.friendTableDropAllowed = true;
        this.unFriendTableDropAllowed = true;
    }

    /**
     * Turns a database step into a lazy Maybe: nothing runs until subscription, and each
     * subscription builds a fresh DbCommand, so subscribing twice runs the step twice. The step
     * writes its answer into result.value; a null success value completes the Maybe without an
     * item, a non-null one is emitted, and a CoreError is surfaced as IImDbCore.DbCoreException.
     * For example, a lookup that leaves result.value null gives subscribers only onComplete.
     */
    private <TResult> Maybe<TResult> executeDbCommand(final Consumer<DbResult<TResult>> task) {
        return Maybe.create(new MaybeOnSubscribe<TResult>() {
            @Override
            public void subscribe(@NonNull final MaybeEmitter<TResult> emitter) {
                // One command per subscription, capturing this emitter so the command's callbacks
                // can finish exactly this subscriber.
                DbCommand<TResult> command = new DbCommand<TResult>() {
                    @Override
                    public void execute() throws Exception {
                        // The result holder belongs to the command; the task fills result.value,
                        // which is then reported through onSuccess.
                        task.accept(result);
                    }

                    @Override
                    public void onSuccess(TResult value) {
                        if (value == null) {
                            emitter.onComplete(); // a query that finds nothing answers an empty Maybe
                        } else {
                            emitter.onSuccess(value);
                        }
                    }

                    @Override
                    public void onError(CoreError e) {
                        // Wrapping keeps the CoreError as the cause while giving subscribers an
                        // exception type declared by IImDbCore.
                        emitter.onError(new IImDbCore.DbCoreException(e));
                    }
                };
                // This call, made at subscribe time, is the only point where the command is handed
                // over for execution; the emitter is completed from the command's callbacks.
                runCommand(command);
            }
        });
    }

    /**
     * Reads every stored friend; on an SQLException the friend-table handler gets one chance to
     * drop the table, after which an empty list is returned, while a second failure after a
     * successful drop makes the handler throw and the Maybe errors.
     */
    @Override
    public Maybe<List<ImFriendInfo>> queryAllFriends() {
        return executeDbCommand(new Consumer<DbResult<List<ImFriendInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<ImFriendInfo>> result) throws Exception {
                Dao<ImFriendInfo, Long> dao = getDao(ImFriendInfo.class);
                try {
                    result.value = dao.queryForAll();
                } catch (SQLException e) {
                    handleFriendTableError(e);
                    // Reached only when handleFriendTableError did not throw, so callers see an
                    // empty list rather than an error the first time the table is unreadable.
                    result.value = new ArrayList<>();
                }
            }
        });
    }

    /**
     * Reads the un-friend table through a DAO for its own table config; unlike queryAllFriends it
     * catches every Exception, not only SQLException, before handing it to
     * handleUnFriendTableError.
     */
    @Override
    public Maybe<List<ImFriendInfo>> queryAllUnFriends() {
        return executeDbCommand(new Consumer<DbResult<List<ImFriendInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<ImFriendInfo>> result) throws Exception {
                DatabaseTableConfig<ImFriendInfo> unTableConfig = buildUnFriendTableConfig();
                Dao<ImFriendInfo, Long> dao = getTableDao(unTableConfig);

                try {
                    result.value = dao.queryForAll();
                } catch (Exception e) {
                    handleUnFriendTableError(e);
                    // Same fallback as the friend query: an empty list once the handler has
                    // returned normally.
                    result.value = new ArrayList<>();
                }
            }
        });
    }

    /**
     * Upserts each friend inside one ORMLite batch and emits the input list itself; null or empty
     * input returns Maybe.empty without touching the database.
     */
    @Override
    public Maybe<List<ImFriendInfo>> batchSaveFriends(final List<ImFriendInfo> friends) {
        if (friends == null || friends.size() <= 0) {
            return Maybe.empty();
        }

        return executeDbCommand(new Consumer<DbResult<List<ImFriendInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<ImFriendInfo>> result) throws Exception {
                // The result is set before any write, so the input list is emitted even when a
                // write failed and the handler swallowed the error.
                result.value = friends;
                final Dao<ImFriendInfo, Long> dao = getDao(ImFriendInfo.class);
                // callBatchTasks groups all createOrUpdate calls so they are committed together
                // instead of one at a time.
                dao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {

                        // The try wraps the whole loop, so the first failing friend ends the loop
                        // and the remaining entries are not written; the handler then either drops
                        // the table or rethrows.
                        try {
                            for (ImFriendInfo info : friends) {
                                dao.createOrUpdate(info);
                            }
                        } catch (Exception e) {
                            handleFriendTableError(e);
                        }
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Upserts non-friends into the separately named un-friend table, emitting the input list; null
     * or empty input yields Maybe.empty.
     */
    @Override
    public Maybe<List<ImFriendInfo>> batchSaveUnFriends(final List<ImFriendInfo> unFriends) {
        if (unFriends == null || unFriends.size() <= 0) {
            return Maybe.empty();
        }

        return executeDbCommand(new Consumer<DbResult<List<ImFriendInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<ImFriendInfo>> result) throws Exception {
                result.value = unFriends;
                DatabaseTableConfig<ImFriendInfo> unTableConfig = buildUnFriendTableConfig();
                // The un-friend table is not the class's default table, so it is created here
                // before its DAO is used for writing.
                DbManager.createTableIfAbsent(unTableConfig);
                final Dao<ImFriendInfo, Long> dao = getTableDao(unTableConfig);
                dao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {

                        // As in batchSaveFriends, a single failure stops the loop and hands the
                        // exception to the un-friend handler.
                        try {
                            for (ImFriendInfo info : unFriends) {
                                dao.createOrUpdate(info);
                            }
                        } catch (Exception e) {
                            handleUnFriendTableError(e);
                        }
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Upserts one friend and emits it; null input gives Maybe.empty, and a write error goes to
     * handleFriendTableError instead of failing the Maybe on its first occurrence.
     */
    @Override
    public Maybe<ImFriendInfo> saveFriend(final ImFriendInfo friend) {
        if (friend == null) {
            return Maybe.empty();
        }
        return executeDbCommand(new Consumer<DbResult<ImFriendInfo>>() {
            @Override
            public void accept(@NonNull DbResult<ImFriendInfo> result) throws Exception {
                result.value = friend;
                Dao<ImFriendInfo, Long> dao = getDao(ImFriendInfo.class);
                try {
                    dao.createOrUpdate(friend);
                } catch (Exception e) {
                    handleFriendTableError(e);
                }
            }
        });
    }

    /**
     * Recovers from a friend-table error by dropping the ImFriendInfo table once. The flag is
     * checked first: after one successful drop every later error is rethrown wrapped in
     * SQLException. Otherwise the table is dropped only for SQLiteException or SQLException
     * carrying a non-null message; other exceptions leave table and flag unchanged. Returns true
     * only when dropTable reported more than zero. Example: first SQLException, drop returns 1,
     * flag becomes false, result true; the next error throws.
     */
    private boolean handleFriendTableError(Exception e) throws SQLException {
        boolean dropSucceed = false;
        Logger.warn(TAG, "createOrUpdate friend table exception is first time: %s", friendTableDropAllowed, e);
        if (!friendTableDropAllowed) {
            throw new SQLException(e);
        }

        if (e instanceof SQLiteException || e instanceof SQLException) {
            if (e.getMessage() != null) {
                try {
                    // ignoreErrors is false, so a failing drop throws; the catch turns that into a
                    // logged failure and a false result.
                    int dropRet = TableUtils.dropTable(dbHelper.getDbHelper().getConnectionSource(), ImFriendInfo.class, false);
                    dropSucceed = dropRet > 0;
                } catch (Throwable dropErr) {
                    Logger.errorWithThrowable(TAG, "drop ImFriendInfo table error", dropErr);
                    dropSucceed = false;
                }

                // The flag flips only after a real drop, so a drop that failed or reported zero
                // can be attempted again on the next error.
                if (dropSucceed) {
                    friendTableDropAllowed = false;
                }
            }
        }

        return dropSucceed;
    }

    /**
     * Same one-shot drop logic as handleFriendTableError, but for the un-friend table and its own
     * flag; the drop goes through a DAO built from the un-friend config so only that named table
     * is removed.
     */
    private boolean handleUnFriendTableError(Exception e) throws SQLException {
        boolean dropSucceed = false;
        Logger.warn(TAG, "createOrUpdate friend table exception is first time: %s", unFriendTableDropAllowed, e);
        if (!unFriendTableDropAllowed) {
            throw new SQLException(e);
        }

        if (e instanceof SQLiteException || e instanceof SQLException) {
            if (e.getMessage() != null) {
                try {
                    // Dropping via the DAO uses the table name from buildUnFriendTableConfig
                    // rather than the class's default table.
                    int dropRet = TableUtils.dropTable(getTableDao(buildUnFriendTableConfig()), false);
                    dropSucceed = dropRet > 0;
                } catch (Throwable dropErr) {
                    Logger.errorWithThrowable(TAG, "drop im_un_friend_user_table_name table error", dropErr);
                    dropSucceed = false;
                }

                if (dropSucceed) {
                    unFriendTableDropAllowed = false;
                }
            }
        }

        return dropSucceed;
    }

    /**
     * Deletes one friend by primary key and emits the number of rows removed; a missing id gives
     * 0, which is non-null and so is emitted rather than completing empty.
     */
    @Override
    public Maybe<Integer> deleteFriendById(final long friendId) {
        //noinspection unchecked
        return executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull final DbResult<Integer> result) throws Exception {
                final Dao<ImFriendInfo, Long> dao = getDao(ImFriendInfo.class);
                result.value = dao.deleteById(friendId);
            }
        });
    }

    /**
     * Deletes friends by id list and emits the deleted row count; any exception is logged and
     * reported as 0, so this Maybe does not error on a failed delete. Null or empty ids give
     * Maybe.empty.
     */
    @Override
    public Maybe<Integer> batchDeleteFriends(final List<Long> ids, Object extra) {
        if (ids == null || ids.size() == 0) {
            return Maybe.empty();
        }

        //noinspection unchecked
        return executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull DbResult<Integer> result) throws Exception {
                try {

                    final Dao<ImFriendInfo, Long> dao = getDao(ImFriendInfo.class);
                    result.value = dao.deleteIds(ids);
                } catch (Exception e) {
                    result.value = 0;
                    Logger.errorWithThrowable(TAG, "delFriendList failed.", e);
                }
            }
        });
    }

    /**
     * Upserts one friend and emits it; unlike saveFriend there is no null check before the
     * command, and write errors go through handleFriendTableError.
     */
    @Override
    public Maybe<ImFriendInfo> saveFriendInfo(final ImFriendInfo friendInfo) {
        return executeDbCommand(new Consumer<DbResult<ImFriendInfo>>() {
            @Override
            public void accept(@NonNull DbResult<ImFriendInfo> result) throws Exception {
                final Dao<ImFriendInfo, Long> dao = getDao(ImFriendInfo.class);
                result.value = friendInfo;
                try {
                    dao.createOrUpdate(friendInfo);
                } catch (Exception e) {
                    handleFriendTableError(e);
                }
            }
        });
    }

    /**
     * Returns every stored group; the table is created first when absent so a fresh database
     * yields an empty list instead of an error.
     */
    @Override
    public Maybe<List<ImGroupInfo>> queryAllGroups() {
        return executeDbCommand(new Consumer<DbResult<List<ImGroupInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<ImGroupInfo>> result) throws Exception {
                TableUtils.createTableIfNotExists(dbHelper.getDbHelper().getConnectionSource(), ImGroupInfo.class);
                final Dao<ImGroupInfo, Long> dao = getDao(ImGroupInfo.class);
                result.value = dao.queryForAll();
            }
        });
    }

    /**
     * Upserts all groups in one batch and emits the input list; there is no error handling, so one
     * failing write fails the whole Maybe. Null or empty input gives Maybe.empty.
     */
    @Override
    public Maybe<List<ImGroupInfo>> batchSaveGroups(final List<ImGroupInfo> groups) {
        if (groups == null || groups.size() <= 0) {
            return Maybe.empty();
        }

        return executeDbCommand(new Consumer<DbResult<List<ImGroupInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<ImGroupInfo>> result) throws Exception {
                result.value = groups;
                final Dao<ImGroupInfo, Long> dao = getDao(ImGroupInfo.class);
                dao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        for (final ImGroupInfo info : groups) {
                            dao.createOrUpdate(info);
                        }
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Upserts one group and emits it; null input gives Maybe.empty.
     */
    @Override
    public Maybe<ImGroupInfo> saveGroup(final ImGroupInfo group) {
        if (group == null) {
            return Maybe.empty();
        }
        return executeDbCommand(new Consumer<DbResult<ImGroupInfo>>() {
            @Override
            public void accept(@NonNull DbResult<ImGroupInfo> result) throws Exception {
                result.value = group;
                final Dao<ImGroupInfo, Long> dao = getDao(ImGroupInfo.class);
                dao.createOrUpdate(group);
            }
        });
    }

    /**
     * Stores a message receive mode on one group row and emits an event describing the change; the
     * event is built before the update and is emitted whether or not any row matched.
     */
    @Override
    public Maybe<GroupMsgRcvModeEvent> updateGroupMsgRcvMode(final long groupId, final ImGroupInfo.GroupMsgRcvMode mode, final long folderId) {
        return executeDbCommand(new Consumer<DbResult<GroupMsgRcvModeEvent>>() {
            @Override
            public void accept(@NonNull DbResult<GroupMsgRcvModeEvent> result) throws Exception {
                result.value = new GroupMsgRcvModeEvent(groupId, mode, folderId);
                UpdateBuilder<ImGroupInfo, Long> updater = ImDb.this.<ImGroupInfo, Long>getDao(ImGroupInfo.class).updateBuilder();
                // A non-zero folderId selects the folder row, zero selects the group row: groupId
                // 10 with folderId 0 updates row 10, with folderId 55 updates row 55.
                updater.where().idEq(folderId == 0 ? groupId : folderId);
                updater.updateColumnValue("msgRcvMode", mode);
                updater.update();
            }
        });
    }

    /**
     * Upserts the group or folder row, then emits an ADD change event carrying the row's groupId
     * and folderId; a write failure errors the Maybe and no event is emitted.
     */
    @Override
    public Maybe<GroupOrFolderChangedEventArgs> addGroupFolder(final ImGroupInfo groupInfo) {
        return executeDbCommand(new Consumer<DbResult<GroupOrFolderChangedEventArgs>>() {
            @Override
            public void accept(@NonNull DbResult<GroupOrFolderChangedEventArgs> result) throws Exception {
                getDao(ImGroupInfo.class).createOrUpdate(groupInfo);
                result.value = new GroupOrFolderChangedEventArgs(groupInfo.groupId,
                        GroupOrFolderChangedEventArgs.ChangeType.ADD, groupInfo.folderId);
            }
        });
    }

    /**
     * Deletes by the same rule as updateGroupMsgRcvMode (folderId when non-zero, groupId
     * otherwise) and emits a REMOVE event, whether or not a row existed.
     */
    @Override
    public Maybe<GroupOrFolderChangedEventArgs> removeGroupFolder(final long groupId, final long folderId) {
        return executeDbCommand(new Consumer<DbResult<GroupOrFolderChangedEventArgs>>() {
            @Override
            public void accept(@NonNull DbResult<GroupOrFolderChangedEventArgs> result) throws Exception {
                result.value = new GroupOrFolderChangedEventArgs(groupId,
                        GroupOrFolderChangedEventArgs.ChangeType.REMOVE, folderId);
                Dao<ImGroupInfo, Long> dbInf = getDao(ImGroupInfo.class);
                if (folderId == 0) {
                    dbInf.deleteById(groupId);
                } else {
                    dbInf.deleteById(folderId);
                }
            }
        });
    }

    /**
     * Deletes groups by id list and emits the deleted row count; null or empty ids give
     * Maybe.empty.
     */
    @Override
    public Maybe<Integer> batchDeleteGroups(final List<Long> ids) {
        if (ids == null || ids.size() == 0) {
            return Maybe.empty();
        }

        return executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull DbResult<Integer> result) throws Exception {
                final Dao<ImGroupInfo, Long> dao = getDao(ImGroupInfo.class);
                result.value = dao.deleteIds(ids);
            }
        });
    }

    /**
     * Returns at most 100 conversation summaries, highest unReadCount first.
     */
    @Override
    public Maybe<List<MyMessageInfo>> queryAllMyMessages() {
        return executeDbCommand(new Consumer<DbResult<List<MyMessageInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<MyMessageInfo>> result) throws Exception {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "execute queryAllMyMessages");
                }
                Dao<MyMessageInfo, Long> dao = getDao(MyMessageInfo.class);
                result.value = dao.query(dao.queryBuilder().orderBy("unReadCount", false).limit(100L).prepare());
            }
        });
    }

    /**
     * Inserts or updates conversation summaries in one batch, choosing a natural key per message
     * type to find the existing row, and emits the input list. Null or empty input gives
     * Maybe.empty.
     */
    @Override
    public Maybe<List<MyMessageInfo>> batchSaveMyMessages(final List<MyMessageInfo> messages) {
        if (messages != null && messages.size() > 0) {
            return executeDbCommand(new Consumer<DbResult<List<MyMessageInfo>>>() {
                @Override
                public void accept(@NonNull DbResult<List<MyMessageInfo>> result) throws Exception {
                    final Dao<MyMessageInfo, Long> dao = getDao(MyMessageInfo.class);
                    int addCount = dao.callBatchTasks(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            if (!Logger.isLogLevelAboveDebug()) {
                                Logger.debug(TAG, "execute batchInsertOrUpdateMineMessage,list size=%d",
                                        messages.size());
                            }
                            int addCount = 0;
                            for (MyMessageInfo info : messages) {
                                MyMessageInfo existing;
                                // Friend, say-hello and stranger summaries are keyed by senderUid;
                                // group summaries by the senderGid and senderFid pair; system
                                // summaries by the fixed senderUid 1.
                                if (info.msgType == MessageType.FriendMsg || info.msgType == MessageType.SayHello
                                        || info.msgType == MessageType.Stranger) {
                                    existing = dao.queryForFirst(dao.queryBuilder()
                                            .where().eq("senderUid", info.senderUid).prepare());
                                } else if (info.msgType == MessageType.GroupMsg) {
                                    existing = dao.queryForFirst(dao.queryBuilder()
                                            .where().eq("senderGid", info.senderGid).and().eq("senderFid", info.senderFid)
                                            .prepare());
                                } else if (info.msgType == MessageType.SysMsg) {
                                    existing = dao.queryForFirst(dao.queryBuilder()
                                            .where().eq("senderUid", 1L).prepare());
                                } else {
                                    break;
                                }
                                // Copying the stored id makes update overwrite that row instead of
                                // leaving a second summary for the same key.
                                if (existing != null) {
                                    info.id = existing.id;
                                    addCount += dao.update(info);
                                } else {
                                    // A new system summary is stored under senderUid 1, the same
                                    // value the lookup above uses, so later system summaries
                                    // update this row.
                                    if (info.msgType == MessageType.SysMsg) {
                                        info.senderUid = 1L;
                                    }
                                    if (!Logger.isLogLevelAboveDebug()) {
                                        Logger.debug(TAG, "batchInsertOrUpdateMineMessage addUnReadCount=%d",
                                                info.unReadCount);
                                    }
                                    addCount += dao.create(info);
                                }
                            }
                            return addCount;
                        }
                    });
                    // Entries that matched an existing row now carry its id, so the emitted list
                    // can be used for later id-based calls.
                    result.value = messages;
                }
            });
        } else {
            return Maybe.empty();
        }
    }

    /**
     * Deletes one summary by id and emits the deleted row count, 0 when absent.
     */
    @Override
    public Maybe<Integer> deleteMyMessageById(final long id) {
        //noinspection unchecked
        return executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull final DbResult<Integer> result) throws Exception {
                Dao<MyMessageInfo, Long> dao = getDao(MyMessageInfo.class);
                result.value = dao.deleteById(id);
            }
        });
    }

    /**
     * Deletes every summary whose senderUid matches by first loading them and then deleting those
     * objects; the emitted value is the deleted row count.
     */
    @Override
    public Maybe<Integer> deleteMyMessagesBySenderUid(final long senderUid) {
        return executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull DbResult<Integer> result) throws Exception {
                Dao<MyMessageInfo, Long> dao = getDao(MyMessageInfo.class);
                final List<MyMessageInfo> datas = dao.queryForEq("senderUid", senderUid);
                // If the lookup returned null, result.value stays null and the Maybe completes
                // empty.
                if (datas != null) {
                    result.value = dao.delete(datas);
                }
            }
        });
    }

    /**
     * Deletes the given summary objects, matched by their ids, and emits the deleted row count;
     * null or empty input gives Maybe.empty.
     */
    @Override
    public Maybe<Integer> batchDeleteMyMessages(final List<MyMessageInfo> messages) {
        if (messages == null || messages.size() <= 0) {
            return Maybe.empty();
        }

        return executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull DbResult<Integer> result) throws Exception {
                final Dao<MyMessageInfo, Long> dao = getDao(MyMessageInfo.class);
                result.value = dao.delete(messages);
            }
        });
    }

    /**
     * Sets unReadCount to 0 and status to READED for one summary and emits the stored row with the
     * same changes applied in memory; an id that is not stored leaves result.value null, so the
     * Maybe completes empty.
     */
    @Override
    public Maybe<MyMessageInfo> clearMyMessageUnReadCount(final long id) {
        //noinspection unchecked
        return executeDbCommand(new Consumer<DbResult<MyMessageInfo>>() {
            @Override
            public void accept(@NonNull DbResult<MyMessageInfo> result) throws Exception {
                Dao<MyMessageInfo, Long> dao = getDao(MyMessageInfo.class);

                MyMessageInfo info = dao.queryForId(id);
                if (info != null) {
                    UpdateBuilder<MyMessageInfo, Long> updater = dao.updateBuilder();
                    updater.updateColumnValue("unReadCount", 0);
                    updater.updateColumnValue("status", MyMessageInfo.Status.READED);
                    updater.where().idEq(id);
                    // The prepared statement updates only the two columns on the matching id,
                    // leaving other columns as stored.
                    int updateCount = dao.update(updater.prepare());
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(TAG, "clearMineMessageUnReadCountById,delete id=%d,update ret=%d",
                                id, updateCount);
                    }
                    // The loaded object is adjusted to match the row just written, so the emitted
                    // value agrees with the database without a second read.
                    info.unReadCount = 0;
                    info.status = MyMessageInfo.Status.READED;
                    result.value = info;
                }
            }
        });
    }

    /**
     * Clears unread state for each listed summary in one batch and emits the same list objects;
     * null or empty input gives Maybe.empty.
     */
    @Override
    public Maybe<List<MyMessageInfo>> batchClearMyMessageUnReadCount(final List<MyMessageInfo> messages) {
        if (messages == null || messages.size() <= 0) {
            return Maybe.empty();
        }

        return executeDbCommand(new Consumer<DbResult<List<MyMessageInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<MyMessageInfo>> result) throws Exception {
                final Dao<MyMessageInfo, Long> dao = getDao(MyMessageInfo.class);
                dao.callBatchTasks(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        if (!Logger.isLogLevelAboveDebug()) {
                            Logger.debug(TAG, "execute batchClearMineMessageUnReadCountByList,list size=%d",
                                    messages.size());
                        }
                        for (MyMessageInfo msgInfo : messages) {
                            // Each entry is first looked up by id; entries with no stored row are
                            // skipped and keep their unReadCount and status.
                            MyMessageInfo info = dao.queryForId(msgInfo.id);
                            if (info != null) {
                                UpdateBuilder<MyMessageInfo, Long> updater = dao.updateBuilder();
                                updater.updateColumnValue("unReadCount", 0);
                                updater.updateColumnValue("status", MyMessageInfo.Status.READED);
                                updater.where().idEq(msgInfo.id);
                                int updateCount = dao.update(updater.prepare());
                                if (!Logger.isLogLevelAboveDebug()) {
                                    Logger.debug(TAG, "batchClearMineMessageUnReadCountByList,delete id=%d,update ret=%d"
                                            , msgInfo.id, updateCount);
                                }
                                // The caller's objects are changed, not the loaded copies, so the
                                // emitted list shows the cleared values for every entry that was
                                // found.
                                msgInfo.unReadCount = 0;
                                msgInfo.status = MyMessageInfo.Status.READED;
                            }
                        }
                        return 0;
                    }
                });
                result.value = messages;
            }
        });
    }

    /**
     * Returns the senderUid of every friend summary with unReadCount above 0, running the built
     * query as raw SQL so only that column comes back.
     */
    @Override
    public Maybe<List<Long>> queryUnreadFriendUids() {
        return executeDbCommand(new Consumer<DbResult<List<Long>>>() {
            @Override
            public void accept(@NonNull DbResult<List<Long>> result) throws Exception {
                Dao<MyMessageInfo, Long> dao = getDao(MyMessageInfo.class);
                QueryBuilder<MyMessageInfo, Long> queryBuilder = dao.queryBuilder();
                queryBuilder.selectColumns("senderUid");
                queryBuilder.where().gt("unReadCount", 0).and().eq("msgType", MessageType.FriendMsg);
                GenericRawResults<String[]> rawRet =
                        dao.queryRaw(queryBuilder.prepareStatementString());
                List<Long> unreadFriendsList = new ArrayList<>();
                for (String[] rs : rawRet) {
                    // Only senderUid is selected, so column 0 of each raw row is that id as text
                    // and is parsed back to a long.
                    unreadFriendsList.add(Long.parseLong(rs[0]));
                }
                // Closing the raw results releases the underlying cursor once all rows have been
                // read.
                rawRet.close();
                result.value = unreadFriendsList;
            }
        });
    }

    /**
     * Returns at most 100 system messages, newest sendTime first.
     */
    @Override
    public Maybe<List<SysMessageInfo>> queryAllSysMessages() {
        return executeDbCommand(new Consumer<DbResult<List<SysMessageInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<SysMessageInfo>> result) throws Exception {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "execute queryAllMyMessages");
                }
                Dao<SysMessageInfo, Long> dao = getDao(SysMessageInfo.class);
                result.value = dao.query(dao.queryBuilder()
                        .orderBy("sendTime", false)
                        .limit(100L).prepare());
            }
        });
    }

    /**
     * Inserts or updates system messages in one batch using a per-type natural key, and emits the
     * input list; null or empty input gives Maybe.empty.
     */
    @Override
    public Maybe<List<SysMessageInfo>> batchSaveSysMessages(final List<SysMessageInfo> messages) {
        if (messages != null && messages.size() > 0) {
            return executeDbCommand(new Consumer<DbResult<List<SysMessageInfo>>>() {
                @Override
                public void accept(@NonNull DbResult<List<SysMessageInfo>> result) throws Exception {
                    final Dao<SysMessageInfo, Long> dao = getDao(SysMessageInfo.class);
                    int addCount = dao.callBatchTasks(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            if (!Logger.isLogLevelAboveDebug()) {
                                Logger.debug(TAG, "execute batchInsertOrUpdateSysMessage,list size=%d",
                                        messages.size());
                            }
                            int addCount = 0;
                            for (SysMessageInfo info : messages) {
                                SysMessageInfo existing;
                                // AddFriend entries are keyed by senderUid, AddGroup by senderGid
                                // with senderFid, AddReceiveGroup by senderGid with senderUid.
                                if (info.msgType == MessageType.AddFriend) {
                                    existing = dao.queryForFirst(dao.queryBuilder()
                                            .where().eq("senderUid", info.senderUid).prepare());
                                } else if (info.msgType == MessageType.AddGroup) {
                                    existing = dao.queryForFirst(dao.queryBuilder()
                                            .where().eq("senderGid", info.senderGid).and().eq("senderFid", info.senderFid)
                                            .prepare());
                                } else if (info.msgType == MessageType.AddReceiveGroup) {
                                    existing = dao.queryForFirst(dao.queryBuilder()
                                            .where().eq("senderGid", info.senderGid).and().eq("senderUid", info.senderUid)
                                            .prepare());
                                } else {
                                    break;
                                }
                                if (existing != null) {
                                    // Taking the stored id makes update overwrite the matched row
                                    // rather than inserting another one.
                                    info.id = existing.id;
                                    addCount += dao.update(info);
                                } else {
                                    addCount += dao.create(info);
                                }
                            }
                            return addCount;
                        }
                    });
                    result.value = messages;
                }
            });
        } else {
            return Maybe.empty();
        }
    }

    /**
     * Deletes one system message by id and emits the deleted row count.
     */
    @Override
    public Maybe<Integer> deleteSysMessageById(final long id) {
        //noinspection unchecked
        return executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull final DbResult<Integer> result) throws Exception {
                Dao<SysMessageInfo, Long> dao = getDao(SysMessageInfo.class);
                result.value = dao.deleteById(id);
            }
        });
    }

    /**
     * Writes a new status on one system message and emits the number of rows changed, 0 when the
     * id is not stored.
     */
    @Override
    public Maybe<Integer> updateSysMessageStatus(final long id, final SysMessageInfo.SysMsgStatus status) {
        //noinspection unchecked
        return executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull DbResult<Integer> result) throws Exception {
                final Dao<SysMessageInfo, Long> dao = getDao(SysMessageInfo.class);
                UpdateBuilder<SysMessageInfo, Long> builder = dao.updateBuilder();
                builder.updateColumnValue("status", status).where().idEq(id);
                result.value = builder.update();
            }
        });
    }

    /**
     * Loads the sequence record with the given id wrapped in OptionalValue, so a missing record
     * still produces a value instead of leaving result.value null and completing empty.
     */
    @Override
    public Maybe<OptionalValue<MaxSeqInfo>> queryMaxSeq(final int id) {
        return executeDbCommand(new Consumer<DbResult<OptionalValue<MaxSeqInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<OptionalValue<MaxSeqInfo>> result) throws Exception {
                Logger.info(TAG, "queryMaxSeq id = " + id);
                result.value = OptionalValue.ofNullable(getDao(MaxSeqInfo.class).queryForId(id));
            }
        });

    }

    /**
     * Upserts the sequence record and emits it; a null record gives Maybe.empty with a warning.
     */
    @Override
    public Maybe<MaxSeqInfo> save1v1MsgMaxSeq(final MaxSeqInfo info) {
        if (info == null) {
            Logger.warn(TAG, "save1v1MsgMaxSeq info is NULL");
            return Maybe.empty();
        }

        return executeDbCommand(new Consumer<DbResult<MaxSeqInfo>>() {
            @Override
            public void accept(@NonNull DbResult<MaxSeqInfo> result) throws Exception {
                Logger.info(TAG, "save1v1MsgMaxSeq info = " + info.maxSeq1 + " " + info.maxSeq2);

                getDao(MaxSeqInfo.class).createOrUpdate(info);
                result.value = info;
            }
        });
    }

    /**
     * Counts one buddy's messages that have read_state 16, msg_status 48 and a send_uid other than
     * selfId, emits that count, and on success sends QueryUnreadCountOf1v1EventArgs. Either id at
     * or below 0 returns Maybe.empty, so no event is sent.
     */
    @Override
    public Maybe<Long> queryCountOfUnreadMsg(final long buddyId, final long selfId) {
        if (buddyId <= 0 || selfId <= 0) {
            Logger.warn(TAG, "queryCountOfUnreadMsg with invaild param buddyid = " + buddyId
                    + ", selfid = " + selfId);
            return Maybe.empty();
        }

        // The table name is resolved on the calling thread when the Maybe is built; the existence
        // check and table choice happen later, inside the command.
        final String friendMsgTableName = getFriendTableName(buddyId);
        return executeDbCommand(new Consumer<DbResult<Long>>() {
            @Override
            public void accept(@NonNull final DbResult<Long> result) throws Exception {
                DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, friendMsgTableName);

                if (!Logger.isLogLevelAboveVerbose()) {
                    Logger.verbose(TAG, "queryCountOfUnreadMsg create table with name = "
                            + tableConfig.getTableName());
                }

                // Creating the chosen table first means a buddy with no stored messages yields a
                // count of 0 instead of a query error.
                DbManager.createTableIfAbsent(buddyId, tableConfig);

                Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);
                Long count;
                // A match means the per-buddy table is in use, which holds only this buddy's rows,
                // so no reverse2 filter is needed.
                if (friendMsgTableName.equals(tableConfig.getTableName())) {
                    Where<Im1v1MsgInfo, Long> countWhere = dao.queryBuilder().where();
                    countWhere.eq("read_state", 16);
                    countWhere.and();
                    countWhere.ne("send_uid", selfId);
                    countWhere.and();
                    countWhere.eq("msg_status", 48);

                    count = countWhere.countOf();
                } else {
                    Where<Im1v1MsgInfo, Long> countWhere = dao.queryBuilder().where();
                    countWhere.eq("read_state", 16);
                    countWhere.and();
                    countWhere.ne("send_uid", selfId);
                    countWhere.and();
                    countWhere.eq("msg_status", 48);

                    countWhere.and();
                    // In a shared table rows of many buddies mix; reverse2 holds the buddy id as
                    // text, exactly as save1v1MsgList writes it.
                    countWhere.eq("reverse2", "" + buddyId);

                    count = countWhere.countOf();
                }
                result.value = count;
            }
        }).doOnSuccess(new Consumer<Long>() {
            // Runs only when a count was emitted; intValue narrows the long count, which is exact
            // for any count up to Integer.MAX_VALUE.
            @Override
            public void accept(@NonNull final Long count) {
                EventCenter.getInstance().sendEvent(new QueryUnreadCountOf1v1EventArgs(buddyId, count.intValue()));
            }
        });
    }

    /**
     * Single-message form of save1v1MsgList: a buddyId at or below 0 or a null message gives
     * Maybe.empty, otherwise the message is saved as a one-element list.
     */
    @Override
    public Maybe<Long> save1v1Msg(final long buddyId, final Im1v1MsgInfo info) {
        if (buddyId <= 0 || info == null) {
            Logger.warn(TAG, "save1v1Msg with invaild param buddyid = " + buddyId
                    + ", info = " + info);
            return Maybe.empty();
        }
        return save1v1MsgList(buddyId, Collections.singletonList(info));
    }

    /**
     * Writes one buddy's messages into the table chosen by get1v1MsgTableConfig, creating it and,
     * for a new shared table, its reference row first. Each message with a stored id is updated
     * column by column; others are inserted with reverse2 set to the buddy id. Emits buddyId, then
     * posts a notification of the latest message to the main thread. A buddyId at or below 0 or an
     * empty list returns Maybe.empty.
     */
    @Override
    public Maybe<Long> save1v1MsgList(final long buddyId, final List<Im1v1MsgInfo> infoList) {
        if (buddyId <= 0 || CollectionUtils.isEmpty(infoList)) {
            Logger.warn(TAG, "save1v1Msg with invaild param buddyid = " + buddyId
                    + ", infoList = " + infoList);
            return Maybe.empty();
        }

        final String friendMsgTableName = getFriendTableName(buddyId);
        return executeDbCommand(new Consumer<DbResult<Long>>() {
            @Override
            public void accept(@NonNull final DbResult<Long> result) throws Exception {
                final DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, friendMsgTableName);
                // This must run before createTableIfAbsent: the reference row is only written
                // while the shared table does not yet exist, so reversing the order would skip it.
                createDivideReferenceIfNeeded(buddyId, tableConfig, friendMsgTableName);

                if (!Logger.isLogLevelAboveVerbose()) {
                    Logger.verbose(TAG, "save1v1Msg create table with name = "
                            + tableConfig.getTableName() + ", infoList size = " + CollectionUtils.size(infoList));
                }

                DbManager.createTableIfAbsent(buddyId, tableConfig);
                final Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);
                dao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        for (Im1v1MsgInfo info : infoList) {
                            // A message counts as stored only when its extracted id is non-null
                            // and present; null ids fall through to insertion.
                            if (dao.extractId(info) != null && dao.idExists(dao.extractId(info))) {
                                UpdateBuilder<Im1v1MsgInfo, Long> updater = dao.updateBuilder();
                                // The update targets rows by local_seq_id and msg_status 48 rather
                                // than by the id just checked, and writes the listed columns from
                                // the incoming message.
                                updater.where().eq("local_seq_id", info.seqId)
                                        .and().eq("msg_status", 48);
                                updater.updateColumnValue("msgText", info.msgText);
                                updater.updateColumnValue("read_state", info.readType);
                                updater.updateColumnValue("send_state", info.sendType);
                                updater.updateColumnValue("nickName", info.nickName);
                                updater.updateColumnValue("sender_icon", info.senderIcon);
                                updater.updateColumnValue("msg_type", info.msgType);
                                updater.updateColumnValue("reverse1", info.reverse1);
                                // reverse2 is rewritten to the buddy id so a row in a shared table
                                // keeps matching this buddy's reverse2 filters.
                                updater.updateColumnValue("reverse2", "" + buddyId);
                                updater.updateColumnValue("reverse3", info.reverse3);
                                updater.updateColumnValue("send_uid", info.sendUid);
                                updater.updateColumnValue("msg_send_timestamp", info.timeStamp);
                                updater.updateColumnValue("isSend", info.isSend);
                                updater.updateColumnValue("clientGuid", info.clientGuid);
                                updater.updateColumnValue("seq_id", info.globSeqid);
                                updater.updateColumnValue("seq_id_ex", info.globSeqIdEx);
                                updater.updateColumnValue("mParam", info.mParam);
                                updater.updateColumnValue("msg_status", info.msgStatus);
                                updater.update();
                                continue;
                            }
                            // New rows are tagged with the buddy id before insertion; in a
                            // per-buddy table the tag is harmless, in a shared table it is what
                            // later queries filter on.
                            info.reverse2 = "" + buddyId;
                            dao.create(info);
                        }

                        return null;
                    }
                });

                // Emitting the buddy id rather than a count lets doOnSuccess know whose
                // conversation changed.
                result.value = buddyId;
            }
        }).doOnSuccess(new Consumer<Long>() {
            // The notification is posted to the main looper 100 ms after the save succeeds; each
            // successful save posts its own notification.
            @Override
            public void accept(@NonNull Long id) {
                // 延迟到主线程通知最新消息
                ImDb.this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyLastestNotDelete1v1Msg(buddyId);
                    }
                }, 100);
            }
        });
    }

    /**
     * Records which buddy first caused a shared one-to-one table to be created. It acts only when
     * the chosen config is a shared table (its name differs from the per-buddy name) and that
     * table does not exist yet; it then creates the reference table if needed and upserts a row
     * pairing uid with the shared table name. SQLException is logged and swallowed, so the
     * caller's save continues.
     */
    public void createDivideReferenceIfNeeded(long uid, final DatabaseTableConfig<Im1v1MsgInfo> tableConfig, String nTableName) {
        if (!nTableName.equals(tableConfig.getTableName()) && !isTableExist(tableConfig.getTableName())) {
            try {
                DatabaseTableConfig<ImDivideTableReferenceInfo> config = buildDivideReferenceTableConfig();
                Dao<ImDivideTableReferenceInfo, Long> dao = getTableDao(config);
                ImDivideTableReferenceInfo info = new ImDivideTableReferenceInfo();
                info.setUid(uid);
                info.setDivide_table_name(tableConfig.getTableName());
                // The reference table is ensured before writing so the first reference row does
                // not fail on a missing table.
                DbManager.createTableIfAbsent(uid, config);
                dao.createOrUpdate(info);
            } catch (SQLException e) {
                Logger.warn(this, "[kw] createDivideRefrenceTable error == " + e);
            }
        }
    }


    /**
     * Loads the newest non-deleted message for the buddy, tells IImDbClient listeners (passing
     * null when there is none), sends the latest-message callback and history event when a message
     * exists, and finally starts a fresh unread count, whose success sends the unread-count event.
     * Load errors are only logged.
     */
    @Override
    public void notifyLastestNotDelete1v1Msg(final long buddyId) {
        queryLastNotDelete1v1Msg(buddyId).subscribe(new Consumer<OptionalValue<Im1v1MsgInfo>>() {
            @Override
            public void accept(@NonNull final OptionalValue<Im1v1MsgInfo> optional) {
                if (!Logger.isLogLevelAboveVerbose()) {
                    Logger.verbose(TAG, "queryLastNotDelete1v1Msg success notify. buddyId = " + buddyId);
                }
                // Clients are told even when the conversation has no live message, so they can
                // clear what they show.
                notifyClients(IImDbClient.class, "onQueryLastestNotDelete1v1Msg", true, buddyId,
                        optional.orElse(null));

                if (optional.isPresent()) {
                    notifyLastestMsg(buddyId, optional.get());
                }
                // The login uid is read when this callback runs; a uid at or below 0 makes
                // queryCountOfUnreadMsg return Maybe.empty, so no unread-count event follows.
                queryCountOfUnreadMsg(buddyId, LoginUtil.getUid()).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable e) {
                        Logger.error(TAG, "queryCountOf1v1UnreadMsg failed.", e);
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) {
                Logger.error(TAG, "queryLastNotDelete1v1Msg failed. buddyId = " + buddyId);
            }
        });

    }

    /**
     * Announces one message both to IImDbClient listeners and, wrapped as a one-element list,
     * through an Im1v1HistoryEvent on EventCenter.
     */
    private void notifyLastestMsg(long buddyId, Im1v1MsgInfo info) {
        List<Im1v1MsgInfo> list = Collections.singletonList(info);
        notifyClients(IImDbClient.class, "onLastestMsg", buddyId, info);
        EventCenter.getInstance().sendEvent(new Im1v1HistoryEvent(buddyId, list));
    }

    /**
     * Picks the per-buddy table if it currently exists in sqlite_master, otherwise the shared
     * table for this buddy; the check is repeated on every call, so once a per-buddy table exists
     * it is always preferred.
     */
    private DatabaseTableConfig<Im1v1MsgInfo> get1v1MsgTableConfig(final long buddyId, final String friendMsgTableName) {
        boolean tableExist = isTableExist(friendMsgTableName);
        return tableExist ?
                build1v1TableConfig(buddyId, friendMsgTableName) :
                buildNew1v1TableConfig(buddyId);
    }

    /**
     * Maps a buddy id to its per-buddy table name, prefix plus MD5 of the decimal id, caching the
     * name so the hash is computed once per buddy.
     */
    private String getFriendTableName(final long buddyId) {
        String tableName;
        if (tableNameCache1v1.containsKey(buddyId)) {
            tableName = tableNameCache1v1.get(buddyId);
        } else {
            String dbNameSuffix = Md5Helper.md5(String.valueOf(buddyId));
            tableName = TABLE_PREFIX_1V1_MSG + dbNameSuffix;
            tableNameCache1v1.put(buddyId, tableName);
        }
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "[getFriendTableName] tableName=" + tableName + ", buddyId=" + buddyId);
        }
        return tableName;
    }

    /**
     * Chooses the shared table by remainder: buddy 300 gives 300 % 128 = 44, so
     * "im_1v1_new_msg_44". Java keeps the sign of a negative id, so -5 would give suffix -5.
     */
    private String getNew1v1MsgTableName(long buddyId) {
        long dbNameSuffix = (buddyId % TABLE_DIVIDE_COUNT);
        return TABLE_PREFIX_1V1_NEW_MSG + String.valueOf(dbNameSuffix);
    }

    /**
     * Binds Im1v1MsgInfo to an explicit table name so one entity class can be read from many
     * physical tables.
     */
    private DatabaseTableConfig<Im1v1MsgInfo> build1v1TableConfig(long uid, String tableName) {
        DatabaseTableConfig<Im1v1MsgInfo> tableConfig = new DatabaseTableConfig<>();
        tableConfig.setTableName(tableName);
        tableConfig.setDataClass(Im1v1MsgInfo.class);
        return tableConfig;
    }

    /**
     * Same binding as build1v1TableConfig but for the shared table derived from the buddy id.
     */
    private DatabaseTableConfig<Im1v1MsgInfo> buildNew1v1TableConfig(long buddyId) {
        DatabaseTableConfig<Im1v1MsgInfo> tableConfig = new DatabaseTableConfig<>();
        tableConfig.setTableName(getNew1v1MsgTableName(buddyId));
        tableConfig.setDataClass(Im1v1MsgInfo.class);
        return tableConfig;
    }

    /**
     * 传入表名 判断一个表在数据库中是否存在
     *
     * @param nTableName 表名
     */
    public boolean isTableExist(String nTableName) {
        boolean result = false;
        if (nTableName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // sqlite_master lists every table of the database, so a count above 0 for this name
            // means the table exists.
            String sql = "select count(*) as c from sqlite_master  where type ='table' and name = ? ";
            // The name is trimmed before the lookup, so surrounding spaces do not cause a miss.
            cursor = getDatabase().rawQuery(sql, new String[]{nTableName.trim()});
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.warn(this, "[kw] tabbleIsExist error ==" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Binds ImSayHelloUserInfo to the fixed say-hello table name for use with getTableDao and
     * createTableIfAbsent.
     */
    private DatabaseTableConfig<ImSayHelloUserInfo> buildSayHelloTableConfig() {
        DatabaseTableConfig<ImSayHelloUserInfo> tableConfig = new DatabaseTableConfig<>();
        tableConfig.setTableName(SAY_HELLO_TABLE_NAME);
        tableConfig.setDataClass(ImSayHelloUserInfo.class);
        return tableConfig;
    }

    /**
     * Binds ImDivideTableReferenceInfo to the reference table used by
     * createDivideReferenceIfNeeded.
     */
    private DatabaseTableConfig<ImDivideTableReferenceInfo> buildDivideReferenceTableConfig() {
        DatabaseTableConfig<ImDivideTableReferenceInfo> tableConfig = new DatabaseTableConfig<>();
        tableConfig.setTableName(DIVIDE_REFERENCE_TABLE_NAME);
        tableConfig.setDataClass(ImDivideTableReferenceInfo.class);
        return tableConfig;
    }

    /**
     * Binds ImFriendInfo to the un-friend table, letting the same entity be stored in a second
     * table.
     */
    private DatabaseTableConfig<ImFriendInfo> buildUnFriendTableConfig() {
        DatabaseTableConfig<ImFriendInfo> tableConfig = new DatabaseTableConfig<>();
        tableConfig.setTableName(UN_FRIEND_TABLE_NAME);
        tableConfig.setDataClass(ImFriendInfo.class);
        return tableConfig;
    }


    /**
     * Returns the oldest message with read_state 16 and msg_status 48 for the buddy, wrapped in
     * OptionalValue so no match still emits a value; a buddyId at or below 0 gives Maybe.empty.
     */
    @Override
    public Maybe<OptionalValue<Im1v1MsgInfo>> query1v1FirstUnreadMsg(final long buddyId) {
        if (buddyId <= 0) {
            Logger.warn(TAG, "query1v1FirstUnreadMsg with invalid param buddy id: " + buddyId);
            return Maybe.empty();
        }

        final String friendMsgTableName = getFriendTableName(buddyId);
        return executeDbCommand(new Consumer<DbResult<OptionalValue<Im1v1MsgInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<OptionalValue<Im1v1MsgInfo>> result) throws Exception {
                DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, friendMsgTableName);
                Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);

                Im1v1MsgInfo info;
                // Shared tables need the reverse2 filter so the oldest unread message of a
                // different buddy is not returned.
                if (friendMsgTableName.equals(tableConfig.getTableName())) {
                    info = dao.queryForFirst(
                            dao.queryBuilder()
                                    .orderBy("msg_send_timestamp", true)
                                    .where().eq("read_state", 16)
                                    .and().eq("msg_status", 48)
                                    .prepare());
                } else {
                    info = dao.queryForFirst(
                            dao.queryBuilder()
                                    .orderBy("msg_send_timestamp", true)
                                    .where().eq("read_state", 16)
                                    .and().eq("msg_status", 48)
                                    .and().eq("reverse2", "" + buddyId)
                                    .prepare());
                }

                result.value = OptionalValue.ofNullable(info);
            }
        });

    }

    /**
     * Finds the buddy's message by local_seq_id; no match leaves result.value null, so the Maybe
     * completes empty, as it does for a buddyId at or below 0.
     */
    @Override
    public Maybe<Im1v1MsgInfo> query1v1MsgBySeq(final long buddyId, final long seqId, final String type) {
        if (buddyId <= 0) {
            return Maybe.empty();
        }
        final String friendMsgTableName = getFriendTableName(buddyId);
        return executeDbCommand(new Consumer<DbResult<Im1v1MsgInfo>>() {
            @Override
            public void accept(@NonNull DbResult<Im1v1MsgInfo> result) throws Exception {

                DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, friendMsgTableName);
                Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);
                if (friendMsgTableName.equals(tableConfig.getTableName())) {
                    result.value = dao.queryForFirst(dao
                            .queryBuilder().where().eq("local_seq_id", seqId).prepare());
                } else {
                    result.value = dao.queryForFirst(dao
                            .queryBuilder().where().eq("local_seq_id", seqId).and().eq("reverse2", "" + buddyId).prepare());
                }
            }
        });
    }

    /**
     * Pages through one buddy's messages with msg_status 48, returned oldest first. A
     * lastTimeStamp at or below 0 loads the newest pageSize rows; otherwise rows with
     * msg_send_timestamp at or below lastTimeStamp and local_seq_id other than seqId. Example:
     * pageSize 20, lastTimeStamp 1000, seqId 7 gives up to 20 rows stamped 1000 or earlier,
     * excluding the anchor 7.
     */
    @Override
    public Maybe<List<Im1v1MsgInfo>> query1v1MsgByIndex(final long buddyId, final long lastTimeStamp,
                                  final long seqId, final long pageSize) {
        if (buddyId <= 0) {
            return Maybe.empty();
        }

        final String friendMsgTableName = getFriendTableName(buddyId);
        return executeDbCommand(new Consumer<DbResult<List<Im1v1MsgInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<Im1v1MsgInfo>> result) throws Exception {
                DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, friendMsgTableName);
                // This second existence check asks the same question as get1v1MsgTableConfig, so
                // the two agree unless the per-buddy table is created between them.
                boolean isTableExit = isTableExist(friendMsgTableName);
                Logger.info(TAG, "query1v1MsgByIndex-cmd-tableName =" + friendMsgTableName + ",isFriendTableExist =" + isTableExit + ",buddyId=" + buddyId + ",dao tableName=" + tableConfig.getTableName());
                Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);
                List<Im1v1MsgInfo> listBuffer = new LinkedList<Im1v1MsgInfo>();

                // The first page orders by timestamp and then seq_id, both descending, so messages
                // sharing a timestamp come out in a stable order.
                if (lastTimeStamp <= 0) {
                    if (!isTableExit) {
                        //旧表不存在，查拆分后的新表
                        listBuffer.addAll(dao.query(dao.queryBuilder()
                                .orderBy("msg_send_timestamp", false)
                                .orderBy("seq_id", false)
                                .limit(pageSize).where().eq("msg_status", 48)
                                .and().eq("reverse2", "" + buddyId)
                                .prepare()));
                    } else {
                        //旧表存在
                        listBuffer.addAll(dao.query(dao.queryBuilder()
                                .orderBy("msg_send_timestamp", false)
                                .orderBy("seq_id", false)
                                .limit(pageSize).where().eq("msg_status", 48).prepare()));
                    }

                } else {

                    // le keeps other messages sharing the anchor's timestamp, and ne on
                    // local_seq_id drops the anchor itself so it is not repeated on the next page.
                    if (!isTableExit) {
                        listBuffer.addAll(dao.queryBuilder().limit(pageSize)
                                .orderBy("msg_send_timestamp", false)
                                .where().ne("local_seq_id", seqId)
                                .and().le("msg_send_timestamp", lastTimeStamp)
                                .and().eq("msg_status", 48)
                                .and().eq("reverse2", "" + buddyId).query());
                    } else {
                        listBuffer.addAll(dao.queryBuilder().limit(pageSize)
                                .orderBy("msg_send_timestamp", false)
                                .where().ne("local_seq_id", seqId)
                                .and().le("msg_send_timestamp", lastTimeStamp)
                                .and().eq("msg_status", 48)
                                .query());
                    }
                }
                if (listBuffer != null) {
                    Logger.info(TAG, "query1v1MsgByIndex data size:" + listBuffer.size());
                }
                // Queries fetch newest first to apply the limit; reversing gives the caller
                // chronological order.
                Collections.reverse(listBuffer);
                result.value = listBuffer;
            }
        });

    }

    /**
     * After a send succeeds, writes the global seq_id and seq_id_ex and send_state 33 onto the
     * logged-in user's message with the given local seq id, emitting the number of rows changed; a
     * buddyId at or below 0 gives Maybe.empty.
     */
    @Override
    public Maybe<Integer> updateSentMsg(final long buddyId, final long seqId, final long globSeqid, final long glodSeqidEx) {
        if (buddyId <= 0) {
            Logger.warn(TAG, "updateSentMsg with invaild param buddyid = " + buddyId);
            return Maybe.empty();
        } else {
            // The table and DAO are resolved when the Maybe is built, so the choice between
            // per-buddy and shared table is fixed at call time, not at subscription.
            final String table1v1MsgName = getFriendTableName(buddyId);
            final DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, table1v1MsgName);
            final Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);
            // 更新消息的发送状态
            return executeDbCommand(new Consumer<DbResult<Integer>>() {
                @Override
                public void accept(@NonNull DbResult<Integer> result) throws Exception {
                    UpdateBuilder<Im1v1MsgInfo, Long> updater = dao.updateBuilder();
                    Logger.info(TAG, "updateSentMsg-cmd-tableName = buddyId=" + buddyId + ",dao tableName=" + tableConfig.getTableName());
                    if (table1v1MsgName.equals(tableConfig.getTableName())) {
                        // Matching send_uid to the current login uid restricts the update to
                        // messages this user sent.
                        updater.where().eq("send_uid", LoginUtil.getUid())
                                .and().eq("local_seq_id", seqId);
                        updater.updateColumnValue("seq_id", globSeqid);
                        updater.updateColumnValue("seq_id_ex", glodSeqidEx);
                        updater.updateColumnValue("send_state", 33);
                        result.value = updater.update();
                    } else {
                        updater.where().eq("send_uid", LoginUtil.getUid())
                                .and().eq("local_seq_id", seqId)
                                .and().eq("reverse2", "" + buddyId);
                        updater.updateColumnValue("seq_id", globSeqid);
                        updater.updateColumnValue("seq_id_ex", glodSeqidEx);
                        updater.updateColumnValue("send_state", 33);
                        result.value = updater.update();
                    }
                }
            });
        }
    }

    /**
     * Sets send_state on the logged-in user's message with the given local seq id and emits
     * buddyId rather than the number of rows changed; a buddyId at or below 0 gives Maybe.empty.
     */
    @Override
    public Maybe<Long> updateSentMsgState(final long buddyId, final long seqId, final int sendState) {
        if (buddyId <= 0) {
            Logger.warn(TAG, "updateSentMsg with invaild param buddyid = " + buddyId);
            return Maybe.empty();
        } else {
            final String table1v1MsgName = getFriendTableName(buddyId);
            final DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, table1v1MsgName);
            final Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);
            // 更新消息的发送状态
            return executeDbCommand(new Consumer<DbResult<Long>>() {
                @Override
                public void accept(@NonNull DbResult<Long> result) throws Exception {
                    UpdateBuilder<Im1v1MsgInfo, Long> updater = dao.updateBuilder();
                    if (table1v1MsgName.equals(tableConfig.getTableName())) {
                        updater.where().eq("send_uid", LoginUtil.getUid())
                                .and().eq("local_seq_id", seqId);
                        updater.updateColumnValue("send_state", sendState);
                        updater.update();
                    } else {
                        updater.where().eq("send_uid", LoginUtil.getUid())
                                .and().eq("local_seq_id", seqId)
                                .and().eq("reverse2", "" + buddyId);
                        updater.updateColumnValue("send_state", sendState);
                        updater.update();
                    }
                    result.value = buddyId;
                }
            });
        }
    }

    /**
     * Moves every read_state 16 row of the buddy to 17, then runs the unread count for the current
     * login uid and emits the last value produced. concatWith runs the count only after the update
     * completes, and lastElement keeps the count when it is emitted; if the count query is empty
     * (for example a login uid of 0), buddyId is emitted instead.
     */
    @Override
    public Maybe<Long> updateAllMsgRead(final long buddyId) {
        if (buddyId <= 0) {
            Logger.warn(TAG, "updateAllMsgRead with invaild param buddyid = " + buddyId);
            return Maybe.empty();
        }
        final String table1v1MsgName = getFriendTableName(buddyId);
        final DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, table1v1MsgName);
        final Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);

        // queryCountOfUnreadMsg and LoginUtil.getUid() in the chain are evaluated now, when this
        // Maybe is built; only the counting itself waits for the update to finish.
        return executeDbCommand(new Consumer<DbResult<Long>>() {
            @Override
            public void accept(@NonNull final DbResult<Long> result) throws Exception {
                UpdateBuilder<Im1v1MsgInfo, Long> updater = dao.updateBuilder();
                if (table1v1MsgName.equals(tableConfig.getTableName())) {
                    updater.where().eq("read_state", 16);
                    updater.updateColumnValue("read_state", 17);
                    updater.update();
                } else {
                    updater.where().eq("read_state", 16)
                            .and().eq("reverse2", "" + buddyId);
                    updater.updateColumnValue("read_state", 17);
                    updater.update();
                }
                result.value = buddyId;
            }
        }).concatWith(queryCountOfUnreadMsg(buddyId, LoginUtil.getUid())).lastElement();
    }

    /**
     * Marks received messages up to a server sequence position as read: rows with read_state 16
     * (and reverse2 equal to the buddy in a shared table) whose seq_id and seq_id_ex compare at or
     * below globSeqid and globSeqidEx are set to 17, and the number of rows changed is emitted. A
     * buddyId at or below 0 gives Maybe.empty.
     */
    @Override
    public Maybe<Integer> update1v1MsgRead(final long buddyId, final long globSeqid, final long globSeqidEx) {
        if (buddyId <= 0) {
            Logger.warn(TAG, "update1v1MsgRead with invaild param buddyid = " + buddyId);
            return Maybe.empty();
        }

        final String friendMsgTableName = getFriendTableName(buddyId);
        return executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull DbResult<Integer> result) throws Exception {
                DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, friendMsgTableName);
                Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);
                boolean isFriendTableExist;
                if (isTableExist(friendMsgTableName)) {
                    isFriendTableExist = true;
                } else {
                    // When no per-buddy table exists the shared table is created first, so the
                    // update does not fail on a missing table.
                    DbManager.createTableIfAbsent(buddyId, tableConfig);
                    isFriendTableExist = false;
                }

                UpdateBuilder<Im1v1MsgInfo, Long> updater = dao.updateBuilder();
                if (isFriendTableExist) {
                    Where<Im1v1MsgInfo, Long> ver60_2 = updater.where();
                    ver60_2.eq("read_state", 16);
                    ver60_2.and();
                    ver60_2.ne("read_state", 18);
                    ver60_2.and();
                    ver60_2.or(ver60_2.and(ver60_2.eq("seq_id", globSeqid),
                            ver60_2.le("seq_id_ex", globSeqidEx)), ver60_2.lt("seq_id", globSeqid));
                    updater.updateColumnValue("read_state", 17);
                } else {
                    Where<Im1v1MsgInfo, Long> ver60 = updater.where();
                    ver60.eq("read_state", 16);
                    ver60.and();
                    ver60.eq("reverse2", "" + buddyId);
                    ver60.and();
                    ver60.ne("read_state", 18);
                    ver60.and();
                    ver60.or(ver60.and(ver60.eq("seq_id", globSeqid),
                            ver60.le("seq_id_ex", globSeqidEx)), ver60.lt("seq_id", globSeqid));
                    updater.updateColumnValue("read_state", 17);
                }
                result.value = updater.update();
            }
        });
    }

    /**
     * Soft-deletes a whole conversation by setting msg_status 49 on all its rows, which removes
     * them from every query here that filters on msg_status 48; emits the table config that was
     * used.
     */
    @Override
    public Maybe<DatabaseTableConfig<Im1v1MsgInfo>> markAll1v1MsgDeleted(final long buddyId) {
        final String tableName = getFriendTableName(buddyId);
        return executeDbCommand(new Consumer<DbResult<DatabaseTableConfig<Im1v1MsgInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<DatabaseTableConfig<Im1v1MsgInfo>> result) throws Exception {
                final DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, tableName);
                result.value = tableConfig;
                Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);
                // In the per-buddy table every row belongs to the buddy, so the update has no
                // WHERE; in a shared table reverse2 limits it to this buddy.
                if (tableName.equals(tableConfig.getTableName())) {
                    UpdateBuilder<Im1v1MsgInfo, Long> updater = dao.updateBuilder();
                    updater.updateColumnValue("msg_status", 49);
                    updater.update();
                } else {
                    UpdateBuilder<Im1v1MsgInfo, Long> updater = dao.updateBuilder();
                    updater.where().eq("reverse2", "" + buddyId);
                    updater.updateColumnValue("msg_status", 49);
                    updater.update();
                }
            }
        });
    }

    /**
     * Soft-deletes the conversations of several buddies, one per summary's senderUid, by setting
     * msg_status 49 in each buddy's table, and emits the input list; null or empty input gives
     * Maybe.empty.
     */
    @Override
    public Maybe<List<MyMessageInfo>> batchDelete1v1AllMsg(final List<MyMessageInfo> rfList) {
        if (rfList != null && rfList.size() > 0) {
            // Table names are computed on the calling thread into a list aligned by index with
            // rfList, so entry i is read with the name at position i.
            final List<String> tableNameList = new ArrayList<>();
            for (MyMessageInfo mMsg : rfList) {
                tableNameList.add(getFriendTableName(mMsg.senderUid));
            }

            return executeDbCommand(new Consumer<DbResult<List<MyMessageInfo>>>() {
                @Override
                public void accept(@NonNull DbResult<List<MyMessageInfo>> result) throws Exception {
                    // This DAO only opens the batch; each entry uses a DAO for its own table,
                    // declared in the loop under the same name.
                    final Dao<Im1v1MsgInfo, Long> dao = getDao(Im1v1MsgInfo.class);
                    dao.callBatchTasks(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            if (!Logger.isLogLevelAboveDebug()) {
                                Logger.debug(TAG, "execute batchDelete1v1AllMsgByList,list size=%d",
                                        rfList.size());
                            }
                            for (int i = 0; i < rfList.size(); i++) {
                                MyMessageInfo mMsg = rfList.get(i);
                                String friendMsgTableName = tableNameList.get(i);

                                final long uid = mMsg.senderUid;

                                DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(uid, friendMsgTableName);
                                Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);
                                if (friendMsgTableName.equals(tableConfig.getTableName())) {
                                    UpdateBuilder<Im1v1MsgInfo, Long> updater = dao.updateBuilder();
                                    updater.updateColumnValue("msg_status", 49);
                                    updater.update();
                                } else {
                                    UpdateBuilder<Im1v1MsgInfo, Long> updater = dao.updateBuilder();
                                    updater.updateColumnValue("msg_status", 49);
                                    updater.where().eq("reverse2", uid);
                                    updater.update();
                                }
                            }
                            return 0;
                        }
                    });
                    result.value = rfList;
                }
            });
        } else {
            return Maybe.empty();
        }
    }

    /**
     * Soft-deletes one message by writing the whole object back with msgStatus 49. The status is
     * set on the caller's object and the DAO is chosen when this method is called, before any
     * subscription.
     */
    @Override
    public Maybe<Im1v1MsgInfo> delete1v1Msg(final long buddyId, final Im1v1MsgInfo info) {
        String tableName = getFriendTableName(buddyId);
        final Dao<Im1v1MsgInfo, Long> dao = getTableDao(get1v1MsgTableConfig(buddyId, tableName));
        info.msgStatus = 49;
        return executeDbCommand(new Consumer<DbResult<Im1v1MsgInfo>>() {
            @Override
            public void accept(@NonNull DbResult<Im1v1MsgInfo> result) throws Exception {
                dao.createOrUpdate(info);
                result.value = info;
            }
        });
    }

    /**
     * Returns the buddy's newest message with msg_status 48, wrapped in OptionalValue so an empty
     * conversation still emits a value, which notifyLastestNotDelete1v1Msg depends on.
     */
    @Override
    public Maybe<OptionalValue<Im1v1MsgInfo>> queryLastNotDelete1v1Msg(final long buddyId) {
        final String friendMsgTableName = getFriendTableName(buddyId);
        return executeDbCommand(new Consumer<DbResult<OptionalValue<Im1v1MsgInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<OptionalValue<Im1v1MsgInfo>> result) throws Exception {

                DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, friendMsgTableName);
                Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);

                Im1v1MsgInfo info;
                if (friendMsgTableName.equals(tableConfig.getTableName())) {
                    info = dao.queryForFirst(
                            dao.queryBuilder()
                                    .orderBy("msg_send_timestamp", false)
                                    .where().eq("msg_status", 48).prepare());
                } else {
                    info = dao.queryForFirst(
                            dao.queryBuilder()
                                    .orderBy("msg_send_timestamp", false)
                                    .where().eq("msg_status", 48).and().eq("reverse2", "" + buddyId)
                                    .prepare());
                }
                result.value = OptionalValue.ofNullable(info);
            }
        });
    }

    /**
     * Returns every message of the buddy with read_state 16. The table is created when this method
     * is called; if creation or DAO lookup throws, the error is logged and Maybe.empty is returned
     * instead of an erroring Maybe.
     */
    @Override
    public Maybe<List<Im1v1MsgInfo>> query1v1UnreadMsg(final long buddyId) {
        if (buddyId <= 0) {
            return Maybe.empty();
        }

        final String tableName = getFriendTableName(buddyId);
        final DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, tableName);

        if (!Logger.isLogLevelAboveVerbose()) {
            Logger.verbose(TAG, "save1v1Msg create table with name = "
                    + tableConfig.getTableName());
        }

        try {
            DbManager.createTableIfAbsent(buddyId, tableConfig);
            final Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);
            return executeDbCommand(new Consumer<DbResult<List<Im1v1MsgInfo>>>() {
                @Override
                public void accept(@NonNull DbResult<List<Im1v1MsgInfo>> result) throws Exception {
                    if (tableName.equals(tableConfig.getTableName())) {
                        result.value = dao.query(dao.queryBuilder().where()
                                .eq("read_state", 16)
                                .prepare());
                    } else {
                        result.value = dao.query(dao.queryBuilder().where()
                                .eq("read_state", 16)
                                .and().eq("reverse2", "" + buddyId)
                                .prepare());
                    }
                }
            });
        } catch (Exception e) {
            Logger.warn(TAG, "query1v1UnreadMsg with invaild param buddyid = " + buddyId + ", e = " + e);
        }
        // Reached only when the try block threw, since the successful path returns the command's
        // Maybe.
        return Maybe.empty();
    }

    /**
     * Returns the buddy's newest message with read_state 17, creating the table at call time as
     * query1v1UnreadMsg does; no match completes empty, and a setup failure is logged and gives
     * Maybe.empty.
     */
    @Override
    public Maybe<Im1v1MsgInfo> queryBuddyLastedReadMsg(final long buddyId) {
        if (buddyId <= 0) {
            return Maybe.empty();
        }

        final String tableName = getFriendTableName(buddyId);
        final DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, tableName);

        if (!Logger.isLogLevelAboveVerbose()) {
            Logger.verbose(TAG, "save1v1Msg create table with name = "
                    + tableConfig.getTableName());
        }

        try {
            DbManager.createTableIfAbsent(buddyId, tableConfig);
            final Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);
            return executeDbCommand(new Consumer<DbResult<Im1v1MsgInfo>>() {
                @Override
                public void accept(@NonNull DbResult<Im1v1MsgInfo> result) throws Exception {
                    if (tableName.equals(tableConfig.getTableName())) {
                        result.value = dao.queryForFirst(dao.queryBuilder()
                                .orderBy("msg_send_timestamp", false)
                                .where().eq("read_state", 17)
                                .prepare());
                    } else {
                        result.value = dao.queryForFirst(dao.queryBuilder()
                                .orderBy("msg_send_timestamp", false)
                                .where().eq("read_state", 17)
                                .and().eq("reverse2", "" + buddyId)
                                .prepare());
                    }
                }
            });
        } catch (Exception e) {
            Logger.warn(TAG, "queryBuddyLastedReadMsgSeq with invaild param buddyid = " + buddyId + ", e = " + e);
        }
        return Maybe.empty();
    }

    /**
     * Pages through the buddy's messages whose msgText matches the LIKE pattern, text "[dyimg]"
     * followed somewhere later by "[/dyimg]", with msg_status 48, returned oldest first. A lastTs
     * at or below 0 loads the newest size rows; otherwise only rows strictly older than lastTs, so
     * the boundary message is not repeated.
     */
    @Override
    public Maybe<List<Im1v1MsgInfo>> query1v1ImageMsg(final long buddyId, final long lastTs, final long size) {
        if (buddyId <= 0) {
            Logger.warn(TAG, "query1v1Msg with invaild param buddyid = " + buddyId);
            return Maybe.empty();
        }
        final String friendMsgTableName = getFriendTableName(buddyId);
        return executeDbCommand(new Consumer<DbResult<List<Im1v1MsgInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<Im1v1MsgInfo>> result) throws Exception {


                DatabaseTableConfig<Im1v1MsgInfo> tableConfig = get1v1MsgTableConfig(buddyId, friendMsgTableName);
                Dao<Im1v1MsgInfo, Long> dao = getTableDao(tableConfig);
                List<Im1v1MsgInfo> listBuffer = new ArrayList<Im1v1MsgInfo>();
                if (tableConfig.getTableName().equals(friendMsgTableName)) {
                    if (lastTs <= 0) {
                        listBuffer.addAll(dao.query(dao.queryBuilder()
                                .orderBy("msg_send_timestamp", false)
                                .orderBy("seq_id", false)
                                .limit(size).where().like("msgText", "%[dyimg]%[/dyimg]%").and().eq("msg_status", 48).prepare()));
                    } else {
                        listBuffer.addAll(dao.queryBuilder().limit(size)
                                .orderBy("msg_send_timestamp", false)
                                .where().like("msgText", "%[dyimg]%[/dyimg]%")
                                .and().lt("msg_send_timestamp", lastTs)
                                .and().eq("msg_status", 48)
                                .query());
                    }
                } else {
                    if (lastTs <= 0) {
                        listBuffer.addAll(dao.query(dao.queryBuilder()
                                .orderBy("msg_send_timestamp", false)
                                .orderBy("seq_id", false)
                                .limit(size).where().like("msgText", "%[dyimg]%[/dyimg]%").and().eq("msg_status", 48).and().eq("reverse2", "" + buddyId).prepare()));
                    } else {
                        listBuffer.addAll(dao.queryBuilder().limit(size)
                                .orderBy("msg_send_timestamp", false)
                                .where().like("msgText", "%[dyimg]%[/dyimg]%")
                                .and().lt("msg_send_timestamp", lastTs)
                                .and().eq("msg_status", 48)
                                .and().eq("reverse2", "" + buddyId)
                                .query());
                    }
                }
                // Results are fetched newest first to apply the limit and then reversed into
                // chronological order.
                Collections.reverse(listBuffer);
                result.value = listBuffer;

            }

        });

    }

    /**
     * Saves one group message without returning a Maybe: it wraps the message in a list and
     * subscribes to saveGroupMsgList itself, logging any error. Either id at or below 0, or a null
     * message, returns without writing.
     */
    @Override
    public void saveGroupMsg(final long groupId, long folderId, final ImGroupMsgInfo info) {
        if (groupId <= 0 || folderId <= 0 || info == null) {
            Logger.warn(TAG, "saveGroupMsg with invaild param fId = " + folderId + ", info = " + info);
            return;
        }

        final List<ImGroupMsgInfo> infoList = new ArrayList<>();
        infoList.add(info);

        saveGroupMsgList(groupId, folderId, infoList).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) {
                Logger.error(TAG, "saveGroupMsgList onError", e);
            }
        });
    }

    /**
     * Upserts group messages into the table of folderId, creating it first, and emits the input
     * list; groupId or folderId at or below 0, or an empty list, gives Maybe.empty. groupId only
     * takes part in the check.
     */
    @Override
    public Maybe<List<ImGroupMsgInfo>> saveGroupMsgList(final long groupId, final long folderId, final List<ImGroupMsgInfo> infoList) {
        if (groupId <= 0 || folderId <= 0 || CollectionUtils.isEmpty(infoList)) {
            Logger.warn(TAG, "saveGroupMsg with invaild param fId = " + folderId + ", infoList size = " + CollectionUtils.size(infoList));
            return Maybe.empty();
        }

        final String groupMsgTableName = getGroupMsgTableName(TABLE_PREFIX_GROUP_MSG, folderId);
        return executeDbCommand(new Consumer<DbResult<List<ImGroupMsgInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<ImGroupMsgInfo>> result) throws Exception {
                DatabaseTableConfig<ImGroupMsgInfo> tableConfig = buildGroupMsgTableConfig(groupMsgTableName);
                DbManager.createTableIfAbsent(folderId, tableConfig);
                final Dao<ImGroupMsgInfo, Long> dao = getTableDao(tableConfig);

                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "saveGroupMsg create table with name = "
                            + tableConfig.getTableName() + ", info size = " + CollectionUtils.size(infoList));
                }
                dao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        if (!Logger.isLogLevelAboveVerbose()) {
                            Logger.verbose(TAG, "ImGroupMsgInfo info infoList size = " + CollectionUtils.size(infoList));
                        }
                        for (ImGroupMsgInfo info : infoList) {
                            dao.createOrUpdate(info);
                        }
                        return null;
                    }
                });
                result.value = infoList;
            }
        });
    }

    /**
     * Soft-deletes one group message by setting msgStatus 49 and writing the object back into its
     * folder's table, creating that table first; the emitted value is the same object. A null
     * message or folderId at or below 0 gives Maybe.empty.
     */
    @Override
    public Maybe<ImGroupMsgInfo> deleteGroupMsg(final ImGroupMsgInfo msgInfo) {
        if (msgInfo == null || msgInfo.folderId <= 0) {
            Logger.warn(TAG, "deleteGroupMsg error cause by info " + msgInfo);
            return Maybe.empty();
        }

        DatabaseTableConfig<ImGroupMsgInfo> tableConfig = buildGroupMsgTableConfig(getGroupMsgTableName(TABLE_PREFIX_GROUP_MSG, msgInfo.folderId));
        final Dao<ImGroupMsgInfo, Long> dao = getTableDao(tableConfig);

        if (!Logger.isLogLevelAboveVerbose()) {
            Logger.verbose(TAG, "deleteGroupMsg create table with name = " + tableConfig.getTableName());
        }

        return executeDbCommand(new Consumer<DbResult<ImGroupMsgInfo>>() {
            @Override
            public void accept(@NonNull DbResult<ImGroupMsgInfo> result) throws Exception {
                DbManager.createTableIfAbsent(msgInfo.folderId, tableConfig);
                msgInfo.msgStatus = 49;
                dao.createOrUpdate(msgInfo);
                result.value = msgInfo;
            }
        });
    }

    /**
     * Sets msg_status on every row of the folder's table, with no WHERE, and emits the number of
     * rows changed; a folderId at or below 0 gives Maybe.empty.
     */
    @Override
    public Maybe<Integer> deleteGroupMsgByFid(final long groupId, final long folderId) {
        Logger.info(TAG, "deleteGroupMsg with param gId = " + groupId + ", fId = " + folderId);

        if (folderId <= 0) {
            Logger.warn(TAG, "deleteGroupMsg error cause by gid or fid or seqId  empty ");
            return Maybe.empty();
        }
        final String groupMsgTableName = getGroupMsgTableName(TABLE_PREFIX_GROUP_MSG, folderId);

        return executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull DbResult<Integer> result) throws Exception {
                DatabaseTableConfig<ImGroupMsgInfo> tableConfig = buildGroupMsgTableConfig(groupMsgTableName);
                DbManager.createTableIfAbsent(folderId, tableConfig);
                final Dao<ImGroupMsgInfo, Long> dao = getTableDao(tableConfig);

                if (!Logger.isLogLevelAboveVerbose()) {
                    Logger.verbose(TAG, "deleteGroupMsg create table with name = " + tableConfig.getTableName());
                }
                UpdateBuilder<ImGroupMsgInfo, Long> updater = dao.updateBuilder();
                // 0x31 equals 49, the same value written by the other delete methods, so these
                // rows also drop out of msg_status 48 queries.
                updater.updateColumnValue("msg_status", 0x31);
                result.value = updater.update();
            }
        });
    }

    /**
     * Loads the folder's newest message with msg_status 48 and emits a GroupMessageEvent with the
     * two ids; either id at or below 0 gives Maybe.empty.
     */
    @Override
    public Maybe<GroupMessageEvent> queryLastedNotDeleteGroupMsg(final long groupId, final long folderId) {
        if (groupId <= 0 || folderId <= 0) {
            Logger.warn(TAG, "queryLastedNotDeleteGroupMsg with invaild param fId = " + groupId
                    + ", infoList = " + folderId);
            return Maybe.empty();
        }

        DatabaseTableConfig<ImGroupMsgInfo> tableConfig = buildGroupMsgTableConfig(getGroupMsgTableName(TABLE_PREFIX_GROUP_MSG, folderId));
        final Dao<ImGroupMsgInfo, Long> dao = getTableDao(tableConfig);


        return executeDbCommand(new Consumer<DbResult<GroupMessageEvent>>() {
            @Override
            public void accept(@NonNull DbResult<GroupMessageEvent> result) throws Exception {
                DbManager.createTableIfAbsent(folderId, tableConfig);
                ImGroupMsgInfo info = dao.queryForFirst(dao.queryBuilder().orderBy("msg_send_timestamp", false)
                        .where().eq("msg_status", 48)
                        .prepare());

                // The event is built even when no message exists, so this Maybe emits with a null
                // message instead of completing empty.
                result.value = new GroupMessageEvent(groupId, folderId, info);
            }
        });

    }

    /**
     * Returns the folder's oldest message with msg_status 48 and read_state 16; no match completes
     * empty, and either id at or below 0 gives Maybe.empty.
     */
    @Override
    public Maybe<ImGroupMsgInfo> queryFirstUnreadGroupMsg(final long groupId, final long folderId) {
        if (groupId <= 0 || folderId <= 0) {
            Logger.warn(TAG, "queryFirstUnreadGroupMsg with invaild param fId = " + groupId
                    + ", infoList = " + folderId);
            return Maybe.empty();
        }

        final String groupMsgTableName = getGroupMsgTableName(TABLE_PREFIX_GROUP_MSG, folderId);
        return executeDbCommand(new Consumer<DbResult<ImGroupMsgInfo>>() {
            @Override
            public void accept(@NonNull DbResult<ImGroupMsgInfo> result) throws Exception {

                DatabaseTableConfig<ImGroupMsgInfo> tableConfig = buildGroupMsgTableConfig(groupMsgTableName);
                DbManager.createTableIfAbsent(folderId, tableConfig);

                Dao<ImGroupMsgInfo, Long> dao = getTableDao(tableConfig);
                result.value = dao.queryForFirst(dao.queryBuilder().orderBy("msg_send_timestamp", true)
                        .where().eq("msg_status", 48)
                        .and().eq("read_state", 16)
                        .prepare());
            }
        });
    }

    /**
     * After a send result, writes sendTime, msg_send_timestamp, send_state and id onto the row
     * with the same send_uid and local_seq_id, and emits the number of rows changed. A null
     * message, non-positive group or folder id, or an id that CollectionUtils.isInvalidId rejects
     * gives Maybe.empty.
     */
    @Override
    public Maybe<Integer> updateGroupMsgOnSendRes(final ImGroupMsgInfo msgInfo) {
        Logger.info(TAG, "updateGroupMsgOnSendRes  msgInfo = " + msgInfo);

        if (msgInfo == null || msgInfo.groupId <= 0 || msgInfo.folderId <= 0
                || CollectionUtils.isInvalidId(msgInfo.id)) {
            Logger.warn(TAG, "updateGroupMsgOnSendRes error cause by imGroupMsgInfo  empty ");
            return Maybe.empty();
        }
        DatabaseTableConfig<ImGroupMsgInfo> tableConfig = buildGroupMsgTableConfig(getGroupMsgTableName(TABLE_PREFIX_GROUP_MSG, msgInfo.folderId));
        final Dao<ImGroupMsgInfo, Long> dao = getTableDao(tableConfig);

        if (!Logger.isLogLevelAboveVerbose()) {
            Logger.verbose(TAG, "updateGroupMsgOnSendRes create table with name = " + tableConfig.getTableName());
        }

        return executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull DbResult<Integer> result) throws Exception {
                DbManager.createTableIfAbsent(msgInfo.folderId, tableConfig);
                UpdateBuilder<ImGroupMsgInfo, Long> updater = dao.updateBuilder();
                updater.updateColumnValue("sendTime", msgInfo.sendTime);
                updater.updateColumnValue("msg_send_timestamp", msgInfo.timeStamp);
                updater.updateColumnValue("send_state", msgInfo.sendType);
                updater.updateColumnValue("id", msgInfo.id);

                // The row is found by sender and local seq id, the pair a locally created message
                // has before the id column is set to msgInfo.id here.
                updater.where().eq("send_uid", msgInfo.sendUid)
                        .and().eq("local_seq_id", msgInfo.seqId);
                result.value = updater.update();
            }
        });
    }

    /**
     * Pages through a folder's messages with msg_status 48, oldest first in the result. A
     * lastTimeStamp at or below 0 loads the newest pageSize rows; otherwise rows strictly older
     * than lastTimeStamp. A folderId at or below 0 gives Maybe.empty.
     */
    @Override
    public Maybe<List<ImGroupMsgInfo>> queryHistoryGroupMsg(final long groupId, final long folderId,
                                    final long lastTimeStamp, final long seqId, final long pageSize) {
        if (folderId <= 0) {
            Logger.warn(TAG, "queryHistoryGroupMsg with invaild param buddyid = " + folderId);
            return Maybe.empty();
        }

        final String groupMsgTableName = getGroupMsgTableName(TABLE_PREFIX_GROUP_MSG, folderId);
        return executeDbCommand(new Consumer<DbResult<List<ImGroupMsgInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<ImGroupMsgInfo>> result) throws Exception {

                DatabaseTableConfig<ImGroupMsgInfo> tableConfig = buildGroupMsgTableConfig(groupMsgTableName);
                Dao<ImGroupMsgInfo, Long> dao = getTableDao(tableConfig);

                List<ImGroupMsgInfo> listBuffer = new LinkedList<ImGroupMsgInfo>();
                if (lastTimeStamp <= 0) {
                    listBuffer.addAll(dao.query(dao.queryBuilder()
                            .orderBy("msg_send_timestamp", false)
                            .limit(pageSize).where().eq("msg_status", 48)
                            .prepare()));
                } else {
                    // Paging here is by timestamp alone with lt, so messages sharing the boundary
                    // timestamp are not returned again.
                    listBuffer.addAll(dao.query(dao.queryBuilder()
                            .orderBy("msg_send_timestamp", false)
                            .limit(pageSize)
                            .where().lt("msg_send_timestamp", lastTimeStamp)
                            .and().eq("msg_status", 48)
                            .prepare()));
                }
                Collections.reverse(listBuffer);
                result.value = listBuffer;
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "queryHistoryGroupMsg data size = " + CollectionUtils.size(listBuffer)
                            + ", ts = " + lastTimeStamp + ", seqd = " + seqId + ", pagesize = " + pageSize);

                }
            }
        });

    }

    /**
     * Same paging as queryHistoryGroupMsg, restricted to msgText matching the "[dyimg]"…"[/dyimg]"
     * LIKE pattern; later pages also exclude the row whose local_seq_id is seqId.
     */
    @Override
    public Maybe<List<ImGroupMsgInfo>> queryHistoryGroupImageMsg(final long groupId, final long folderId,
                                         final long lastTimeStamp, final long seqId, final long pageSize) {
        if (folderId <= 0) {
            Logger.warn(TAG, "queryHistoryGroupMsg with invaild param buddyid = " + folderId);
            return Maybe.empty();
        }

        final String groupMsgTableName = getGroupMsgTableName(TABLE_PREFIX_GROUP_MSG, folderId);
        return executeDbCommand(new Consumer<DbResult<List<ImGroupMsgInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<ImGroupMsgInfo>> result) throws Exception {

                DatabaseTableConfig<ImGroupMsgInfo> tableConfig = buildGroupMsgTableConfig(groupMsgTableName);
                Dao<ImGroupMsgInfo, Long> dao = getTableDao(tableConfig);

                List<ImGroupMsgInfo> listBuffer = new LinkedList<ImGroupMsgInfo>();
                if (lastTimeStamp <= 0) {
                    listBuffer.addAll(dao.query(dao.queryBuilder()
                            .orderBy("msg_send_timestamp", false)
                            .limit(pageSize).where().like("msgText", "%[dyimg]%[/dyimg]%").and()
                            .eq("msg_status", 48)
                            .prepare()));
                    Collections.reverse(listBuffer);
                } else {
                    listBuffer.addAll(dao.query(dao.queryBuilder()
                            .orderBy("msg_send_timestamp", false)
                            .limit(pageSize)
                            .where().lt("msg_send_timestamp", lastTimeStamp)
                            .and().ne("local_seq_id", seqId)
                            .and().like("msgText", "%[dyimg]%[/dyimg]%")
                            .and().eq("msg_status", 48)
                            .prepare()));
                    Collections.reverse(listBuffer);
                }
                result.value = listBuffer;
            }
        });

    }

    /**
     * Sets send_state on the logged-in user's group message with the given local seq id by
     * delegating to updateGroupMsgInfo, which also triggers an unread recount.
     */
    @Override
    public void updateGroupMsgSendStatus(long gId, long fId, long seqId, int sendState) {
        Map<String, Object> conditionMap = new HashMap<>();
        Map<String, Object> keyValueMap = new HashMap<>();
        conditionMap.put("local_seq_id", seqId);
        conditionMap.put("send_uid", LoginUtil.getUid());
        keyValueMap.put("send_state", sendState);
        updateGroupMsgInfo(gId, fId, conditionMap, keyValueMap);
    }

    /**
     * Marks every read_state 16 message of the folder as 17 through updateGroupMsgInfo, which then
     * recounts unread messages and notifies clients.
     */
    @Override
    public void markGroupMsgRead(long gId, long fId) {
        Map<String, Object> conditionMap = new HashMap<>();
        Map<String, Object> keyValueMap = new HashMap<>();
        conditionMap.put("read_state", 16);
        keyValueMap.put("read_state", 17);
        updateGroupMsgInfo(gId, fId, conditionMap, keyValueMap);
    }

    /**
     * Generic fire-and-forget update of one folder's messages: every conditionMap entry becomes an
     * equality test joined by AND, every keyValueMap entry a column assignment. It subscribes
     * itself and, on success, starts queryCountOfGroupUnreadMsg; failures are only logged. For
     * example, markGroupMsgRead produces SET read_state = 17 WHERE read_state = 16. Non-positive
     * ids or an empty keyValueMap return without writing.
     */
    @Override
    public void updateGroupMsgInfo(final long groupId, final long folderId, final Map<String, ?> conditionMap, final Map<String, ?> keyValueMap) {
        if (groupId <= 0 || folderId <= 0 || CollectionUtils.isMapEmpty(keyValueMap)) {
            Logger.warn(TAG, "updateGroupMsgInfo with invaild param gid = " + groupId + ",fid = " + folderId);
            return;
        }

        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "updateGroupMsgInfo");
        }

        final String groupMsgTableName = getGroupMsgTableName(TABLE_PREFIX_GROUP_MSG, folderId);
        executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull DbResult<Integer> result) throws Exception {

                DatabaseTableConfig<ImGroupMsgInfo> tableConfig = buildGroupMsgTableConfig(groupMsgTableName);
                DbManager.createTableIfAbsent(folderId, tableConfig);

                Dao<ImGroupMsgInfo, Long> dao = getTableDao(tableConfig);

                UpdateBuilder<ImGroupMsgInfo, Long> updater = dao.updateBuilder();
                Where<ImGroupMsgInfo, Long> where = updater.where();
                Iterator<String> keyItr = conditionMap.keySet().iterator();
                while (keyItr.hasNext()) {
                    // AND is placed only between conditions, so N entries give N equality tests
                    // and N-1 ANDs; HashMap order varies, but AND does not depend on order.
                    String key = keyItr.next();
                    where.eq(key, conditionMap.get(key));
                    if (keyItr.hasNext()) {
                        where.and();
                    }
                }
                if (!CollectionUtils.isMapEmpty(keyValueMap)) {
                    Iterator<String> valueItr = keyValueMap.keySet().iterator();
                    while (valueItr.hasNext()) {
                        String key = valueItr.next();
                        updater.updateColumnValue(key, keyValueMap.get(key));
                    }
                }
                result.value = updater.update();
            }
        }).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer value) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "updateGroupMsgInfo success, gid = " + groupId + ", sendStatus = " + String.valueOf(keyValueMap));
                }

                // The recount uses the login uid at the moment the update succeeds, so only
                // messages from other senders are counted as unread.
                queryCountOfGroupUnreadMsg(groupId, folderId, LoginUtil.getUid());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) {
                Logger.errorWithThrowable(TAG, "updateGroupMsgInfo onFail, gid = " + groupId + ", sendStatus = " + String.valueOf(keyValueMap) + "error = ", e);
            }
        });

    }

    /**
     * Counts a folder's messages with read_state 16, msg_status 48 and send_uid other than uid,
     * subscribing itself. Clients receive the count with a true flag, or a false flag and 0 on
     * error; non-positive ids return without querying or notifying.
     */
    @Override
    public void queryCountOfGroupUnreadMsg(final long groupId, final long folderId, final long uid) {
        if (groupId <= 0 || folderId <= 0) {
            Logger.warn(TAG, "queryCountOfGroupUnreadMsg with invaild param gid = " + groupId + ",fid = " + folderId);
            return;
        }

        final String groupMsgTableName = getGroupMsgTableName(TABLE_PREFIX_GROUP_MSG, folderId);
        executeDbCommand(new Consumer<DbResult<Long>>() {
            @Override
            public void accept(@NonNull DbResult<Long> result) throws Exception {

                DatabaseTableConfig<ImGroupMsgInfo> tableConfig = buildGroupMsgTableConfig(groupMsgTableName);
                // Creating the table first makes an empty folder count as 0 instead of failing.
                DbManager.createTableIfAbsent(folderId, tableConfig);

                Dao<ImGroupMsgInfo, Long> dao = getTableDao(tableConfig);

                Where<ImGroupMsgInfo, Long> countWhere = dao.queryBuilder().where();
                countWhere.eq("read_state", 16);
                countWhere.and();
                countWhere.ne("send_uid", uid);
                countWhere.and();
                countWhere.eq("msg_status", 48);
                result.value = countWhere.countOf();
            }
        }).subscribe(new Consumer<Long>() {
            @Override
            public void accept(@NonNull Long value) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "queryCountOfGroupUnreadMsg success, gid = " + groupId + ", fid = " + folderId + ", count = " + value);
                }
                notifyClients(IImDbClient.class, "onQueryCountOfGroupUnreadMsg",
                        true, groupId, folderId, value);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) {
                Logger.error(TAG, "queryCountOfGroupUnreadMsg error, gid = " + groupId + ", fid = " + folderId);
                notifyClients(IImDbClient.class, "onQueryCountOfGroupUnreadMsg",
                        false, groupId, folderId, 0);
            }
        });

    }

    /**
     * Marks as read (16 to 17) every message of the folder stamped at or before ts, emitting the
     * number of rows changed; either id at or below 0 gives Maybe.empty.
     */
    @Override
    public Maybe<Integer> updateGroupMsgReadStateByTs(final long gId, final long fId, final long ts, boolean isSpecialEntity) {
        if (gId <= 0 || fId <= 0) {
            Logger.warn(TAG, "updateGroupMsgReadStateByTs with invaild param gid = " + gId + ",fid = " + fId);
            return Maybe.empty();
        }

        final String groupMsgTableName = getGroupMsgTableName(TABLE_PREFIX_GROUP_MSG, fId);
        return executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull DbResult<Integer> result) throws Exception {
                DatabaseTableConfig<ImGroupMsgInfo> tableConfig = buildGroupMsgTableConfig(groupMsgTableName);
                DbManager.createTableIfAbsent(fId, tableConfig);
                Dao<ImGroupMsgInfo, Long> dao = getTableDao(tableConfig);
                UpdateBuilder<ImGroupMsgInfo, Long> updater = dao.updateBuilder();
                updater.where().le("msg_send_timestamp", ts).and()
                        .eq("read_state", 16);
                updater.updateColumnValue("read_state", 17);
                result.value = updater.update();
            }
        });
    }


    /**
     * Binds ImGroupMsgInfo to the given table name so each folder's messages live in their own
     * table.
     */
    private DatabaseTableConfig<ImGroupMsgInfo> buildGroupMsgTableConfig(final String groupMsgTableName) {
        DatabaseTableConfig<ImGroupMsgInfo> tableConfig = new DatabaseTableConfig<>();
        tableConfig.setTableName(groupMsgTableName);
        tableConfig.setDataClass(ImGroupMsgInfo.class);
        return tableConfig;
    }

    /**
     * 生成表名
     */
    private String getGroupMsgTableName(final String tablePrefix, final long fId) {
        String tableName;
        // The cache is keyed by fId alone, so once a name is cached a different prefix for that
        // fId gets the cached name; every call here passes TABLE_PREFIX_GROUP_MSG.
        if (tableNameCacheGroup.containsKey(fId)) {
            tableName = tableNameCacheGroup.get(fId);
        } else {
            String dbNameSuffix = Md5Helper.md5(String.valueOf(fId));
            tableName = tablePrefix + dbNameSuffix;
            tableNameCacheGroup.put(fId, tableName);
        }
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "[generateTableName] prefix+dbNameSuffix=" + tableName);
        }
        return tableName;
    }

    /**
     * Returns the read record of the logged-in user for one group and folder, or completes empty
     * when none is stored; the first match is taken if several exist.
     */
    @Override
    public Maybe<ImGroupMsgReadInfo> queryGroupMsgReadInfo(final long groupId, final long folderId) {
        return executeDbCommand(new Consumer<DbResult<ImGroupMsgReadInfo>>() {
            @Override
            public void accept(@NonNull DbResult<ImGroupMsgReadInfo> result) throws Exception {
                Logger.info(TAG, "queryGroupMsgReadInfo gid = " + groupId);
                Dao<ImGroupMsgReadInfo, Long> dao = getDao(ImGroupMsgReadInfo.class);
                List<ImGroupMsgReadInfo> infoList = dao.queryBuilder()
                        .where().eq("login_uid", LoginUtil.getUid())
                        .and().eq("mgid", groupId)
                        .and().eq("mfId", folderId).query();
                result.value = !CollectionUtils.isEmpty(infoList) ? infoList.get(0) : null;
            }
        });
    }

    /**
     * Returns all group read records belonging to the logged-in user.
     */
    @Override
    public Maybe<List<ImGroupMsgReadInfo>> queryAllGroupMsgReadInfo() {
        return executeDbCommand(new Consumer<DbResult<List<ImGroupMsgReadInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<ImGroupMsgReadInfo>> result) throws Exception {
                Logger.info(TAG, "queryAllGroupMsgReadInfo ");
                Dao<ImGroupMsgReadInfo, Long> dao = getDao(ImGroupMsgReadInfo.class);
                result.value = dao.queryBuilder()
                        .where().eq("login_uid", LoginUtil.getUid())
                        .query();
            }
        });
    }


    /**
     * Upserts one group read record and emits it; a null record or a non-positive mgId or mfId
     * gives Maybe.empty.
     */
    @Override
    public Maybe<ImGroupMsgReadInfo> saveGroupMsgReadInfo(final ImGroupMsgReadInfo readInfo) {
        if (readInfo == null || readInfo.mgId <= 0 || readInfo.mfId <= 0) {
            Logger.warn(TAG, "saveGroupMsgReadInfo info is NULL or gid or fid is 0");
            return Maybe.empty();
        }

        return executeDbCommand(new Consumer<DbResult<ImGroupMsgReadInfo>>() {
            @Override
            public void accept(@NonNull DbResult<ImGroupMsgReadInfo> result) throws Exception {
                Logger.info(TAG, "saveGroupMsgReadInfo");
                getDao(ImGroupMsgReadInfo.class).createOrUpdate(readInfo);
                result.value = readInfo;
            }
        });

    }

    /**
     * Upserts read records in one batch, skipping with a warning any record whose mfId or mgId is
     * not positive; the emitted list is the full input, skipped records included.
     */
    @Override
    public Maybe<List<ImGroupMsgReadInfo>> batchSaveGroupMsgReadInfo(final List<ImGroupMsgReadInfo> readInfos) {
        if (CollectionUtils.isEmpty(readInfos)) {
            Logger.warn(TAG, "batchSaveGroupMsgReadInfo info is NUL");
            return Maybe.empty();
        }

        return executeDbCommand(new Consumer<DbResult<List<ImGroupMsgReadInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<ImGroupMsgReadInfo>> result) throws Exception {
                Logger.info(TAG, "saveGroupMsgReadInfo");

                final Dao<ImGroupMsgReadInfo, Long> dao = getDao(ImGroupMsgReadInfo.class);
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (ImGroupMsgReadInfo readInfo : readInfos) {
                            if (readInfo.mfId > 0 && readInfo.mgId > 0) {
                                dao.createOrUpdate(readInfo);
                            } else {
                                Logger.warn(TAG, "batchSaveGroupMsgReadInfo info = " + readInfo);
                            }
                        }
                        return null;
                    }
                });
                result.value = readInfos;
            }
        });
    }

    /**
     * Saves one say-hello user without returning a Maybe by wrapping it in a list and subscribing
     * to batchSaveSayHelloUserInfo, logging errors; a null user or sayHelloUid at or below 0 is
     * ignored.
     */
    @Override
    public void saveSayHelloUserInfo(final ImSayHelloUserInfo imSayHelloUserInfo) {
        if (imSayHelloUserInfo == null || imSayHelloUserInfo.sayHelloUid <= 0) {
            return;
        }
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "[saveSayHelloUserInfo] mImSayHelloUserInfo="
                    + imSayHelloUserInfo);
        }

        List<ImSayHelloUserInfo> infos = new ArrayList<>();
        infos.add(imSayHelloUserInfo);

        batchSaveSayHelloUserInfo(infos).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) {
                Logger.error(TAG, "batchSaveSayHelloUserInfoList onError", e);
            }
        });
    }

    /**
     * Inserts say-hello users in one batch into the fixed say-hello table, creating it first, and
     * emits the input list; null or empty input gives Maybe.empty.
     */
    @Override
    public Maybe<List<ImSayHelloUserInfo>> batchSaveSayHelloUserInfo(final List<ImSayHelloUserInfo> infos) {
        if (infos == null || infos.size() <= 0) {
            return Maybe.empty();
        }

        return executeDbCommand(new Consumer<DbResult<List<ImSayHelloUserInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<ImSayHelloUserInfo>> result) throws Exception {
                DatabaseTableConfig<ImSayHelloUserInfo> tableConfig = buildSayHelloTableConfig();
                DbManager.createTableIfAbsent(tableConfig);
                final Dao<ImSayHelloUserInfo, Long> dao = getTableDao(tableConfig);
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (!Logger.isLogLevelAboveDebug()) {
                            Logger.debug(TAG, "[batchSaveSayHelloUserInfoList]"
                                    + " mImSayHelloUserInfoList " + infos);
                        }
                        for (ImSayHelloUserInfo info : infos) {
                            // create always inserts, unlike the createOrUpdate used by the other
                            // batch saves.
                            dao.create(info);
                        }
                        return null;
                    }
                });
                result.value = infos;
            }
        });
    }

    /**
     * Deletes one say-hello user through batchDeleteSayHelloUserInfo and subscribes itself,
     * logging errors; a uid at or below 0 is ignored.
     */
    @Override
    public void deleteSayHelloUserInfo(final Long uid) {
        if (uid > 0) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "[deleteSayHelloUserInfo] uid=" + uid);
            }
            batchDeleteSayHelloUserInfo(Collections.singletonList(uid)).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable e) {
                    Logger.error(TAG, "batchDeleteSayHelloUserInfo onError", e);
                }
            });
        }
    }

    /**
     * Deletes say-hello users by id list through the class's default DAO and emits the deleted row
     * count; null or empty ids give Maybe.empty.
     */
    @Override
    public Maybe<Integer> batchDeleteSayHelloUserInfo(final List<Long> uids) {
        if (uids == null || uids.size() == 0) {
            return Maybe.empty();
        }

        return executeDbCommand(new Consumer<DbResult<Integer>>() {
            @Override
            public void accept(@NonNull DbResult<Integer> result) throws Exception {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "[batchDeleteSayHelloUserInfo] size " + uids.size());
                }
                final Dao<ImSayHelloUserInfo, Long> dao = getDao(ImSayHelloUserInfo.class);
                result.value = dao.deleteIds(uids);
            }
        });
    }

    /**
     * Ensures the say-hello table exists, then returns every row read through the class's default
     * DAO.
     */
    @Override
    public Maybe<List<ImSayHelloUserInfo>> querySayHelloUserInfoList() {
        return executeDbCommand(new Consumer<DbResult<List<ImSayHelloUserInfo>>>() {
            @Override
            public void accept(@NonNull DbResult<List<ImSayHelloUserInfo>> result) throws Exception {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "[queryImSayHelloUserInfoList]");
                }
                DbManager.createTableIfAbsent(buildSayHelloTableConfig());
                final Dao<ImSayHelloUserInfo, Long> dao = getDao(ImSayHelloUserInfo.class);
                result.value = dao.queryForAll();
            }
        });
    }
}
