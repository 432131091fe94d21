/*
 * Contract for calls into the IM SDK, each returning an RxJava Maybe or Single that yields the
 * reply. The nested holder hands out ProtocolProcessor.INSTANCE as the implementation. The
 * blacklist calls take a taskId from the caller for the request.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

import com.yy.mobile.plugin.im.core.event.BuddyListEvent;
import com.yy.mobile.plugin.im.core.event.ImNoticeEvent;
import com.yy.mobile.plugin.im.core.event.UserIdCountEventArgs;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The cores' bridge to the IM SDK: each call sends one request and answers with its reply.
 */
public interface ImSdkWrapper {

    void initialize(String logPath, String pubKey2048, String appkey, String appid);

    /**
     * A Maybe may complete with no value, so callers must handle that case as well as an error.
     */
    Maybe<Long> getMyImId();

    Maybe<BuddyListEvent> getBuddyList();

    Maybe<List<Long>> removeFromBlacklist(int taskId, List<Long> uids);

    Maybe<Long> addToBlackList(long uid);

    /**
     * checkBlacklist is overloaded: one uid yields a Boolean, and a collection yields a collection
     * of uids.
     */
    Maybe<Boolean> checkBlacklist(int taskId, long uid);

    Maybe<Collection<Long>> checkBlacklist(int taskId, Collection<Long> uids);

    /**
     * The blacklist is read in pages of batchSize starting at offset.
     */
    Maybe<List<Long>> queryBlacklist(int taskId, int batchSize, int offset);

    Maybe<FriendVerificationPolicy> getMyFriendVerificationPolicy();

    Maybe<ImNoticeEvent> updateRemarksOfUser(long uid, String remarks);

    Maybe<FriendVerificationPolicy> setMyFriendVerificationPolicy(FriendVerificationPolicy policy);

    /**
     * Unlike the other calls this returns a Single, which emits exactly one list or fails and
     * never completes empty.
     */
    Single<List<ImUserInfo>> requestBaseUserInfo(List<Long> uids, Map<Long, String> context);

    Maybe<UserIdCountEventArgs> removeFriend(long uid);

    /**
     * Both getters return the same instance, so the two names are interchangeable.
     */
    final class ImSdkWrapperHolder {

        public static ImSdkWrapper getInstance() {
            return ProtocolProcessor.INSTANCE;
        }

        public static ImSdkWrapper getImSdkWrapperImpl() {
            return ProtocolProcessor.INSTANCE;
        }
    }
}
