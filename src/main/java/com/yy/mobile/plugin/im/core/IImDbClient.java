/*
 * Callbacks for two one-to-one message lookups and for a folder's group unread count, each with
 * the ids it answers for.
 */
package com.yy.mobile.plugin.im.core;

import com.garvato.core.ICoreClient;

/**
 * 数据库查询结果回调，由ImDb通知
 */
public interface IImDbClient extends ICoreClient {

    void onLastestMsg(long buddyId, Im1v1MsgInfo info);

    void onQueryLastestNotDelete1v1Msg(boolean success, long buddyId, Im1v1MsgInfo info);

    void onQueryCountOfGroupUnreadMsg(boolean success, long groupId, long folderId, long count);
}
