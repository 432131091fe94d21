/*
 * Deletes the IM SQLite database file and its "-journal" companion from a fixed databases
 * directory, taking the name from DbManager.getImDbName(). dropImDb looks up the name and does
 * nothing when it is empty. deleteImDbFiles builds the two paths, and deleteRecursively removes
 * each path, emptying directories before deleting them.
 */
package com.yy.mobile.plugin.im.core;

import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.db.DbManager;

import java.io.File;

/**
 * SQLite IO工具类
 */
public class ImDbCleaner {
    public static final String TAG = ImDbCleaner.class.getSimpleName();

    /**
     * 删除旧IM db文件
     */
    public static void dropImDb () {
        String dbName = DbManager.getImDbName();
        Logger.info(TAG, "[dropImDb] dropImDb dbName=" + dbName);

        // An empty name would make both paths point at the databases directory itself and a
        // sibling of it, so deletion is skipped.
        if (!StringUtils.isEmpty(dbName)) {
            deleteImDbFiles(dbName);
        }
    }

    /**
     * 删除旧IM db文件
     */
    public static void deleteImDbFiles (String dbName) {
        File file = new File("/data/data/com.duowan.mobile/databases/" + dbName);
        deleteRecursively(file);
        file = new File("/data/data/com.duowan.mobile/databases/" + dbName + "-journal");
        deleteRecursively(file);
    }

    /**
     * 删除文件递归
     */
    private static void deleteRecursively(File root) {
        if (root.exists()) {
            // Permissions are opened for all users before deleting. A directory is emptied child
            // by child first, because File.delete removes only empty directories.
            if (root.isFile()) {
                root.setExecutable(true, false);
                root.setReadable(true, false);
                root.setWritable(true, false);
                root.delete();
            } else if (root.isDirectory()) {
                File[] files = root.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }

            // Runs for files too, so a file that was already removed above gets a second delete
            // attempt.
            root.setExecutable(true, false);
            root.setReadable(true, false);
            root.setWritable(true, false);
            root.delete();
            Logger.info(TAG, "[deleteFile] dropImDb " + root.getName() + "IM数据库成功删除!!!!!!");
        }
        else {
            // A missing path is logged only at debug level, and the message is built only when
            // debug logging is enabled.
            if(!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "[deleteFile] dropImDb " + root.getName() + "IM数据库不存在!!!!!!");
            }}
    }
}
