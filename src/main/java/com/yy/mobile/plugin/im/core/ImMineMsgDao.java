package com.yy.mobile.plugin.im.core;

import io.reactivex.Maybe;

import java.util.List;

/**
 * The message list (conversations) and the system messages.
 */
public interface ImMineMsgDao {

    Maybe<List<MyMessageInfo>> queryAllMyMessages();

    Maybe<List<MyMessageInfo>> batchSaveMyMessages(List<MyMessageInfo> messages);

    Maybe<Integer> deleteMyMessageById(long id);

    Maybe<Integer> batchDeleteMyMessages(List<MyMessageInfo> messages);

    Maybe<MyMessageInfo> clearMyMessageUnReadCount(long id);

    Maybe<List<MyMessageInfo>> batchClearMyMessageUnReadCount(List<MyMessageInfo> messages);

    Maybe<List<SysMessageInfo>> queryAllSysMessages();

    Maybe<List<SysMessageInfo>> batchSaveSysMessages(List<SysMessageInfo> messages);

    Maybe<Integer> deleteSysMessageById(long id);

    Maybe<Integer> updateSysMessageStatus(long id, SysMessageInfo.SysMsgStatus status);

    Maybe<List<MyMessageInfo>> batchDelete1v1AllMsg(List<MyMessageInfo> rfList);
}
