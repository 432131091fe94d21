/*
 * Receives IM SDK callbacks on the supplied looper, each method bound to one protocol ID by
 * @MessageHandler, and turns them into event objects posted on the injected EventCenter. Most
 * result-bearing handlers post only when the result code is 200, and a few only log. Several
 * handlers reshape the raw parameters first: buddy folders become a FriendListState, tactic fields
 * become a FriendVerificationPolicy, and a single blacklist check is forwarded to the batch
 * handler. The four user-info callbacks each post their own argument type nested in
 * UserInfoEventMerger, each carrying the context map it received.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.im.protocol.ProtocolMessages.FileTransfer;
import com.im.protocol.ProtocolMessages.FriendIdList;
import com.im.protocol.ProtocolMessages.NoticeItem;
import com.yy.mobile.YYHandler;
import com.yy.mobile.EventCenter;
import com.yy.mobile.plugin.im.core.friend.model.FriendListState;
import com.yy.mobile.plugin.im.core.event.BuddyListEvent;
import com.yy.mobile.plugin.im.core.event.ImNoticeEvent;
import com.yy.mobile.plugin.im.core.event.UserIdCountEventArgs;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ImHandler extends YYHandler {
    private static final String TAG = "ImHandler";
    /**
     * Target of every post in this class; onDeleteBuddyRes also posts to the default center.
     */
    private final EventCenter eventDispatcher;

    ImHandler(@NonNull final Looper looper, @NonNull final EventCenter eventCenter) {
        super(looper);
        this.eventDispatcher = eventCenter;
    }

    @MessageHandler(protocolID = 41031)
    public void onImMsgVerifyCaRes(final long taskId, final int resCode, final Map<Integer, String> extendMap) {
        // Only logs; no event is posted for this response.
        Logger.info(TAG, "taskId: %d, res code: %d, ext param size: %d", taskId, resCode, CollectionUtils.mapSize(extendMap));

    }

    @MessageHandler(protocolID = 42006)
    public void onImGetBuddyListRes(final ArrayList<Long> taskIds, final ArrayList<Long> imIds, final Map<Integer/*分组*/, FriendIdList> onlineBuddyIdMap, final Map<Integer, String> buddyListVersionMap) {
        Logger.info(TAG, "onImGetBuddyListRes");
        final FriendListState.FriendListStateBuilder builder = new FriendListState.FriendListStateBuilder();
        // Both collections are sized to the number of folders, and onlineBuddyIdMap must be
        // non-null because size() is called on it.
        final Map<Integer, List<Long>> foldersIds = new ArrayMap<>(onlineBuddyIdMap.size());
        final Set<Long> favoriteIds = new HashSet<>(onlineBuddyIdMap.size());

        for (final Map.Entry<Integer, FriendIdList> entry : onlineBuddyIdMap.entrySet()) {
            // Stores the same list object held by the protocol value.
            foldersIds.put(entry.getKey(), entry.getValue().friendIds);
            // Union of friend IDs over all folders, with duplicates collapsed by the set: folders
            // 1 → [10, 11] and 2 → [11, 12] give {10, 11, 12}.
            favoriteIds.addAll(entry.getValue().friendIds);
        }
        builder.setFoldersFrom(foldersIds, buddyListVersionMap)
                .setFavoriteIds(favoriteIds);

        // taskIds and imIds are forwarded unchanged with the built state.
        eventDispatcher.post(new BuddyListEvent(taskIds, builder.create(), imIds));
    }

    @MessageHandler(protocolID = 42045)
    public void onGetMyImIdRes(final long uid) {
        eventDispatcher.post(new UidWrapper(uid));
    }

    @MessageHandler(protocolID = 42036)
    public void onMoveBuddyToBackListNotify(final long buddyId, final int code) {
        // Any code other than 200 is dropped without an event or log.
        if (code == 200) {
            eventDispatcher.post(new BlacklistAddEvent(buddyId));
        }
    }

    @MessageHandler(protocolID = 42048)
    public void onImDelBlackListBatchRes(final int resCode, final int taskId) {
        if (resCode == 200) {
            eventDispatcher.post(new DelBlackListBatchResEvent(taskId));
        }
    }

    @MessageHandler(protocolID = 42049)
    public void onDelFromBackListNotify(final long uid, final int code) {
        // The debug call runs only when the log level is not above debug.
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "onDelFromBackListNotify, uid: %d, res code: %d", uid, code);
        }
    }

    @MessageHandler(protocolID = 42050)
    public void onIsInBlackListRes(final int resCode, final int taskId, final long uid, final boolean isInBlackList) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "onIsInBlackListRes, bid: %d, res code: %d, task id: %d, in black list: %b", uid, resCode, taskId, isInBlackList);
        }
        // Reuses the batch handler: a listed uid becomes a one-element set (uid 42 gives {42}) and
        // an unlisted one becomes an empty list, so both routes post the same UidSetHolder shape.
        onIsInBlackListBatchRes(resCode, taskId, isInBlackList ? Collections.singleton(uid) : Collections.<Long>emptyList());
    }

    @MessageHandler(protocolID = 42058)
    public void onIsInBlackListBatchRes(final int resCode, final int taskId, final Collection<Long> blackList) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "onIsInBlackListRes, blackList size: %d, res code: %d, task id: %d", CollectionUtils.size(blackList), resCode, taskId);
        }
        if (resCode == 200) {
            // The collection is passed on as received.
            eventDispatcher.post(new UidSetHolder(taskId, blackList));
        }
    }

    @MessageHandler(protocolID = 42047)
    public void onImGetBlackListBatchRes(final int resCode, final int taskId, final ArrayList<Long> blackListUid) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "onImGetBlackListBatchRes, blackList size: %d, res code: %d, task id: %d", CollectionUtils.size(blackListUid), resCode, taskId);
        }
        if (resCode == 200) {
            eventDispatcher.post(new BlacklistQueryEvent(taskId, blackListUid));
        }
    }

    @MessageHandler(protocolID = 42044)
    public void onGetMyAddBuddyTacticResponse(final int resCode, final int tactics, final String question, final String answer, final int score, final boolean isNeedReVerify) {
        // Logs the questionnaire answer along with the other fields.
        Logger.info(TAG, "zs-- onSetAddBuddyTacticResponse  tactics " + tactics + " question " + question + " answer " + answer + " score " + score + " isNeedReVerify " + isNeedReVerify);
        if (resCode == 200) {
            // Questionnaire and score are set whatever the tactics code;
            // FriendVerificationPolicy's equality ignores whichever one the code does not use.
            final FriendVerificationPolicy.VerificationPolicyBuilder builder = new FriendVerificationPolicy.VerificationPolicyBuilder();

            // The first argument is false here and true in onSetAddBuddyTacticResponse, which lets
            // subscribers tell the query response from the set response.
            eventDispatcher.post(new FriendVerifySetting(false,
                    builder.setPolicy(tactics)
                            .setQuestionnaire(new FriendVerificationPolicy.Questionnaire(question, answer, isNeedReVerify))
                            .setScore(score).build()));
        }
    }

    @MessageHandler(protocolID = 42041)
    public void onRemarkUpdate(final int resCode, final long uid, final int type, final String remark) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "onRemarkUpdate, res code: %d, uid: %d, type: %d, remark: %s", resCode, uid, type, remark);
        }
        if (resCode == 200) {
            eventDispatcher.post(new ImNoticeEvent(uid, type, remark));
        }
    }

    @MessageHandler(protocolID = 42043)
    public void onSetAddBuddyTacticResponse(final int resCode, final int tactics, final String question, final String answer, final int score, final boolean isNeedReVerify) {
        Logger.info(TAG, "zs-- onSetAddBuddyTacticResponse resCode " + resCode + " tactics " + tactics + " isNeedReVerify " + isNeedReVerify);

        final FriendVerificationPolicy.VerificationPolicyBuilder builder = new FriendVerificationPolicy.VerificationPolicyBuilder();
        // Posts for every resCode, and the code itself is not part of the event.
        eventDispatcher.post(new FriendVerifySetting(true,
                builder.setPolicy(tactics)
                        .setQuestionnaire(new FriendVerificationPolicy.Questionnaire(question, answer, isNeedReVerify))
                        .setScore(score).build()));
    }

    @MessageHandler(protocolID = 42033)
    public void onBuddySimpleInfoList(final Map<Long, FileTransfer> simpleInfo, final Map<Long, String> context) {
        Logger.info(TAG, "requestBaseUserInfo => onBuddySimpleInfoList, simpleInfo size: %d, context: %s", CollectionUtils.mapSize(simpleInfo), context);
        // Like the other three info callbacks, this posts the received data together with its
        // context map.
        eventDispatcher.post(new UserInfoEventMerger.SimpleInfoArgs(simpleInfo, context));
    }

    @MessageHandler(protocolID = 42032)
    public void onBuddyImidList(final Map<Long, Long> uidToImid, final Map<Long, String> context) {
        Logger.info(TAG, "requestBaseUserInfo => onBuddyImidList, uidToImid size: %d, context: %s", CollectionUtils.mapSize(uidToImid), context);
        eventDispatcher.post(new UserInfoEventMerger.ImidListArgs(uidToImid, context));
    }

    @MessageHandler(protocolID = 42034)
    public void onBuddyPhotoInfoList(final Map<Long, NoticeItem> photoInfo, final Map<Long, String> context) {
        Logger.info(TAG, "requestBaseUserInfo => onBuddyPhotoInfoList, photoInfo size: %d, context: %s", CollectionUtils.mapSize(photoInfo), context);
        eventDispatcher.post(new UserInfoEventMerger.PhotoInfoArgs(photoInfo, context));
    }

    @MessageHandler(protocolID = 42035)
    public void onBuddyOnlineStatusList(final Map<Long, Byte> onlineStatus, final Map<Long, String> context) {
        Logger.info(TAG, "requestBaseUserInfo => onBuddyOnlineStatusList, onlineStatus size: %d, context: %s", CollectionUtils.mapSize(onlineStatus), context);
        eventDispatcher.post(new UserInfoEventMerger.OnlineStatusArgs(onlineStatus, context));
    }

    @MessageHandler(protocolID = 42024)
    public void onDeleteBuddyRes(final int resCode, final long uid, final int folderId) {
        if (resCode == 200) {
            // Logging sits inside the success branch, so non-200 results are neither logged nor
            // posted.
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onDeleteBuddyRes resCode=%d, buddyUid=%d, folderId=%d", resCode, uid, folderId);
            }
            eventDispatcher.post(new UserIdCountEventArgs(uid, folderId));
            // Posted a second time on the process-wide default center, so subscribers on either
            // center receive it; if the injected center is the default one, they receive it twice.
            EventCenter.getDefault().post(new UserIdCountEventArgs(uid, folderId));
        }
    }
}
