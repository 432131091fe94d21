/*
 * Three notices, one for each way a user database can be opened, each carrying the file name.
 */
package com.yy.mobile.plugin.im.core;

import com.garvato.core.ICoreClient;

/**
 * 用户数据库已打开，由DbManager通知；参数是数据库文件名（"<uid>.db"）
 */
public interface IImDbReadyClient extends ICoreClient {

    void onImLoginDbReady(String dbName);

    void onAuthLoginDbReady(String dbName);

    void onLastAccountDbReady(String dbName);
}
