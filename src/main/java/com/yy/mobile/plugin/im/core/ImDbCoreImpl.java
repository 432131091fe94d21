package com.yy.mobile.plugin.im.core;

import io.reactivex.Maybe;

import java.util.List;

/**
 * Friends, users who are not friends, and the say-hello users.
 */
public interface ImDbCoreImpl {

    Maybe<List<ImFriendInfo>> queryAllFriends();

    Maybe<List<ImFriendInfo>> queryAllUnFriends();

    Maybe<List<ImFriendInfo>> batchSaveFriends(List<ImFriendInfo> friends);

    Maybe<List<ImFriendInfo>> batchSaveUnFriends(List<ImFriendInfo> unFriends);

    Maybe<ImFriendInfo> saveFriend(ImFriendInfo friend);

    Maybe<Integer> deleteFriendById(long friendId);

    Maybe<Integer> batchDeleteFriends(List<Long> ids, Object extra);

    Maybe<ImFriendInfo> saveFriendInfo(ImFriendInfo friendInfo);

    void saveSayHelloUserInfo(ImSayHelloUserInfo imSayHelloUserInfo);

    Maybe<List<ImSayHelloUserInfo>> batchSaveSayHelloUserInfo(List<ImSayHelloUserInfo> infos);

    void deleteSayHelloUserInfo(Long uid);

    Maybe<Integer> batchDeleteSayHelloUserInfo(List<Long> uids);

    Maybe<List<ImSayHelloUserInfo>> querySayHelloUserInfoList();
}
