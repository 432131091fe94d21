/*
 * Stores groups and their folders and returns each result as an RxJava Maybe that callers
 * subscribe to. Adding or removing a folder and changing a receive mode each return an event
 * object that describes the change, not the stored rows.
 */
package com.yy.mobile.plugin.im.core;

import com.yy.mobile.plugin.im.core.event.GroupMsgRcvModeEvent;
import com.yy.mobile.plugin.im.core.event.GroupOrFolderChangedEventArgs;

import io.reactivex.Maybe;

import java.util.List;

/**
 * Groups and group folders.
 */
public interface GroupDbCore {

    Maybe<List<ImGroupInfo>> queryAllGroups();

    Maybe<List<ImGroupInfo>> batchSaveGroups(List<ImGroupInfo> groups);

    Maybe<ImGroupInfo> saveGroup(ImGroupInfo group);

    Maybe<GroupMsgRcvModeEvent> updateGroupMsgRcvMode(long groupId, ImGroupInfo.GroupMsgRcvMode mode, long folderId);

    Maybe<GroupOrFolderChangedEventArgs> addGroupFolder(ImGroupInfo groupInfo);

    Maybe<GroupOrFolderChangedEventArgs> removeGroupFolder(long groupId, long folderId);

    Maybe<Integer> batchDeleteGroups(List<Long> ids);
}
