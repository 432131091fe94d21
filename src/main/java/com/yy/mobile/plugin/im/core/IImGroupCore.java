package com.yy.mobile.plugin.im.core;

import com.garvato.core.IBaseCore;

import java.util.List;

import io.reactivex.Single;

/**
 * 群组core（实现为ImGroupCoreImpl）：群与子群资料、接收模式、加入、退出、邀请
 */
public interface IImGroupCore extends IBaseCore {

    void requestGroupList(boolean fromDb, boolean fromServer);

    List<ImGroupInfo> getGroupList();

    Single<Integer> getGroupMemberSum(int gid);

    ImGroupInfo getGroupInfo(long groupId, long folderId);

    long getGroupIdByFolder(long folderId);

    ImGroupInfo getGroupInfoById(long id);

    int getGroupMemberType(long groupId, long folderId);

    void requestBaseGroupInfo(List<Long> groupList);

    void requestDetailGroupInfo(List<Long> groupList);

    void requestGroupByAliasId(long groupAliasId);

    void requestBaseFolderInfo(long groupId, List<Long> folderIdList);

    void requestDetailFolderInfo(long groupId, List<Long> folderIdList);

    void setGroupMsgRcvMode(long groupId, long folderId, ImGroupInfo.GroupMsgRcvMode msgRcvMode);

    void quitGroupOrFolder(long groupId, long folderId);

    void acceptJoinGroupOrFolderInvitation(long groupId, long folderId, long inviterId, int groupCheckSum, int type);

    void rejectJoinGroupOrFolderInvitation(long groupId, long folderId, long inviterId, String megStr, int type);

    void approveJoinGroupRequest(long groupId, long requestUid);

    ImGroupInfo getAvailableGroupInfo(long groupAliasId);

    void acceptJoinGroupInvitationFromChannel(long groupId, long channelId, int groupCheckSum);

    void rejectJoinGroupInvitationFromChannel(long groupId, long channelId, String megStr);

    boolean isGroupExist(long groupId, long folderId);

    boolean isSpecialGroup(long groupId, long folderId);

    void searchGroup(int playerType, String keyWords);

    boolean isGroupMember(long groupId, long uid);
}
