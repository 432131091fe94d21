/*
 * Runs one-to-one chat for the logged-in user: incoming messages arrive through msgHandler
 * callbacks, go through handleIm1v1Msgs into the local database, and come out as EventCenter
 * events. currentSeq holds the highest server sequence pair seen so far; it is reloaded from the
 * database before pulls, advanced by each batch, and saved back after every change. Outgoing text,
 * image and voice messages are saved locally, cached in unsentMsgs and queued as SendMsgTask
 * objects. sendTaskRunnable drains that queue at one task per second, and only
 * resetOnAccountChange starts it. Images and voice are uploaded over HTTP before they are queued;
 * voice also covers recording and playback through the media core, and playback state lives in
 * playingVoice.
 */
package com.yy.mobile.plugin.im.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Pair;

import com.im.outlet.ImModuleManager;
import com.im.outlet.ImSeqUtils;
import com.im.outlet.imchat.ImChatOutlet;
import com.im.outlet.user.ImRequestSender;
import com.im.protocol.DataDefs;
import com.im.protocol.ProtocolMessages;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.yy.mobile.EventCenter;
import com.yy.mobile.YYHandler;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.HttpProgressInfo;
import com.yy.mobile.http.HttpProgressListener;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpResponseListener;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.plugin.im.core.event.ChannelIdEvent;
import com.yy.mobile.plugin.im.core.event.Im1v1HistoryEvent;
import com.yy.mobile.plugin.im.core.event.Im1v1MessageEvent;
import com.yy.mobile.plugin.im.core.event.Im1v1MessageListEvent;
import com.yy.mobile.plugin.im.core.event.Im1v1MessagesEvent;
import com.yy.mobile.plugin.im.core.event.ImSessionListEvent;
import com.yy.mobile.plugin.im.core.event.Im1v1MsgEvent;
import com.yy.mobile.plugin.im.core.event.ImMessageEvent;
import com.yy.mobile.plugin.im.core.event.SendImageEventArgs;
import com.yy.mobile.plugin.im.core.event.SendMsgUpdateEventArgs;
import com.yy.mobile.plugin.im.core.event.UserIdEvent;
import com.yy.mobile.plugin.im.core.event.UserPairEvent;
import com.yy.mobile.plugin.im.core.event.VoiceMessageEventArgs;
import com.yy.mobile.plugin.im.core.sdkwrapper.ImSdkWrapper;
import com.yy.mobile.plugin.im.core.uploadMedia.media.MediaUploadUtils;
import com.yy.mobile.plugin.im.core.uploadMedia.media.UrlGenerator;
import com.yy.mobile.richtext.media.ImageMessageParser;
import com.yy.mobile.richtext.media.MediaPathManager;
import com.yy.mobile.richtext.media.VoiceMessageDetector;
import com.yy.mobile.sdkwrapper.yylive.media.event.ChannelUpdateEvent;
import com.yy.mobile.ui.report.event.ReportQueryImMsgEventArgs;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.HttpsUrlHelpers;
import com.yy.mobile.util.Md5Helper;
import com.yy.mobile.util.ThreadUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.optional.OptionalValue;
import com.yy.mobile.util.pref.PrefHelper;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.blackList.IImBlackListCore;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.db.DbManager;
import com.garvato.core.im.event.RequestUnreadCountOf1v1EventArgs;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.bratevik.AudioCallbacks;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import io.reactivex.annotations.NonNull;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 1v1个人聊天业务逻辑
 */
public class Im1v1CoreImpl extends AbstractBaseCore implements ISayHelloCore {

    private static final String TAG = "Im1v1CoreImpl";
    private static final boolean IS_DEBUG = true;
    /**
     * Subtracted from a notified seqId when there is no usable local sequence, so the first pull
     * starts that many positions earlier. Values below it start at 0. Example: seqId 105 pulls
     * from 85; seqId 12 pulls from 0.
     */
    private static final int SEQ_OFFSET = 20;
    private static final String UN_FRIEND_USER_TABLE_KEY = "im_un_friend_user_table_name";
    /**
     * Each of these two prefixes is joined with a buddy uid to form a preference key. The flags
     * under those keys let queryUnreadCount and queryFirstUnreadMsg skip their very first call for
     * each uid.
     */
    private static final String READ_COUNT_KEY_PREFIX = "bug_fix_readed_state_count";
    private static final String FIRST_UNREAD_KEY_PREFIX = "bug_fix_readed_state_first_unread";

    /**
     * Holds the voice message that is playing now and its peer. Download callbacks compare
     * voiceMsg by reference with the one held here to decide whether playback should still start.
     */
    public static class PlayingVoice {
        long peerUid;
        Im1v1MsgInfo voiceMsg;
    }

    /**
     * Return value of computeMsgMaxSeq: the highest sequence pair across the whole batch, plus one
     * BuddySeqPair per slice in slice order.
     */
    private static class MsgSyncResult {
        private final MaxSeqInfo maxSeqInfo;
        private final List<BuddySeqPair> buddyPairs;

        MsgSyncResult(MaxSeqInfo maxSeqInfo, List<BuddySeqPair> buddyPairs) {
            this.maxSeqInfo = maxSeqInfo;
            this.buddyPairs = buddyPairs;
        }

        MaxSeqInfo getMaxSeqInfo() {
            return maxSeqInfo;
        }

        /**
         * Linear scan that returns the first pair whose buddy uid matches, or null when none
         * matches. Callers that store the result can therefore store null.
         */
        BuddySeqPair findBuddyPair(long buddyId) {
            for (BuddySeqPair pair : buddyPairs) {
                if (pair.getBuddyUid() == buddyId) {
                    return pair;
                }
            }
            return null;
        }
    }

    /**
     * Highest (maxSeq1, maxSeq2) pair received so far. It is null after logout or an account
     * change until queryMaxSeqThen or an incoming batch rebuilds it. Pulls start from it, and each
     * update is saved through imDbCore.save1v1MsgMaxSeq.
     */
    private MaxSeqInfo currentSeq;
    /**
     * Set by the buddy-list handler from requestMyYyId. SendMsgTask uses it as the sender id only
     * when there is no cached login user info. It is static so the static nested SendMsgTask can
     * read it, and it stays 0 until the request succeeds.
     */
    private static long myYyId = 0;
    /**
     * Set by updateChannelSids from the current channel just before it leaves that channel, which
     * playVoice triggers. Read back through getTopSid and getSubSid.
     */
    private long topSid;
    private long subSid;

    /**
     * Set by internalPlayVoice. Cleared by completePlayVoice, notifyPlayVoiceError and
     * stopPlayVoice; the first two of these post an event while clearing it.
     */
    private PlayingVoice playingVoice;
    /**
     * The recording most recently started by startVoiceRecord. stopVoiceRecord acts on this one
     * only, even when older entries are still in recordingVoices.
     */
    private ImVoiceMsg recordingVoice;

    /**
     * For each buddy, the highest sequence pair from the last batch saved for that buddy.
     * syncServerMsgState uploads it as the read position. A value can be null, because it comes
     * from findBuddyPair.
     */
    private Map<Long, BuddySeqPair> buddySeqPairs = new ArrayMap<>();
    /**
     * Local seqId of each buddy's latest message, recorded by onLastestMsg and sent to other
     * devices by syncMultiDeviceMsgState.
     */
    private Map<Long, Long> latestSeqIds = new HashMap<>();
    /**
     * Messages created here, grouped by buddy. internalSendMsg appends to it, and handleIm1v1Msgs
     * hands the live map to ImMsgConverter.convertMsgMap. It is emptied only for buddy state 16,
     * on IM logout, and on an account change.
     */
    private Map<Long, List<Im1v1MsgInfo>> unsentMsgs = new HashMap<>();
    /**
     * Last state reported for each buddy through onBuddyStateChanged. isBuddyFriend reads it, and
     * handleIm1v1Msgs passes it into message conversion.
     */
    private Map<Long, Integer> buddyStates = new HashMap<>();

    /**
     * Login uid seen at the last database-ready event. It starts at 0, and resetOnAccountChange
     * compares it with the current uid to decide whether to wipe per-account state.
     */
    private long lastAccountUid;

    private IImDbCore imDbCore;

    public Im1v1CoreImpl() {
        // msgHandler is a field initializer, so it already exists here even though it is declared
        // further down. The send loop is not started in the constructor; it first runs when a
        // database-ready event reaches resetOnAccountChange with a uid that differs from
        // lastAccountUid.
        ICoreManagerBase.addClient(this);
        ImModuleManager.addHandler(msgHandler);
        // imDbCore is assigned before the event subscriptions below, because their callbacks reach
        // the database through it.
        imDbCore = DbManager.getCore(IImDbCore.class);
        subscribeUnreadCountEvents();
        DbManager.tryFetchImDbData();
        subscribeChannelEvents();
    }

    @Override
    public long getTopSid() {
        return topSid;
    }

    @Override
    public long getSubSid() {
        return subSid;
    }

    @Override
    public void setSubSid(long mSubSid) {
        this.subSid = mSubSid;
    }

    @Override
    public void setTopSid(long mTopSid) {
        this.topSid = mTopSid;
    }

    /**
     * Does nothing when there is no channel. Otherwise it copies topSid and subSid from the
     * current channel info and then leaves, so the ids are kept after the leave.
     */
    @Override
    public void updateChannelSids() {
        ChannelState state = ICoreManagerBase.getChannelLinkCore().getChannelState();
        if (state != ChannelState.No_Channel) {
            setTopSid(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
            setSubSid(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid);
            ICoreManagerBase.getChannelLinkCore().leaveChannel();
        }
    }

    /**
     * Reports the location as the host's location update does: the city and county ids go where
     * the city and district names go; country and province are left empty.
     */
    @Override
    public void updateLocationInfo(long lat, long lon, long cityId, long locCounty) {
        ImRequestSender.sendUpdateLocation("", "", String.valueOf(cityId), String.valueOf(locCounty), lat, lon);
    }

    @Override
    public Maybe<Long> requestMyYyId() {
        Logger.info(TAG, "Im1v1CoreImpl.requestMyYYId call");
        return ImSdkWrapper.ImSdkWrapperHolder.getInstance().getMyImId();
    }

    /**
     * Each RequestUnreadCountOf1v1EventArgs posted on EventCenter becomes a queryUnreadCount call
     * for its buddy id. Stream errors are only logged.
     */
    private void subscribeUnreadCountEvents() {
        EventCenter.getDefault().register(RequestUnreadCountOf1v1EventArgs.class)
                        .subscribe(new Consumer<RequestUnreadCountOf1v1EventArgs>() {
            @Override
            public void accept(@NonNull RequestUnreadCountOf1v1EventArgs args) {
                onRequestUnreadCount(args);
            }

            public void onRequestUnreadCount(@NonNull RequestUnreadCountOf1v1EventArgs args) {
                queryUnreadCount(args.getBuddyId());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                logRequestUnreadCountError(throwable);
            }

            public void logRequestUnreadCountError(@NonNull Throwable throwable) {
                Logger.warn(TAG, "", throwable);
            }
        });
    }

    /**
     * Any channel update ends the playback state through completePlayVoice, which posts
     * PlayVoiceStop only if a voice was marked as playing.
     */
    private void subscribeChannelEvents() {
        EventCenter.getDefault().register(ChannelUpdateEvent.class).subscribe(new Consumer<ChannelUpdateEvent>() {
            @Override
            public void accept(@NonNull ChannelUpdateEvent event) {
                onChannelUpdate(event);
            }

            public void onChannelUpdate(@NonNull ChannelUpdateEvent event) {
                completePlayVoice();
            }
        });
    }

    private YYHandler msgHandler = new YYHandler(Looper.getMainLooper()) {

        // A buddy-list response serves as a trigger: the lists are only logged, then the own id is
        // requested into myYyId and the offline pull starts. pullOfflineMsgs runs right away, not
        // after the id arrives, so a send that runs before then with no cached user info uses
        // myYyId 0.
        @MessageHandler(message = 42006)
        public void onImGetBuddyListRes(ArrayList<Long> blockUid, ArrayList<Long> blankUid,
                        Map<Integer, ProtocolMessages.FriendIdList> buddyList, Map<Integer, String> folderList) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onImGetBuddyListRes blockUid = %d, blankUid = %d, buddyList = %d, folderList = %d",
                                CollectionUtils.size(blockUid), CollectionUtils.size(blankUid),
                                CollectionUtils.mapSize(buddyList), CollectionUtils.mapSize(folderList));
            }
            Logger.info(TAG, "Im1v1CoreImpl onImGetBuddyListRes sucess and requestMyYYId");
            requestMyYyId().subscribe(new Consumer<Long>() {
                @Override
                public void accept(@NonNull Long result) {
                    onRequestMyYyIdSucceeded(result);
                }

                public void onRequestMyYyIdSucceeded(@NonNull Long result) {
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(TAG, "myYYId = " + result);
                    }
                    myYyId = result;
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    logRequestMyYyIdError(throwable);
                }

                public void logRequestMyYyIdError(@NonNull Throwable throwable) {
                    Logger.errorWithThrowable(TAG, "requestMyYYId failed.", throwable);
                }
            });
            pullOfflineMsgs();
        }

        /**
         * 登录后推送消息
         * @param seqSrv
         * @param seqSrvEx
         * @param imChatMsg
         */
        @MessageHandler(message = 41010)
        public void onPullLoginImMessage(long seqSrv, long seqSrvEx, Map<Long, DataDefs.ImChatMsg> imChatMsg,
                        Map<Long, Pair<Long, Long>> maxReadSeqs) {
            // Only this login push passes read-sequence maps into handleIm1v1Msgs, so only this
            // path resets local read state through resetDbMsgReadState.
            Logger.info(TAG, "[zy] onPullLoginImMessage seqSrv ==" + seqSrv + "seqSrvEx == " + seqSrvEx);
            handleIm1v1Msgs(imChatMsg, maxReadSeqs);
        }

        // A notification carries no messages; it only starts a pull. With no usable local pair
        // (null, or both parts 0), a new pair is seeded from the notified ids minus SEQ_OFFSET and
        // a login-style pull is sent. Otherwise an incremental pull starts from currentSeq.
        @MessageHandler(message = 41008)
        public void onNewMsgNotify(long seqId, long seqIdex) {
            Logger.info(TAG, "onNewMsgNotify seqId = " + seqId + ", seqIdex = " + seqIdex);
            if (currentSeq == null || (currentSeq != null && currentSeq.maxSeq1 == 0 && currentSeq.maxSeq2 == 0)) {
                Logger.info(TAG, "onNewMsgNotify current is NULL or mCurrentSeq = " + currentSeq);
                currentSeq = new MaxSeqInfo(1);
                // Example: seqId 50 with seqIdex 7 seeds maxSeq1 30 and maxSeq2 7. seqId 15 is
                // below SEQ_OFFSET, so it seeds maxSeq1 0.
                currentSeq.maxSeq1 = seqId >= SEQ_OFFSET ? (int) (seqId - SEQ_OFFSET) : 0;
                currentSeq.maxSeq2 = seqIdex;
                Logger.info(TAG, "onNewMsgNotify currentseq null to pull seq = "
                        + currentSeq.maxSeq1 + ", seqex = " + currentSeq.maxSeq2 + ", userid = " + LoginUtil.getUid());
                pullMsgsFromServer(LoginUtil.getUid(), currentSeq.maxSeq1, currentSeq.maxSeq2, null);
            } else {
                Logger.info(TAG, "onNewMsgNotify mCurrentSeq.maxSeq1 = " + currentSeq.maxSeq1 +
                                ", mCurrentSeq.maxSeq2 = " + currentSeq.maxSeq2 + ", userid = " + LoginUtil.getUid());
                // The incremental pull's result arrives in onPullImChatMsgRes.
                ImChatOutlet.pullImMsg(currentSeq.maxSeq1, currentSeq.maxSeq2);
            }
        }

        @MessageHandler(message = 41009)
        public void onPullImChatMsgRes(long seqSrv, long seqSrvEx,
                        Map<Long, DataDefs.ImChatMsg> imChatMsg) {
            // Passes no read-sequence map, so database read state is left as it is for incremental
            // pulls.
            Logger.info(TAG, "onPullImChatMsgRes seqSrv ==" + seqSrv + "seqSrvEx == " + seqSrvEx);
            handleIm1v1Msgs(imChatMsg, null);
        }

        //返回结果，更改消息的reverse字段
        @MessageHandler(message = 41029)
        public void onImAnalyzerMsgAlert(byte mResType, long mFromId, long mToId, long mGName, int mT, String mAlertWords, long mSeqId, long mSeqIdEx) {
            // First advances currentSeq with the alert's pair, only if that pair is higher, and
            // saves it. It then looks up the message by sender and mGName, writes mAlertWords into
            // reverse3 and saves the message. When the lookup fails or finds nothing, a record of
            // sender, words and mGName is parked in pendingReadMarks, and handleIm1v1Msgs applies
            // it when the message arrives in a later batch.
            Logger.info(TAG, "queryFriendMsgBySeqID id=16842960 mFromId =" + mFromId + " mResType=" + mResType + " mAlertWords=" + mAlertWords + "seqId ==" + mSeqId + "seqIdEx ==" + mSeqIdEx);
            updateMaxSeq(currentSeq, mSeqId, mSeqIdEx);
            imDbCore.save1v1MsgMaxSeq(currentSeq).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    logSaveMaxSeqError(throwable);
                }

                public void logSaveMaxSeqError(@NonNull Throwable throwable) {
                    Logger.errorWithThrowable(TAG, "save1v1MsgMaxSeq failed.", throwable);
                }
            });
            imDbCore.query1v1MsgBySeq(mFromId, mGName, mAlertWords).subscribe(new Consumer<Im1v1MsgInfo>() {
                @Override
                public void accept(@NonNull Im1v1MsgInfo info) {
                    onQueryMsgBySeqSuccess(info);
                }

                public void onQueryMsgBySeqSuccess(@NonNull Im1v1MsgInfo info) {
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(TAG, "queryFriendMsgBySeqID success");
                    }
                    info.reverse3 = mAlertWords;
                    try {
                        // The seqId is added to the buddy's live set before the save. The catch
                        // covers an exception thrown by either call.
                        getSeqIdsForBuddy(mFromId).add(info.seqId);
                        imDbCore.save1v1Msg(mFromId, info).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
                    } catch (Exception exception) {
                        Logger.error(TAG, "queryFriendMsgBySeqID fail, buddyid = " + mFromId + " seqID=" + mGName);
                        Logger.error(TAG, "queryFriendMsgBySeqID fail,error" + exception.toString());
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    onQueryMsgBySeqError(throwable);
                }

                public void onQueryMsgBySeqError(@NonNull Throwable throwable) {
                    Logger.error(TAG, "queryFriendMsgBySeqID error e = " + throwable);
                    // Lookup error: the alert is kept so a later incoming batch can still carry
                    // the words onto the message.
                    UserSeqRecord record = new UserSeqRecord(mFromId, mAlertWords, mGName);
                    pendingReadMarks.add(record);
                }
            }, new Action() {
                // Completion without a value means the message is not stored yet, so the alert is
                // parked the same way as on error.
                public void run() {
                    Logger.error(TAG, "queryFriendMsgBySeqID with invaild param buddyid = " + mFromId);
                    UserSeqRecord record = new UserSeqRecord(mFromId, mAlertWords, mGName);
                    pendingReadMarks.add(record);
                }
            });
        }

        @MessageHandler(message = 42031)
        public void onMutualLoginSyncReadInfo(long friednUid, long seqId) {
            // Another device read this conversation. Every message from the buddy is marked read
            // locally; seqId is only logged, not used as a bound.
            imDbCore.updateAllMsgRead(friednUid).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    logUpdateAllReadError(throwable);
                }

                public void logUpdateAllReadError(@NonNull Throwable throwable) {
                    Logger.errorWithThrowable(TAG, "updateAllMsgRead onError ", throwable);
                }
            });
            Logger.info(TAG, "onMutualLoginSyncReadInfo friednUid = " + friednUid + ", seqId = " + seqId);
            // ChannelIdEvent is posted without waiting for the database update above to finish.
            notifyBuddyReadSync(friednUid);
        }

        @MessageHandler(message = 41007)
        public void onSendChatMsgRes(long receiverUid, long seqId, byte type, int code,
                        String content, long globSeqId, long globSeqIdEx) {
            // Server acknowledgement of a send. The result is forwarded as an ImMessageEvent keyed
            // by receiver and local seqId, with the global pair placed in the send-time and
            // expire-time slots. The same global pair is then stored on the local row.
            Logger.info(TAG, "onSendChatMsgRes receiverUid = " + receiverUid + ",immsg id seqId = " + seqId + ", globSeqId = " + globSeqId);
            ImMessageEvent.ImMessageEventBuilder builder = new ImMessageEvent.ImMessageEventBuilder();
            builder.setMsgId(receiverUid).setSeqId(seqId).setType(type).setCode(code).setContent(content)
                            .setSendTime(globSeqId).setExpireTime(globSeqIdEx);
            EventCenter.getDefault().post(builder.create());
            imDbCore.updateSentMsg(receiverUid, seqId, globSeqId, globSeqIdEx).subscribe(Functions.emptyConsumer(),
                            new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    logUpdateSentMsgError(throwable);
                }

                public void logUpdateSentMsgError(@NonNull Throwable throwable) {
                    Logger.error(TAG, "updateSentMsg failed. receiverUid: %d, seqId: %d, globSeqId: %d, globSeqIdEx: %d",
                                    receiverUid, seqId, globSeqId, globSeqIdEx, throwable);
                }
            });
        }

        @MessageHandler(message = 41018)
        public void onSendImChatTimeout(long peerUid, long localSeqId, long value) {
            // Timeout path: the local row gets sendType 32, the value this class assigns to every
            // failed send. A failure ImMessageEvent with code 1 and zero times is posted, and a
            // timeout statistic is reported.
            Logger.info(TAG, "onSendImChatTimeout peerUid = " + peerUid + ", localSeqId = " + localSeqId);
            imDbCore.updateSentMsgState(peerUid, localSeqId, 32).subscribe(Functions.emptyConsumer(),
                            new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    logUpdateSentStateError(throwable);
                }

                public void logUpdateSentStateError(@NonNull Throwable throwable) {
                    Logger.errorWithThrowable(TAG, "updateSentMsgSentState onError ", throwable);
                }
            });
            ImMessageEvent.ImMessageEventBuilder builder = new ImMessageEvent.ImMessageEventBuilder();
            builder.setMsgId(peerUid).setSeqId(localSeqId)
                            .setType((byte) 0).setCode(1).setContent("发送消息失败")
                            .setSendTime(0L).setExpireTime(0L);
            EventCenter.getDefault().post(builder.create());
            CoreFactory.getCore(IHiidoStatisticCore.class)
                            .sendEventStatistic(LoginUtil.getUid(), "IMSendMessage", "TimeOut");
        }

        //去数据库查询消息，消息序列是连续的则已读
        @MessageHandler(message = 41020)
        public void onNewMsgAndReadInfoNotify(final long seqId, final long seqIdex, final long mLastestSyncBuddyUid, final long mLastestSyncReadSeqId) {
            // currentSeq is reloaded from the database first, so the checks below use the stored
            // pair. With no usable pair, it seeds and pulls the same way onNewMsgNotify does.
            // Otherwise it reads the synced buddy's last read message before deciding whether to
            // pull.
            queryMaxSeqThen(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "onNewMsgAndReadInfoNotify seqid = " + seqId + ", seqidex = " + seqIdex +
                                    ", lastestSyncBuddyUid = " + mLastestSyncBuddyUid + ", lastestSyncReadSeqId = " + mLastestSyncReadSeqId);
                    if (currentSeq == null || (currentSeq != null && currentSeq.maxSeq1 == 0 && currentSeq.maxSeq2 == 0)) {
                        Logger.info(TAG, "onNewMsgAndReadInfoNotify current is NULL or currentseq  = " + currentSeq);
                        currentSeq = new MaxSeqInfo(1);
                        currentSeq.maxSeq1 = seqId >= SEQ_OFFSET ? (int) (seqId - SEQ_OFFSET) : 0;
                        currentSeq.maxSeq2 = seqIdex;
                        Logger.info(TAG, "onNewMsgAndReadInfoNotify currentseq null to pull seq = "
                                        + currentSeq.maxSeq1 + ", seqex = " + currentSeq.maxSeq2 + ", userid = " + LoginUtil.getUid());
                        pullMsgsFromServer(LoginUtil.getUid(), currentSeq.maxSeq1, currentSeq.maxSeq2, null);
                    } else {
                        imDbCore.queryBuddyLastedReadMsg(mLastestSyncBuddyUid).subscribe(new Consumer<Im1v1MsgInfo>() {
                            @Override
                            public void accept(@NonNull Im1v1MsgInfo msgInfo) {
                                onLastReadMsgQueried(msgInfo);
                            }

                            public void onLastReadMsgQueried(@NonNull Im1v1MsgInfo msgInfo) {
                                if (!Logger.isLogLevelAboveDebug()) {
                                    Logger.debug(TAG, "queryBuddyLastedReadMsgSeq success " + msgInfo);
                                }
                                // The pull of unread senders is skipped only when compareSeq of
                                // the local pair against the notified pair is positive and the
                                // last read message's local seqId is above the synced read seqId.
                                // In every other case queryUnreadSenderUids runs.
                                int diff = ImSeqUtils.compareSeq(currentSeq.maxSeq1, currentSeq.maxSeq2, seqId, seqIdex);
                                if (diff > 0 && msgInfo.getSeqId() > mLastestSyncReadSeqId) {
                                    return;
                                }
                                queryUnreadSenderUids();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) {
                                logLastReadMsgError(throwable);
                            }

                            public void logLastReadMsgError(@NonNull Throwable throwable) {
                                Logger.errorWithThrowable(TAG, "queryBuddyLastedReadMsgSeq error ", throwable);
                            }
                        });
                    }
                }
            });
        }
    };

    private void updateSeqOnEmptyPull(long sfatRes, long sfatResEx, Map<Long, DataDefs.ImChatMsg> mImCHatMsg) {
        Logger.info(TAG, "seqInfo = " + currentSeq + ", seqSrv = " + sfatRes
                        + ", seqSrvEx = " + sfatResEx + ", chatMsg = " + mImCHatMsg);

        if (mImCHatMsg != null && mImCHatMsg.size() == 0) {
            if (currentSeq == null) {
                currentSeq = new MaxSeqInfo(1);
                currentSeq.maxSeq1 = sfatRes;
                currentSeq.maxSeq2 = sfatResEx;
            } else {
                // 本地序列号比服务器的大时，回退到服务器序列号
                if (currentSeq.maxSeq1 > sfatRes) {
                    currentSeq.maxSeq1 = sfatRes;
                    currentSeq.maxSeq2 = sfatResEx;
                } else if (currentSeq.maxSeq1 == sfatRes) {
                    if (currentSeq.maxSeq2 > sfatResEx) {
                        currentSeq.maxSeq1 = sfatRes;
                        currentSeq.maxSeq2 = sfatResEx;
                    }
                }
            }
            imDbCore.save1v1MsgMaxSeq(currentSeq).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    logSaveSeqInfoErrorOnEmpty(throwable);
                }

                public void logSaveSeqInfoErrorOnEmpty(@NonNull Throwable throwable) {
                    Logger.errorWithThrowable(TAG, "save1v1MsgMaxSeq failed.", throwable);
                }
            });
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "after fixLocalSeqIdPullMsg seqInfo = " + currentSeq + ", seqSrv = " + sfatRes
                                + ", seqSrvEx = " + sfatResEx + ", chatMsg = " + mImCHatMsg);
            }
        }
    }

    /**
     * Keeps the larger pair, comparing maxSeq1 first and using maxSeq2 only to break ties; both
     * parts are replaced together. Example: with current (5, 9), an incoming (5, 12) gives (5,
     * 12), (6, 0) gives (6, 0), and (4, 99) is only logged. A null seqInfo is logged and ignored.
     */
    private void updateMaxSeq(MaxSeqInfo seqInfo, long seqIdHigh, long seqIdLow) {
        if (seqInfo == null) {
            Logger.error(TAG, "computeSequence error, current seq is NULL");
            return;
        }
        //如果收到的seq比现有的seq大, 则提交最大的seq
        if (seqIdHigh > seqInfo.maxSeq1) {
            seqInfo.maxSeq1 = seqIdHigh;
            seqInfo.maxSeq2 = seqIdLow;
        } else if (seqIdHigh == seqInfo.maxSeq1) {
            if (seqIdLow > seqInfo.maxSeq2) {
                seqInfo.maxSeq1 = seqIdHigh;
                seqInfo.maxSeq2 = seqIdLow;
            }
        } else {
            Logger.info(TAG, "seqIdHigh = " + seqIdHigh + ", seqIdHigh = " + seqIdHigh);
            Logger.info(TAG, "seqInfo.maxSeq1 = " + seqInfo.maxSeq1 + ", seqInfo.maxSeq2 = " + seqInfo.maxSeq2);
        }
    }

    /**
     * Central intake for an incoming batch. It converts the map into per-buddy slices, advances
     * and saves currentSeq, resets read state when read sequences are given, and applies parked
     * alert words. For each slice it then records say-hello and add-friend senders, saves the
     * messages, marks them read up to the user's own latest message, and starts voice downloads.
     * Last, it posts the slices that are not blacklisted as an ImSessionListEvent.
     */
    private void handleIm1v1Msgs(Map<Long, DataDefs.ImChatMsg> chatMsgMap, Map<Long, Pair<Long, Long>> readMaxSeqMap) {
        Logger.info(TAG, "handleIm1v1Msg chat msg = "
                        + chatMsgMap + ", readMaxSeq = " + readMaxSeqMap + ", mCurrentSeq = " + currentSeq);
        // currentSeq is created before the empty-batch return, so even an empty batch leaves it
        // non-null.
        if (currentSeq == null) {
            currentSeq = new MaxSeqInfo(1);
            Logger.warn(TAG, "handleIm1v1Msg currentseq is NULL");
        }
        if (CollectionUtils.isMapEmpty(chatMsgMap)) {
            Logger.warn(TAG, "handleIm1v1Msg chatmsg is NULL");
            return;
        }
        // The converter receives the live buddyStates and unsentMsgs maps, not copies.
        MsgListHolder holder = ImMsgConverter.convertMsgMap(LoginUtil.getUid(),
                        chatMsgMap, readMaxSeqMap, buddyStates, unsentMsgs);
        final List<ImMsgSyncResult> resultList = holder.getPrimaryList();
        MsgSyncResult result = computeMsgMaxSeq(resultList);
        MaxSeqInfo info = result.getMaxSeqInfo();
        // Only ever moves currentSeq forward. A batch older than the local pair leaves it
        // unchanged, but it is still saved below.
        updateMaxSeq(currentSeq, info.maxSeq1, info.maxSeq2);
        imDbCore.save1v1MsgMaxSeq(currentSeq).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                logSaveSeqInfoError(throwable);
            }

            public void logSaveSeqInfoError(@NonNull Throwable throwable) {
                Logger.errorWithThrowable(TAG, "save1v1MsgMaxSeq failed.", throwable);
            }
        });
        Logger.info(TAG, "handleIm1v1Msg read mCurrentSeq = " + currentSeq + ", buddy size = " + resultList.size()
                        + ", msgMaxSeq = { " + info.maxSeq1 + " , " + info.maxSeq2 + " } ");

        //同步服务器数据库数据
        resetDbMsgReadState(readMaxSeqMap);

        //外链被解析，数据库数据还不存在
        for (int i = pendingReadMarks.size() - 1; i >= 0; i--) {
            UserSeqRecord seqUser = pendingReadMarks.get(i);
            ImMsgSyncResult slice = holder.findBySeqId(seqUser.uid);
            if (slice == null) {
                continue;
            }
            List<Im1v1MsgInfo> infos = slice.getMsgList();
            for (int j = 0; j < infos.size(); j++) {
                Im1v1MsgInfo info1 = infos.get(j);
                if (info1.getSeqId() == seqUser.seq) {
                    info1.reverse3 = seqUser.name;
                    pendingReadMarks.remove(i);
                    break;
                }
            }

        }
        //缓存新消息
        for (ImMsgSyncResult slice : resultList) {
            final List<Im1v1MsgInfo> msgList = slice.getMsgList();
            List<Im1v1MsgInfo> otherMsgList = slice.getOtherMsgList();
            Im1v1MsgInfo mine = null;
            List<Long> sayHelloUids = new ArrayList<Long>();
            List<Long> addFriendUids = new ArrayList<Long>();
            // 加打招呼好友并且只获取最后一条自己的消息
            for (int i = msgList.size() - 1; i >= 0; i--) {
                Im1v1MsgInfo info1 = msgList.get(i);
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(this, "[zy] handleIm1v1Msg info msg.type== " + info1.msgType);
                }
                if (info1.msgType == 11) {
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(this, "[zy] sayhello info == " + info1.msgType);
                    }
                    sayHelloUids.add(info1.sendUid);
                } else if (info1.msgType == 10 ||
                                info1.msgType == 5) {
                    addFriendUids.add(info1.sendUid);
                }
                // The match is kept in mine and used below as the read bound for this slice.
                if (info1.sendUid == LoginUtil.getUid()) {
                    mine = info1;
                    break;
                }
            }
            if (!CollectionUtils.isEmpty(sayHelloUids)) {
                ICoreManagerBase.getCore(IImFriendCore.class).batchSaveSayHelloUid(sayHelloUids);
            }
            if (!CollectionUtils.isEmpty(addFriendUids)) {
                ICoreManagerBase.getCore(IImFriendCore.class).addFriendTips(addFriendUids);
            }
            Logger.info(TAG, "handleIm1v1Msg read max seq = "
                            + (readMaxSeqMap == null || readMaxSeqMap.get(slice.getSyncTime()) == null ?
                            "NULL" : readMaxSeqMap.get(slice.getSyncTime()).first));
            try {
                Logger.info(TAG, "handleIm1v1Msg save1v1Msg buddy msg size = "
                                + msgList.size() + ", buddyId = " + slice.getSyncTime());
                Logger.info(TAG, "handleIm1v1Msg save1v1Msg buddy unread msg size = "
                                + otherMsgList.size() + ", buddyId = " + slice.getSyncTime());
                //保存数据库
                imDbCore.save1v1MsgList(slice.getSyncTime(), msgList).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) {
                        onBuddyMsgsSaved(aLong);
                    }

                    public void onBuddyMsgsSaved(@NonNull Long aLong) {
                        ImMsgSyncResult bslice = new ImMsgSyncResult(msgList, slice.getSyncTime(), msgList);
                        MsgSyncResult result = computeMsgMaxSeq(Collections.singletonList(bslice));
                        buddySeqPairs.put(slice.getSyncTime(), result.findBuddyPair(slice.getSyncTime()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        logSaveBuddyMsgError(throwable);
                    }

                    public void logSaveBuddyMsgError(@NonNull Throwable throwable) {
                        Logger.errorWithThrowable(TAG, "save1v1Msg failed.", throwable);
                    }
                });
                // When the user has a message in this slice, everything up to that message's
                // global pair is marked read, and then the unread count is queried again. The
                // count's value is not used by this chain.
                if (mine != null) {
                    long seqId = mine.globSeqid;
                    long seqIdex = mine.globSeqIdEx;
                    imDbCore.update1v1MsgRead(slice.getSyncTime(), seqId, seqIdex)
                                    .concatMap(new Function<Integer, MaybeSource<?>>() {
                                        public MaybeSource<?> apply(@NonNull Integer integer) {
                                            return onReadCountFlow(integer);
                                        }

                                        public MaybeSource<?> onReadCountFlow(@NonNull Integer integer) {
                                            return imDbCore.queryCountOfUnreadMsg(slice.getSyncTime(), LoginUtil.getUid());
                                        }
                                    })
                                    .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            logUpdateReadError(throwable);
                        }

                        public void logUpdateReadError(@NonNull Throwable throwable) {
                            Logger.warn(TAG, "update1v1MsgRead onFail, buddy id = " + slice.getSyncTime());
                        }
                    });
                }
            } catch (SQLException e) {
                Logger.error(TAG, "handleIm1v1Msg error happen, e = " + e);
            }
            // Starts downloads for any voice messages in the slice that point at a URL, using the
            // default log-only listeners.
            downloadVoiceMsgs(msgList, null, null);
        }

        // Slices of blacklisted buddies are still saved above; they are only left out of the
        // session-list event.
        EventCenter.getDefault().post(new ImSessionListEvent(filterBlackList(resultList), true));
    }

    //下载单条语音消息
    private void downloadVoiceMsg(final Im1v1MsgInfo msg, HttpResponseListener<String> listener, ErrorListener errorListener) {
        // Wraps the single message in a list so it shares the batch download path, including the
        // fallback listeners.
        List<Im1v1MsgInfo> msgs = new ArrayList<Im1v1MsgInfo>();
        msgs.add(msg);

        downloadVoiceMsgs(msgs, listener, errorListener);
    }

    /**
     * 下载语音消息
     * @param msgList
     * @param listener
     * @param errorListener
     */
    private void downloadVoiceMsgs(final List<Im1v1MsgInfo> msgList, HttpResponseListener<String> listener,
                    ErrorListener errorListener) {
        // Messages that are not voice, and voice messages with local paths, are skipped. Each URL
        // voice is downloaded over https to getVoiceFilePath(url), so the target file depends only
        // on the URL. One listener pair serves every download in the list.
        if (CollectionUtils.isEmpty(msgList)) {
            Logger.warn(TAG, "downloadVoiceMsg msg is empty");
            return;
        }
        if (listener == null) {
            listener = new HttpResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    logDownloadVoiceResponse(response);
                }

                public void logDownloadVoiceResponse(String response) {
                    if (!Logger.isLogLevelAboveVerbose()) {
                        Logger.verbose(TAG, "downloadVoiceMsg onResponse = " + response);
                    }
                }
            };
        }
        if (errorListener == null) {
            errorListener = new ErrorListener() {
                @Override
                public void onErrorResponse(RequestError error) {
                    Logger.error(TAG, "downloadVoiceMsg error = " + error);
                }
            };
        }
        for (final Im1v1MsgInfo msg : msgList) {
            if (VoiceMessageDetector.isVoiceMsg(msg.msgText)) {
                VoiceMessageDetector.VoiceMsgPayload payload = VoiceMessageDetector.parse(msg.msgText);
                if (VoiceMessageDetector.isUrl(payload.path)) {  //如果是url格式，需要下载，本地路径的就不处理
                    //下载文件
                    HttpRequestManager.instance().submitDownloadRequest(HttpsUrlHelpers.convertToHttps(payload.path),
                                    getVoiceFilePath(payload.path), listener, errorListener,
                                    new HttpProgressListener() {
                                        @Override
                                        public void onProgress(HttpProgressInfo httpProgressInfo) {
                                        }
                                    }, true);
                } else {
                    Logger.info(TAG, "info is local voice, info = " + msg);
                }
            }
        }
    }

    //根据url获取本地文件路径
    public static final String getVoiceFilePath(String url) {
        // Maps a URL to the voice cache dir plus the md5 of the URL plus ".aud". It returns an
        // empty string for a null or empty URL and null when the cache dir is unavailable;
        // internalPlayVoice treats both as "no path" through isNullOrEmpty.
        if (CollectionUtils.isNullOrEmpty(url)) {
            return "";
        }
        File cacheDir = MediaPathManager.getInstance().getVoiceCacheDir();
        if (cacheDir == null) {
            return null;
        }
        return cacheDir.getAbsolutePath() + File.separator + Md5Helper.md5(url) + ".aud";
    }

    /**
     * For each buddy in the map, marks messages read up to that buddy's (first, second) pair.
     * flatMap runs the updates together, and the first error ends the stream, so updates not yet
     * started are dropped and only a log line is written.
     */
    private void resetDbMsgReadState(Map<Long, Pair<Long, Long>> readMaxSeqMap) {
        if (CollectionUtils.isMapEmpty(readMaxSeqMap)) {
            Logger.info(TAG, "resetDBMsgReadState no read max seq");
            return;
        }
        Observable.fromIterable(readMaxSeqMap.entrySet())
                        .flatMap(new Function<Map.Entry<Long, Pair<Long, Long>>, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(@NonNull Map.Entry<Long, Pair<Long, Long>> entry) {
                return buildResetReadStateFlow(entry);
            }

            public ObservableSource<Integer> buildResetReadStateFlow(@NonNull Map.Entry<Long, Pair<Long, Long>> entry) {
                Long buddyUid = entry.getKey();
                Pair<Long, Long> numbers = entry.getValue();
                return imDbCore
                                .update1v1MsgRead(buddyUid, numbers.first, numbers.second)
                                .toObservable();
            }
        }).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                logResetReadStateError(throwable);
            }

            public void logResetReadStateError(@NonNull Throwable throwable) {
                Logger.error(TAG, "resetDBMsgReadState friend read state failed.");
            }
        });
    }

    /**
     * Drops slices whose buddy id is on the blacklist core's list; the core is cast to
     * ImBlackListCoreImpl to reach getBlackList. Empty input gives an immutable empty list;
     * otherwise a new list is built.
     */
    private List<ImMsgSyncResult> filterBlackList(List<ImMsgSyncResult> buddys) {
        if (CollectionUtils.size(buddys) <= 0) {
            return Collections.emptyList();
        }
        List<ImMsgSyncResult> filterList = new ArrayList<>(buddys.size());
        if (CollectionUtils.isEmpty(buddys)) {
            return filterList;
        }
        for (ImMsgSyncResult slice : buddys) {
            if (((ImBlackListCoreImpl) ICoreManagerBase.getCore(IImBlackListCore.class)).getBlackList().contains(slice.getSyncTime())) {
                Logger.info(TAG, "filterBlackList user is in black list uid = " + slice.getSyncTime());
                continue;
            }
            filterList.add(slice);
        }
        return filterList;
    }

    /**
     * Passes every message's global pair through updateMaxSeq twice: once into the batch-wide
     * maximum and once into the current slice's maximum. A slice with no messages still gets a (0,
     * 0) pair. Example: slice A with (3,1) and (3,4) and slice B with (2,9) give overall (3,4),
     * A=(3,4) and B=(2,9).
     */
    private MsgSyncResult computeMsgMaxSeq(List<ImMsgSyncResult> buddys) {
        MaxSeqInfo resultSeqInfo = new MaxSeqInfo(1, 0L, 0L);
        List<BuddySeqPair> buddyPairs = new ArrayList<>(buddys.size());
        if (CollectionUtils.isEmpty(buddys)) {
            return new MsgSyncResult(resultSeqInfo, buddyPairs);
        }
        for (ImMsgSyncResult slice : buddys) {
            List<Im1v1MsgInfo> list = slice.getMsgList();
            MaxSeqInfo buddySeqInfo = new MaxSeqInfo(1, 0L, 0L);
            if (!CollectionUtils.isEmpty(list)) {
                for (Im1v1MsgInfo info : list) {
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(TAG, "getMessageMaxSeq seqpair = [ " + info.globSeqid + " , "
                                        + info.globSeqIdEx + " ], buddyId = " + slice.getSyncTime());
                    }
                    updateMaxSeq(resultSeqInfo, info.globSeqid, info.globSeqIdEx);
                    updateMaxSeq(buddySeqInfo, info.globSeqid, info.globSeqIdEx);
                }
            }
            Logger.info(TAG, "getMessageMaxSeq each user seqpair = " + buddySeqInfo
                            + ", buddyId = " + slice.getSyncTime());
            buddyPairs.add(new BuddySeqPair(slice.getSyncTime(), buddySeqInfo.maxSeq1, buddySeqInfo.maxSeq2));
        }
        return new MsgSyncResult(resultSeqInfo, buddyPairs);
    }

    /**
     * Passes per to the database query and back inside the event. A successful page is posted as
     * Im1v1MessageListEvent and then handed to reportImMsgs. Errors are only logged, so no event
     * is posted.
     */
    @Override
    public void queryMsgByIndex(final long buddyUid, long seqId, long seqIdex, final long per) {
        imDbCore.query1v1MsgByIndex(buddyUid, seqId, seqIdex, per)
                        .subscribe(new Consumer<List<Im1v1MsgInfo>>() {
            @Override
            public void accept(@NonNull List<Im1v1MsgInfo> msgInfos) {
                onMsgsByIndexQueried(msgInfos);
            }

            public void onMsgsByIndexQueried(@NonNull List<Im1v1MsgInfo> msgInfos) {
                Im1v1MessageListEvent event = new Im1v1MessageListEvent(buddyUid, msgInfos, per);
                EventCenter.getDefault().post(event);
                reportImMsgs(buddyUid, msgInfos);
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                logQueryByIndexError(throwable);
            }

            public void logQueryByIndexError(@NonNull Throwable throwable) {
                Logger.errorWithThrowable(TAG, "query1v1MsgByIndex failed.", throwable);
            }
        });
    }

    /**
     * Formats each message as "im:" sender ":" text, skipping null entries, non-positive senders
     * and empty text, and posts the list with the given id. Nothing is posted for an empty input.
     * An input where every entry is skipped still posts an empty list.
     */
    private void reportImMsgs(long aerjIndex, List<Im1v1MsgInfo> infos) {
        if (!CollectionUtils.isEmpty(infos)) {
            List<String> msgs = new ArrayList<>();
            for (Im1v1MsgInfo info : infos) {
                if (info == null || info.sendUid <= 0 || TextUtils.isEmpty(info.msgText)) {
                    continue;
                }
                msgs.add("im:" + info.sendUid + ":" + info.msgText);
            }
            EventCenter.getDefault().post(new ReportQueryImMsgEventArgs(aerjIndex, msgs));
        }
    }

    /**
     * Database-only change; no event is posted here, unlike the state-17 branch of
     * onBuddyStateChanged.
     */
    @Override
    public void markAllMsgRead(long buddyUid) {
        imDbCore.updateAllMsgRead(buddyUid).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                logMarkAllReadError(throwable);
            }

            public void logMarkAllReadError(@NonNull Throwable throwable) {
                Logger.errorWithThrowable(TAG, "updateAllMsgRead onError ", throwable);
            }
        });
    }

    /**
     * Uploads the cached read position for uid. Nothing is sent when no batch has been saved for
     * that buddy since the cache was last cleared.
     */
    @Override
    public void syncServerMsgState(long uid) {
        BuddySeqPair seqPair = buddySeqPairs.get(uid);
        pushServerMsgState(uid, seqPair);
    }

    //同步多端数据
    private void pushServerMsgState(long buddyId, BuddySeqPair seqPair) {
        // Rejects non-positive ids and missing pairs. Otherwise it uploads a one-entry map from
        // buddyId to (maxSeq1, maxSeq2).
        if (buddyId <= 0 || (seqPair == null)) {
            Logger.warn(TAG, "syncServerMsgState buddyId = " + buddyId + " or seqPair = " + seqPair);
            return;
        }
        Map<Long, Pair<Long, Long>> readSeqMap = new ArrayMap<>();
        readSeqMap.put(buddyId, new Pair<Long, Long>(seqPair.getMaxSeq1(), seqPair.getMaxSeq2()));
        Logger.info(TAG, "syncServerMsgState uid = " + buddyId
                        + ", seqPair = [ " + seqPair.getMaxSeq1() + ", " + seqPair.getMaxSeq2() + " ]");
        ImChatOutlet.uploadSeqReadInfo(readSeqMap);
    }

    /**
     * Sends the local seqId of the buddy's latest message, as recorded by onLastestMsg, to the
     * user's other devices. Skipped for invalid uids and when no latest message has been recorded.
     */
    @Override
    public void syncMultiDeviceMsgState(long uid) {
        if (uid <= 0) {
            Logger.warn(TAG, "syncMutipleDevicesMsgState uid is INVALID");
            return;
        }
        Long localSeqIdLong = latestSeqIds.get(uid);
        if (localSeqIdLong == null) {
            Logger.warn(TAG, "syncMutipleDevicesMsgState localSeqId is null");
            return;
        }
        ImChatOutlet.mutualLoginSyncReadInfo(uid, localSeqIdLong);
    }

    /**
     * Database-client event. A null message is ignored, so the previously recorded seqId for that
     * uid is kept.
     */
    @CoreEvent(coreClientClass = IImDbClient.class)
    public void onLastestMsg(long uid, Im1v1MsgInfo msg) {
        if (msg != null) {
            latestSeqIds.put(uid, msg.seqId);
        }
    }

    private void notifyBuddyReadSync(long uid) {
        EventCenter.getDefault().post(new ChannelIdEvent(uid));
    }

    /**
     * Stores the new state first, so isBuddyFriend and later conversions see it. State 17 marks
     * everything read and posts the sync event. State 16 first pushes read positions to the server
     * and other devices, because those calls read buddySeqPairs and latestSeqIds, then drops the
     * buddy's cached entries and stops playback. Any other state is only stored.
     */
    @Override
    public void onBuddyStateChanged(long userId, int newState) {
        buddyStates.put(userId, newState);
        switch (newState){
            case 17:
                markAllMsgRead(userId);
                notifyBuddyReadSync(userId);
                break;
            case 16:
                syncServerMsgState(userId);
                syncMultiDeviceMsgState(userId);
                buddySeqPairs.remove(userId);
                latestSeqIds.remove(userId);
                unsentMsgs.remove(userId);
                // stopPlayVoice ignores its arguments, so any playing voice stops, not only this
                // buddy's.
                stopPlayVoice(0, null);
                break;
        }
    }

    /**
     * Example: uid 42 gives the read-count prefix followed by "42". firstUnreadKey builds its key
     * the same way with its own prefix.
     */
    private String readCountKey(long yyId) {
        return READ_COUNT_KEY_PREFIX + String.valueOf(yyId);
    }

    private String firstUnreadKey(long yyId) {
        return FIRST_UNREAD_KEY_PREFIX + String.valueOf(yyId);
    }

    /**
     * True only when the recorded state is 17. A buddy with no recorded state counts as 16 and
     * returns false.
     */
    @Override
    public boolean isBuddyFriend(long buddyId) {
        int state = buddyStates.containsKey(buddyId) ? buddyStates.get(buddyId) : 16;
        if (state == 17) {
            return true;
        }
        return false;
    }

    //查询新消息
    private void pullOfflineMsgs() {
        // Requires IM login. It reloads currentSeq from the database and then pulls from that
        // pair, together with the uids of buddies that still have unread messages.
        if (!ImLoginCore.getInstance().isImLoggedIn()) {
            Logger.error(TAG, "try to pull offline msgs but not login");
            return;
        }
        if (!Logger.isLogLevelAboveVerbose()) {
            Logger.verbose(TAG, "begin to queryOfflineMsgs");
        }
        queryMaxSeqThen(new Runnable() {
            @Override
            public void run() {
                queryUnreadSenderUids();
            }
        });
    }

    /**
     * Alerts whose target message was not in the database yet. onImAnalyzerMsgAlert fills it and
     * handleIm1v1Msgs drains it. Like every field initializer, it is set before the constructor
     * body runs.
     */
    private ArrayList<UserSeqRecord> pendingReadMarks = new ArrayList<>();

    /**
     * Needs a currentSeq. It queries buddies with unread messages and hands the list to
     * onUnreadUidsQueried, which sends the pull. On a database error there is only a log line and
     * no pull.
     */
    private void queryUnreadSenderUids() {
        if (currentSeq != null) {
            Logger.info(TAG, "loginPullImMsg begin to pull msgs");
            imDbCore.queryUnreadFriendUids()
                            .subscribe(new Consumer<List<Long>>() {
                @Override
                public void accept(@NonNull List<Long> longs) {
                    onUnreadSendersQueried(longs);
                }

                public void onUnreadSendersQueried(@NonNull List<Long> senderUidList) {
                    onUnreadUidsQueried(true, senderUidList);
                    if (!Logger.isLogLevelAboveVerbose()) {
                        Logger.verbose(this, "imdev,  queryUnreadFriendMsgSenderUidList senderUidList = " + senderUidList);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    logUnreadSendersError(throwable);
                }

                public void logUnreadSendersError(@NonNull Throwable throwable) {
                    Logger.errorWithThrowable(TAG, "queryUnreadFriendMsgSenderUidList onError ", throwable);
                }
            });
        } else {
            Logger.warn(TAG, "loginPullImMsg seq is NULL");
        }
    }

    /**
     * success comes as true from its only caller. currentSeq is read again at callback time, so
     * the pull uses whatever pair is current at that point.
     */
    private void onUnreadUidsQueried(boolean success, List<Long> senders) {
        if (!Logger.isLogLevelAboveVerbose()) {
            Logger.verbose(TAG, "onQuery1v1UnreadUserIds uid = " + senders + ", success = " + success);
        }
        if (success) {
            long loginedUid = LoginUtil.getUid();
            if (currentSeq != null) {
                Logger.info(TAG, "loginPullImMsg seq = " + currentSeq.maxSeq1
                                + ", seqex = " + currentSeq.maxSeq2 + ", userid = " + loginedUid);
                pullMsgsFromServer(loginedUid, currentSeq.maxSeq1, currentSeq.maxSeq2, senders);
            }
        }
    }

    /**
     * A (0, 0) pair is only logged; the pull is still sent. The sender list may be null, as it is
     * on the notification paths.
     */
    private void pullMsgsFromServer(long myUid, long seqId, long seqIdex, List<Long> mUnreadSenderUidsList) {
        Logger.info(TAG, "loginPullImMsgFromServer reqUid = " + myUid + ", seqId = " + seqId
                        + ", seqIdEx = " + seqIdex + ", readFrienlist = " + mUnreadSenderUidsList);
        if (seqId == 0 && seqIdex == 0) {
            Logger.error(TAG, "loginPullImMsgFromServer seqId INVALID");
        }
        ImChatOutlet.loginPullImMsg(myUid, seqId, seqIdex, mUnreadSenderUidsList);
    }

    //发送文本消息
    @Override
    public Im1v1MsgInfo sendTextMsg(long uid, String content) {
        // Plain text uses raw type 256, goes to the server, and is shown right away.
        return sendTextMsgWithType(uid, content, 256, true);
    }

    //发送指定类型的消息
    @Override
    public Im1v1MsgInfo sendTextMsgWithType(long uid, String content, int mxlayType, boolean sendToServer) {
        // Always posts the new-message event; only sendToServer can be chosen by the caller.
        return internalSendMsg(uid, content, mxlayType, sendToServer, true);
    }

    /**
     * Creates a local outgoing message with a fresh local seqId, appends it to the buddy's
     * unsentMsgs list, optionally posts it, saves it, and, unless the raw type is 257, queues a
     * SendMsgTask. Returns null for a non-positive uid or empty content. Voice placeholders (258)
     * are queued as well, but with sendToServer false their task only fills in the nickname.
     */
    public Im1v1MsgInfo internalSendMsg(long uid, String content, int msgRawType, boolean sendToServer,
                    boolean postEvent) {
        Im1v1MsgInfo restul = null;
        if (uid <= 0) {
            Logger.warn(TAG, "sendMessage uid is INVALID");
            return restul;
        }
        if (CollectionUtils.isNullOrEmpty(content)) {
            Logger.warn(TAG, "sendMessage msg is INVALID");
            return restul;
        }
        long msgId = ImLoginCore.getLocalSeqId();
        final Im1v1MsgInfo info = new Im1v1MsgInfo();
        info.seqId = msgId;
        info.msgText = content;
        // When IM is not logged in, sendUid keeps its default value.
        if (ImLoginCore.getInstance().isImLoggedIn()) {
            info.sendUid = LoginUtil.getUid();
        }
        info.isSend = true;
        info.sendType = 34;
        info.readType = 17;
        info.msgRawType = msgRawType;
        info.isSendToServer = sendToServer;
        info.peerUid = uid;
        // The local clock is shifted by ImLoginCore.timeDiff, which is in seconds. Example:
        // timeDiff 3 subtracts 3000 ms.
        info.timeStamp = System.currentTimeMillis() - ImLoginCore.timeDiff * 1000L;

        // Get-or-create; the put is needed only when the list is new, but it is harmless
        // otherwise.
        List<Im1v1MsgInfo> infos = unsentMsgs.get(uid);
        if (infos == null) {
            infos = new ArrayList<Im1v1MsgInfo>();
        }
        infos.add(info);
        unsentMsgs.put(uid, infos);

        // 这里做个控制，让外部来决定何时抛事件给上层，在文件上传完成之前不把消息展示给用户
        if (postEvent) {
            postNewMsgEvent(uid, info);
        }
        try {
            Logger.info(TAG, "internalSend1v1Msg save to db immsg id:" + info.getSeqId());
            // The save's errors go to an empty consumer. The catch only handles a SQLException
            // thrown while setting up the save.
            imDbCore.save1v1Msg(uid, info).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        } catch (SQLException e) {
            Logger.error(TAG, "sendMsg save msg to db failed");
        }
        //开始发送消息，一秒一条
        if (msgRawType != 257) {
            sendTaskQueue.add(new SendMsgTask(info));
        }

        return info;
    }

    // 发送消息任务
    private static class SendMsgTask implements Runnable {

        /**
         * One queued send, run by sendTaskRunnable. If logged in and marked for the server, it
         * sends the message; it then fills the sender nickname. On failure (not logged in, or no
         * peer) it stores sendType 32 and posts a failure event that carries sendFailCode.
         */
        private Im1v1MsgInfo msg;
        private byte sendFailCode = 0;
        boolean isBuddyFriendMsg = true;

        /**
         * The friend check and the two flags derived from it are fixed when the task is created,
         * so a status change before the task runs is not reflected.
         */
        private SendMsgTask(Im1v1MsgInfo msg) {
            this.msg = msg;
            boolean isFriend = ICoreManagerBase.getCore(IImFriendCore.class).isFriend(msg.peerUid);
            if (!isFriend) {
                sendFailCode = (byte) 10;
                isBuddyFriendMsg = false;
            } else {
                sendFailCode = (byte) 0;
                isBuddyFriendMsg = true;
            }
        }

        /**
         * A non-positive peer is never sent. Its sendType becomes 32, so run() takes the failure
         * branch. A non-friend message goes out with the friend flag false and fail code 10.
         */
        private void sendToServer(long sendUid) {
            if (msg.peerUid > 0) {
                ImChatOutlet.sendChatMsg(sendUid, msg.peerUid, msg.seqId, 0, msg.msgText,
                                isBuddyFriendMsg, (byte) 0, sendFailCode, (byte) 0, null);
            } else {
                msg.sendType = 32;
            }
        }

        @Override
        public void run() {
            if (msg != null) {
                // The cached login user's yyId is preferred as the sender id. Without a cache, the
                // static myYyId is used and a detail-info request is made, so later tasks can find
                // the cache filled.
                if (ImLoginCore.getInstance().isImLoggedIn()) {
                    if (msg.isSendToServer) {
                        Logger.info(TAG, "send1v1Msg to server,message id:" + msg.getSeqId());
                        UserInfo userInfo = ICoreManagerBase.getUserCore().getCacheLoginUserInfo();
                        if (userInfo != null) {
                            Logger.info(TAG, "getYYId from cache by ICoreManagerBase.getUserCore().getCacheLoginUserInfo().yyId =  "
                                            + userInfo.yyId);
                            sendToServer(userInfo.yyId);
                        } else {
                            sendToServer(myYyId);
                            if (LoginUtil.getUid() > 0) {
                                Logger.warn(TAG, "cached login user info is NULL");
                                ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(LoginUtil.getUid(), false);
                            }
                        }
                    }

                    // The nickname is filled whether or not the message is sent to the server.
                    UserInfo userInfo = ICoreManagerBase.getUserCore().getCacheLoginUserInfo();
                    if (userInfo != null) {
                        msg.nickName = ICoreManagerBase.getUserCore().getCacheLoginUserInfo().nickName;
                    }
                    // Im1v1MessageEvent is posted only for messages that were actually handed to
                    // the server.
                    if (msg.isSendToServer) {
                        EventCenter.getDefault().post(new Im1v1MessageEvent(msg));
                    }
                } else {
                    Logger.error(TAG, "MsgTransport send msg but not login");
                    msg.sendType = 32;
                }

                // Reached for both failure causes. A successful send leaves sendType at 34, so
                // this branch is skipped.
                if (msg.sendType == 32){
                    DbManager.getCore(IImDbCore.class).updateSentMsgState(msg.peerUid, msg.seqId,
                                    32).subscribe(Functions.emptyConsumer(),
                                    new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            logUpdateSentStateError(throwable);
                        }

                        public void logUpdateSentStateError(@NonNull Throwable throwable) {
                            Logger.errorWithThrowable(TAG, "updateSentMsgSentState onError ", throwable);
                        }
                    });
                    ImMessageEvent.ImMessageEventBuilder builder = new ImMessageEvent.ImMessageEventBuilder();
                    builder.setMsgId(msg.peerUid).setSeqId(msg.seqId)
                                    .setType(sendFailCode).setCode(1).setContent("发送消息失败");
                    EventCenter.getDefault().post(builder.create());
                }
            }
        }
    }

    /**
     * For each buddy, images of recorded batches in the order they must reach the server. Uploads
     * may finish in any order, so finished ones wait in imageSendPending until everything ahead of
     * them is done or removed.
     */
    private final Map<Long, BlockingQueue<Im1v1MsgInfo>> imageSendQueues = new ArrayMap<>();
    /**
     * Uploaded batch images whose turn in imageSendQueues has not come yet.
     */
    private final Map<Long, List<Im1v1MsgInfo>> imageSendPending = new ArrayMap<>();
    /**
     * Filled from several call sites and drained one entry per pass by sendTaskRunnable;
     * resetOnAccountChange clears it.
     */
    private final Queue<SendMsgTask> sendTaskQueue = new ConcurrentLinkedQueue<>();

    /**
     * Self-rescheduling loop that runs at most one task per pass and then schedules itself again
     * after 1000 ms. Example: three tasks queued together run on three consecutive passes, about
     * one second apart. Because the reschedule comes after the catch, an exception from a task is
     * logged and the loop continues.
     */
    private final Runnable sendTaskRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                SendMsgTask msg = sendTaskQueue.peek();
                if (msg != null) {
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(TAG, "sendMsgTask msg: %s", msg);
                    }
                    sendTaskQueue.poll();
                    msg.run();
                }
            } catch (Exception exception) {
                Logger.errorWithThrowable(TAG, "sendMsgTask error", exception);
            }

            TaskExecutor.executeDelayed(sendTaskRunnable, 1000L);
        }
    };

    //发送图片消息
    @Override
    public List<Im1v1MsgInfo> sendImageMsgList(long uid, List<String> imgpaths, boolean recordUid) {
        // Creates one message per non-empty path. Each message is already uploading when it is
        // returned, and the list keeps path order. Returns null for a non-positive uid or an empty
        // list. Paths go in with extraImg true, so with recordUid the upload callbacks release
        // them in order through imageSendQueues; without recordUid each one is sent as soon as its
        // own upload finishes.
        List<Im1v1MsgInfo> infolist = null;
        if (uid <= 0 || CollectionUtils.isEmpty(imgpaths)) {
            Logger.error(TAG, "send1v1ImageMsgList buddy = " + uid + ", path = " + imgpaths);
            return infolist;
        }
        BlockingQueue<Im1v1MsgInfo> infoQueue = new LinkedBlockingDeque<>();
        for (String imgpath : imgpaths) {
            if (!CollectionUtils.isNullOrEmpty(imgpath)) {
                infoQueue.offer(generateAndQueueImage(uid, imgpath, true, recordUid));
            } else {
                Logger.error(TAG, "send1v1ImageMsgList path is NULL");
                continue;
            }
        }
        // A second recorded batch for the same buddy is appended behind the first. Its images are
        // sent only after every earlier head has been uploaded or removed on failure.
        if (recordUid && imageSendQueues.containsKey(uid)) {
            BlockingQueue<Im1v1MsgInfo> bqueue = imageSendQueues.get(uid);
            bqueue.addAll(infoQueue);
        } else if (recordUid) {
            imageSendQueues.put(uid, infoQueue);
        }
        infolist = new ArrayList<>(infoQueue);
        return infolist;
    }

    @Override
    public void queryUnreadCount(long uid) {
        // Example: the first call for uid 7 only stores the flag and returns. Later calls query
        // the count and post UserPairEvent(7, count). The flag stays in preferences, so the skip
        // happens once per uid while those preferences last.
        if (uid <= 0) {
            Logger.error(TAG, "queryCountOf1v1UnreadMsgs buddy = " + uid);
            return;
        }
        boolean read = PrefHelper.instance().getBoolean(readCountKey(uid), false);
        if (!read) {
            PrefHelper.instance().putBoolean(readCountKey(uid), true);
            return;
        }
        imDbCore.queryCountOfUnreadMsg(uid, LoginUtil.getUid())
                        .subscribe(new Consumer<Long>() {
            @Override
            public void accept(@NonNull Long aLong) {
                onUnreadCountQueried(aLong);
            }

            public void onUnreadCountQueried(@NonNull Long count) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "onQueryCountOf1v1UnreadMsg success, buddyId = " + uid +
                                    ", count = " + count);
                }
                EventCenter.getDefault().post(new UserPairEvent(uid, count));
            }
        });
    }

    @Override
    public void queryImageMsgs(final long uid, long seqId, long seqIdex) {
        // For a positive uid, exactly one Im1v1MessagesEvent is posted: the image list on success,
        // or null on error or when the query emits nothing.
        if (uid <= 0) {
            Logger.error(TAG, "query1v1ImageMsgs buddy = " + uid);
            return;
        }
        imDbCore.query1v1ImageMsg(uid, seqId, seqIdex)
                        .subscribe(new Consumer<List<Im1v1MsgInfo>>() {
            @Override
            public void accept(@NonNull List<Im1v1MsgInfo> msgInfos) {
                onImageMsgsQueried(msgInfos);
            }

            public void onImageMsgsQueried(@NonNull List<Im1v1MsgInfo> images) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "queryImageMsg success");
                }
                EventCenter.getDefault().post(new Im1v1MessagesEvent(uid, images));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                onImageMsgsQueryError(throwable);
            }

            public void onImageMsgsQueryError(@NonNull Throwable throwable) {
                Logger.errorWithThrowable(TAG, "queryImageMsg error, e = ", throwable);
                EventCenter.getDefault().post(new Im1v1MessagesEvent(uid, null));
            }
        }, new Action() {
            public void run() {
                EventCenter.getDefault().post(new Im1v1MessagesEvent(uid, null));
            }
        });
    }

    @Override
    public void queryFirstUnreadMsg(final long uid) {
        // Uses the same first-call skip as queryUnreadCount, under its own key. The event carries
        // null when the buddy has no unread message.
        if (uid <= 0) {
            Logger.error(TAG, "query1v1ImageMsgs buddy = " + uid);
            return;
        }
        boolean read = PrefHelper.instance().getBoolean(firstUnreadKey(uid), false);
        if (!read) {
            PrefHelper.instance().putBoolean(firstUnreadKey(uid), true);
            return;
        }
        imDbCore.query1v1FirstUnreadMsg(uid)
                        .subscribe(new Consumer<OptionalValue<Im1v1MsgInfo>>() {
            @Override
            public void accept(@NonNull OptionalValue<Im1v1MsgInfo> optional) {
                onFirstUnreadQueried(optional);
            }

            public void onFirstUnreadQueried(@NonNull OptionalValue<Im1v1MsgInfo> first) {
                EventCenter.getDefault().post(new Im1v1MsgEvent(uid, first.orElse(null)));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                logFirstUnreadError(throwable);
            }

            public void logFirstUnreadError(@NonNull Throwable throwable) {
                Logger.errorWithThrowable(TAG, "query1v1FirstUnreadMsg failed.", throwable);
            }
        });
    }

    /**
     * Recordings that have started and not finished. An entry is removed on recorder error, stop,
     * max duration, cancel, or a failed check.
     */
    private List<ImVoiceMsg> recordingVoices = new ArrayList<>();

    /**
     * Creates a placeholder voice message of raw type 258 that is not sent and not posted, with an
     * empty path. It then points the message at the cache dir plus md5 of sendUid and seqId plus
     * ".aud", and starts the recorder there. Returns null when the cache dir is missing, after the
     * placeholder has already been saved and queued.
     */
    @Override
    public Im1v1MsgInfo startVoiceRecord(final long buddyId) {
        if (!Logger.isLogLevelAboveVerbose()) {
            Logger.verbose(TAG, "on audio startRecord data");
        }
        final Im1v1MsgInfo msg = internalSendMsg(buddyId,
                        VoiceMessageDetector.format(new VoiceMessageDetector.VoiceMsgPayload(0, "", "", "")),
                        258, false, false);
        File cacheDir = MediaPathManager.getInstance().getVoiceCacheDir();
        if (cacheDir == null) {
            return null;
        }
        String msgKey = buildVoiceFileKey(msg);
        String filePath = cacheDir.getAbsolutePath() + File.separator + msgKey + ".aud";
        msg.msgText = VoiceMessageDetector.format(
                        new VoiceMessageDetector.VoiceMsgPayload(0, filePath, "", ""));
        final ImVoiceMsg voiceMsg = new ImVoiceMsg();
        voiceMsg.msgInfo = msg;
        voiceMsg.buddyId = buddyId;
        voiceMsg.filePath = filePath;
        voiceMsg.fileUrl = msgKey;
        voiceMsg.fileName = cacheDir.getAbsolutePath();
        recordingVoices.add(voiceMsg);
        recordingVoice = voiceMsg;
        // The field called duration holds the start time here. stopVoiceRecord stores the stop
        // time in timestamp, and the recorded length is timestamp minus duration.
        recordingVoice.duration = SystemClock.elapsedRealtime();
        //开始录制
        ICoreManagerBase.getMediaCore().startRecord(
                        filePath, new AudioCallbacks.RecordListener() {
            @Override
            public void onRecordProgress(int percentage, int milliseconds) {
            }

            // Recorder callbacks are moved to the UI thread before they touch the voice lists or
            // post events.
            @Override
            public void onRecordError() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error(TAG, "on audio record error, voice msg = " + voiceMsg);
                        notifyRecordError(voiceMsg);
                        recordingVoices.remove(voiceMsg);
                        deleteRecordingInfo(voiceMsg);
                    }
                });
            }

            // Runs stopVoiceRecord again with the send flag stored by the earlier stop request. A
            // false result (cancel, error, too short) only refreshes the row through
            // SendMsgUpdateEventArgs. A true result renames the file to its upload name and starts
            // the upload.
            @Override
            public void onRecordStop(int status, int milliseconds) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!Logger.isLogLevelAboveVerbose()) {
                            Logger.verbose(TAG, "on audio record stop data, file record path = " + voiceMsg);
                        }
                        recordingVoices.remove(voiceMsg);
                        boolean flag = stopVoiceRecord(buddyId, voiceMsg.isRead);
                        if (!flag) {
                            EventCenter.getDefault().post(new SendMsgUpdateEventArgs(voiceMsg.msgInfo));
                        } else {
                            if (!voiceMsg.isRead) {
                                Logger.info(TAG, "user cancel send voice");
                                EventCenter.getDefault().post(new SendMsgUpdateEventArgs(voiceMsg.msgInfo));
                                deleteRecordingInfo(voiceMsg);
                            } else {
                                renameVoiceFile(voiceMsg);
                                uploadAndSendVoice(voiceMsg);
                            }
                        }
                    }
                });
            }

            // Only removes the recording from recordingVoices; this callback neither stops nor
            // sends anything.
            @Override
            public void onReachMaxDuration(int status, int milliseconds) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(TAG, "on audio record reach max duration, voicemsg = " + voiceMsg);
                        recordingVoices.remove(voiceMsg);
                    }
                });
            }
        });
        if (!Logger.isLogLevelAboveVerbose()) {
            Logger.verbose(TAG, "start record file = " + filePath);
        }
        return voiceMsg.msgInfo;
    }

    /**
     * Posts RecordError for the recording's buddy and message; it does not change the message or
     * the lists.
     */
    private void notifyRecordError(ImVoiceMsg voiceMsg) {
        postVoiceEvent(VoiceMessageEventArgs.EventType.RecordError, voiceMsg.buddyId, voiceMsg.msgInfo);
    }

    /**
     * The message object is changed in place and saved again. No file and no database row is
     * removed here.
     */
    public void deleteRecordingInfo(ImVoiceMsg info) {
        // 不发送语音时，将语音消息标记为失败并保存
        if (info != null) {
            info.msgInfo.sendType = 32;
            info.msgInfo.msgStatus = 49;
            try {
                imDbCore.save1v1Msg(info.buddyId, info.msgInfo).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
            } catch (SQLException e) {
                Logger.errorWithThrowable(TAG, "deleteRecordingInfo SQLException", e);
            }
        } else {
            Logger.warn(TAG, "deleteRecordingInfo info is NULL");
        }
    }

    /**
     * Moves the recording to a name that UrlGenerator derives from the file length and the old
     * path, then points filePath and fileUrl at that target.
     */
    private void renameVoiceFile(ImVoiceMsg voiceMsg) {
        final File recordFile = new File(voiceMsg.filePath);
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "renameUploadVoiceFile file length = " + recordFile.length());
        }
        //重命名文件
        File targetFile = new File(MediaPathManager.getInstance().getVoiceCacheDir().getAbsolutePath()
                        + File.separator + UrlGenerator.generateFileName(recordFile.length(), voiceMsg.filePath) + ".aud");
        recordFile.renameTo(targetFile);
        recordFile.deleteOnExit();
        voiceMsg.filePath = targetFile.getAbsolutePath();
        voiceMsg.fileUrl = targetFile.getName();
    }

    /**
     * md5 of sendUid followed directly by seqId as text. Example: sendUid 5 and seqId 12 hash the
     * string "512".
     */
    private String buildVoiceFileKey(Im1v1MsgInfo msg) {
        return Md5Helper.md5(msg.sendUid + String.valueOf(msg.seqId));
    }

    /**
     * Example: (1, 2, 3, 4) gives "1_2_3_4". The separators keep combinations such as 12 and 3
     * apart from 1 and 23.
     */
    private String buildSeqKey(long myUid, long buddyUid, int seqId, int seqIdex) {
        StringBuilder seqKey = new StringBuilder();
        seqKey.append(myUid).append("_").append(buddyUid).append("_").append(seqId).append("_").append(seqIdex);
        return seqKey.toString();
    }

    //停止录制
    @Override
    public boolean stopVoiceRecord(final long buddyId, final boolean isRead) {
        // Stops the recorder and checks the most recent recording. It returns false, after saving
        // the message as failed, when sending was declined, the file has no positive duration, or
        // less than 1200 ms passed; the last two cases also post an error or too-short event. With
        // no recording at all it returns false without touching the recorder.
        if (recordingVoice == null) {
            Logger.error(TAG, "stopRecord last recording info is NULL, buddyId = " + buddyId +
                            ", shouldSend = " + isRead);
            return false;
        }
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "stop record buddyId = " + buddyId + ", shouldSend = " + isRead);
        }
        recordingVoice.isRead = isRead;
        recordingVoice.timestamp = SystemClock.elapsedRealtime();
        //结束录制
        ICoreManagerBase.getMediaCore().stopRecord();
        if (!isRead) {
            recordingVoices.remove(recordingVoice);
            deleteRecordingInfo(recordingVoice);
            return false;
        }
        //录制文件时长不大于0，视为录制错误
        IMediaCore mIMediaCore = ICoreManagerBase.getCore(IMediaCore.class);
        long duration = mIMediaCore.getAudioDuration(recordingVoice.filePath);
        if (duration <= 0) {
            Logger.error(TAG, "on audio record error, record file time zero or negative , voice msg = " +
                            recordingVoice);
            notifyRecordError(recordingVoice);
            deleteRecordingInfo(recordingVoice);
            recordingVoices.remove(recordingVoice);
            return false;
        }
        //录制时间太短
        if (recordingVoice.timestamp - recordingVoice.duration < 1200) {
            Logger.info(TAG, "stopRecord record too short");
            postVoiceEvent(VoiceMessageEventArgs.EventType.RecordTooShort,
                            recordingVoice.buddyId, recordingVoice.msgInfo);
            deleteRecordingInfo(recordingVoice);
            recordingVoices.remove(recordingVoice);
            return false;
        }
        if (!Logger.isLogLevelAboveVerbose()) {
            Logger.verbose(TAG, "stop record time enough or should send");
        }

        // The cast applies to the difference before the integer division, so the seconds are
        // truncated. Example: 3700 ms stores 3.
        int time = (int) (recordingVoice.timestamp - recordingVoice.duration) / 1000;
        VoiceMessageDetector.VoiceMsgPayload payload = VoiceMessageDetector.parse(recordingVoice.msgInfo.msgText);
        payload.duration = time;
        recordingVoice.msgInfo.msgText = VoiceMessageDetector.format(payload);
        return true;
    }

    private void postVoiceEvent(VoiceMessageEventArgs.EventType type, long buddyId, Im1v1MsgInfo msg) {
        VoiceMessageEventArgs args = new VoiceMessageEventArgs(type, buddyId, msg);
        EventCenter.getDefault().post(args);
    }

    @Override
    public void completePlayVoice() {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "completePlayVoice");
        }
        if (playingVoice != null) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "completePlayVoice current voice");
            }
            long buddyId = playingVoice.peerUid;
            Im1v1MsgInfo msg = playingVoice.voiceMsg;
            playingVoice = null;
            postVoiceEvent(VoiceMessageEventArgs.EventType.PlayVoiceStop, buddyId, msg);
        }
    }

    @Override
    public void playVoice(final long buddyId, final Im1v1MsgInfo voiceMsg) {
        if (voiceMsg == null) {
            return;
        }
        if (CollectionUtils.isNullOrEmpty(voiceMsg.msgText) || !VoiceMessageDetector.isVoiceMsg(voiceMsg.msgText)) {
            return;
        }
        ChannelState channelState = ICoreManagerBase.getChannelLinkCore().getChannelState();
        if (channelState != ChannelState.No_Channel) {
            ICoreManagerBase.getCore(ISayHelloCore.class).updateChannelSids();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    internalPlayVoice(buddyId, voiceMsg);
                }
            }, 1000);
        } else {
            internalPlayVoice(buddyId, voiceMsg);
        }
    }

    /**
     * Stops any current playback, marks this message as playing with readType 18, and saves it.
     * URL voices play from the cached file if it exists and otherwise after a download. Local
     * paths play directly. Failures end in notifyPlayVoiceError.
     */
    private void internalPlayVoice(final long buddyId, final Im1v1MsgInfo voiceMsg) {
        if (playingVoice != null) {
            stopPlayVoice(playingVoice.peerUid, playingVoice.voiceMsg);
        }

        playingVoice = new PlayingVoice();
        playingVoice.peerUid = buddyId;
        playingVoice.voiceMsg = voiceMsg;
        voiceMsg.readType = 18;

        try {
            imDbCore.save1v1Msg(buddyId, voiceMsg).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        } catch (SQLException e) {
            Logger.error(TAG, "playVoice info = " + voiceMsg + ", save1v1Msg failed");
        }
        VoiceMessageDetector.VoiceMsgPayload payload = VoiceMessageDetector.parse(voiceMsg.msgText);

        if (payload.isUrlPath()) {
            String path = getVoiceFilePath(payload.path);
            if (CollectionUtils.isNullOrEmpty(path)) {
                Logger.error(TAG, "playVoice info = " + voiceMsg + ", path is NULL");
                notifyPlayVoiceError();
                return;
            }
            final File file = new File(path);
            if (file.exists()) {
                playLocalVoiceFile(file.getAbsolutePath());
            } else {
                downloadVoiceMsg(voiceMsg, new HttpResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onVoiceDownloaded(response);
                    }

                    public void onVoiceDownloaded(String url) {
                        Logger.info(TAG, "playVoice download succ , response = " + url);
                        VoiceMessageDetector.VoiceMsgPayload current = VoiceMessageDetector.parse(voiceMsg.msgText);
                        // Playback starts only if this message is still the one marked as playing
                        // and its current payload still maps to the file that was downloaded.
                        if (playingVoice != null && playingVoice.voiceMsg == voiceMsg
                                        && file.getAbsolutePath().equals(getVoiceFilePath(current.path))) {
                            playLocalVoiceFile(file.getAbsolutePath());
                        } else {
                            Logger.warn(TAG, "download complete but dont play because another voice is playing now");
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        Logger.error(TAG, "playVoice download failed , error = " + error);
                        // A failed download reports an error only when this message is still the
                        // one marked as playing.
                        if (playingVoice != null && playingVoice.voiceMsg == voiceMsg) {
                            notifyPlayVoiceError();
                        }
                    }
                });
            }
        } else {
            boolean success = playLocalVoiceFile(payload.path);
            if (!success) {
                Logger.error(TAG, "play voice error with local file");
                notifyPlayVoiceError();
            }
        }
    }

    /**
     * Does nothing when playingVoice is not set. It is cleared before the error event is posted.
     */
    public void notifyPlayVoiceError() {
        if (playingVoice == null) {
            return;
        }
        final long uid = playingVoice.peerUid;
        final Im1v1MsgInfo voiceMsg = playingVoice.voiceMsg;
        playingVoice = null;
        postVoiceEvent(VoiceMessageEventArgs.EventType.PlayVoiceError, uid, voiceMsg);
    }

    // 先判断文件是否存在，是否为空，然后才播放
    private boolean playLocalVoiceFile(String detailName) {
        // Returns true once playback has started. The player callbacks later end the playing state
        // on the UI thread: an error posts PlayVoiceError, and stop or completion post
        // PlayVoiceStop.
        if (CollectionUtils.isNullOrEmpty(detailName)) {
            Logger.error(TAG, "playVoiceSafely file path is NULL");
        } else if (!FileUtils.isFileExist(detailName)) {
            Logger.error(TAG, "playVoiceSafely file not exsist");
        } else if (new File(detailName).length() <= 0) {
            Logger.error(TAG, "playVoiceSafely file size inva");
        } else {
            ICoreManagerBase.getMediaCore().startPlay(detailName,
                            new AudioCallbacks.PlayListener() {
                @Override
                public void onPlayProgress(int percentage, int milliseconds, int rDuration) {
                }

                @Override
                public void onPlayError() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyPlayVoiceError();
                        }
                    });
                }

                @Override
                public void onPlayStop(int sDuration, int rDuration) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completePlayVoice();
                        }
                    });
                }

                @Override
                public void onPlayComplete(int milliseconds, int rDuration) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completePlayVoice();
                        }
                    });
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void stopPlayVoice(long buddyId, Im1v1MsgInfo voiceMsg) {
        playingVoice = null;
        ICoreManagerBase.getMediaCore().stopPlay();
    }

    @Override
    public void sendVoiceMsg(final long uid, final Im1v1MsgInfo voiceInfo) {
        if (!VoiceMessageDetector.isVoiceMsg(voiceInfo.msgText)) {
            Logger.error(TAG, "msg is not voice msg, info = " + voiceInfo);
            queueVoiceMsgForSendFailed(uid, voiceInfo);
            return;
        }
        if (VoiceMessageDetector.isUrl(voiceInfo.msgText)) {
            Logger.error(TAG, "msg is url format, info = " + voiceInfo);
            queueVoiceMsgForSendFailed(uid, voiceInfo);
            return;
        }
        final VoiceMessageDetector.VoiceMsgPayload payload = VoiceMessageDetector.parse(voiceInfo.msgText);
        if (!FileUtils.isFileExist(payload.path)) {
            Logger.error(TAG, "file not exsists = " + voiceInfo);
            queueVoiceMsgForSendFailed(uid, voiceInfo);
            return;
        }
        MediaUploadUtils.uploadByHttpDefault(payload.path, UrlGenerator.MediaType.AUDIO, new HttpResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.info(TAG, "uploadAndSendVoiceMsg response = " + response);
                if (CollectionUtils.isNullOrEmpty(response)) {
                    Logger.error(TAG, "internalUploadAndSendVoice response is NULL");
                    queueVoiceMsgForSendFailed(uid, voiceInfo);
                } else {
                    VoiceMessageDetector.VoiceMsgPayload uploaded =
                                    new VoiceMessageDetector.VoiceMsgPayload(payload.duration, response, "", "");
                    voiceInfo.msgText = VoiceMessageDetector.format(uploaded);
                    try {
                        imDbCore.save1v1Msg(uid, voiceInfo).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
                    } catch (SQLException e) {
                        Logger.error(TAG, "uploadAndSendVoiceMsg save 1v1 msg error, e = " + e);
                    }
                    queueVoiceMsgForSend(uid, voiceInfo);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger.error(TAG, "uploadAndSendVoiceMsg error = " + error);
                queueVoiceMsgForSendFailed(uid, voiceInfo);
            }
        }, new HttpProgressListener() {
            @Override
            public void onProgress(HttpProgressInfo info) {
                if (!Logger.isLogLevelAboveVerbose()) {
                    Logger.verbose(TAG, "uploadAndSendVoiceMsg info = " + info);
                }
            }
        });
    }

    /**
     * Sets sendType 32, saves, and posts SendVoiceError. Nothing is queued.
     */
    private void queueVoiceMsgForSendFailed(long uid, Im1v1MsgInfo voiceInfo) {
        voiceInfo.sendType = 32;
        try {
            imDbCore.save1v1Msg(uid, voiceInfo).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        } catch (SQLException e) {
            Logger.error(TAG, "internalUpdateVoiceSendError save msg to db failed");
        }
        postVoiceEvent(VoiceMessageEventArgs.EventType.SendVoiceError, uid, voiceInfo);
    }

    /**
     * Last step after a recording is accepted. It checks the file duration again, writes a
     * local-path payload with whole seconds, and uploads. On success it switches to the URL,
     * saves, queues, and copies the recording to the URL's cache file. An empty response or an
     * error saves the message as failed and posts SendVoiceError.
     */
    private void uploadAndSendVoice(final ImVoiceMsg voiceMsg) {
        IMediaCore mIMediaCore = ICoreManagerBase.getCore(IMediaCore.class);
        long fileDuration = mIMediaCore.getAudioDuration(voiceMsg.filePath);
        if (fileDuration <= 0) {
            Logger.error(TAG, "on audio record error, record file time zero or negative , voice msg = " +
                            voiceMsg);
            notifyRecordError(voiceMsg);
            recordingVoices.remove(voiceMsg);
            deleteRecordingInfo(voiceMsg);
            return;
        }
        // Here the division happens before the cast. Example: 4999 ms gives 4.
        final int duration = (int) ((voiceMsg.timestamp - voiceMsg.duration) / 1000);
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "internalUploadAndSendVoice begin, info =" + voiceMsg + ", time = " + duration);
        }
        VoiceMessageDetector.VoiceMsgPayload voicePayload =
                        new VoiceMessageDetector.VoiceMsgPayload(duration, voiceMsg.filePath, "", "");
        voiceMsg.msgInfo.msgText = VoiceMessageDetector.format(voicePayload);
        HttpResponseListener<String> listener = new HttpResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                onVoiceUploadResponse(response);
            }

            public void onVoiceUploadResponse(String response) {
                Logger.info(TAG, "internalUploadAndSendVoice response = " + response);
                if (CollectionUtils.isNullOrEmpty(response)) {
                    Logger.error(TAG, "internalUploadAndSendVoice response is NULL");
                    voiceMsg.msgInfo.sendType = 32;
                    try {
                        imDbCore.save1v1Msg(voiceMsg.buddyId, voiceMsg.msgInfo).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
                    } catch (SQLException e) {
                        Logger.error(TAG, "internalUploadAndSendVoice save 1v1 msg error, e = " + e);
                    }
                    postVoiceEvent(VoiceMessageEventArgs.EventType.SendVoiceError, voiceMsg.buddyId, voiceMsg.msgInfo);
                    return;
                }
                VoiceMessageDetector.VoiceMsgPayload payload =
                                new VoiceMessageDetector.VoiceMsgPayload(duration, response, "", "");
                voiceMsg.msgInfo.msgText = VoiceMessageDetector.format(payload);
                if (!Logger.isLogLevelAboveVerbose()) {
                    Logger.verbose(TAG, "internalUploadAndSendVoice onResponse msg = " + voiceMsg.msgInfo.msgText);
                }
                try {
                    imDbCore.save1v1Msg(voiceMsg.buddyId, voiceMsg.msgInfo).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
                } catch (SQLException e) {
                    Logger.error(TAG, "internalUploadAndSendVoice save 1v1 msg error, e = " + e);
                }
                queueVoiceMsgForSend(voiceMsg.buddyId, voiceMsg.msgInfo);
                // Copying to getVoiceFilePath(response) lets internalPlayVoice find this voice
                // locally without downloading it.
                File targetFile = new File(getVoiceFilePath(response));
                File recordFile = new File(voiceMsg.filePath);
                try {
                    FileUtils.copyFile(recordFile, targetFile);
                } catch (IOException e) {
                    Logger.error(TAG, "internalUploadAndSendVoice copy file error, e = " + e);
                }
            }
        };
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger.error(TAG, "internalUploadAndSendVoice error = " + error + ", msg = " + voiceMsg.msgInfo.msgText);

                // The error path writes the local path back into the payload, so sendVoiceMsg,
                // which requires an existing local file, can resend the message later.
                VoiceMessageDetector.VoiceMsgPayload payload = VoiceMessageDetector.parse(voiceMsg.msgInfo.msgText);
                payload.duration = duration;
                payload.path = voiceMsg.filePath;
                voiceMsg.msgInfo.msgText = VoiceMessageDetector.format(payload);

                voiceMsg.msgInfo.sendType = 32;
                try {
                    imDbCore.save1v1Msg(voiceMsg.buddyId, voiceMsg.msgInfo).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
                } catch (SQLException e) {
                    Logger.error(TAG, "internalUploadAndSendImageMsg save 1v1 msg error, e = " + e);
                }
                postVoiceEvent(VoiceMessageEventArgs.EventType.SendVoiceError, voiceMsg.buddyId, voiceMsg.msgInfo);
            }
        };
        MediaUploadUtils.uploadByHttpDefault(voiceMsg.filePath, UrlGenerator.MediaType.AUDIO, listener, errorListener,
                        new HttpProgressListener() {
            @Override
            public void onProgress(HttpProgressInfo httpProgressInfo) {
                if (!Logger.isLogLevelAboveVerbose()) {
                    Logger.verbose(TAG, "internalUploadAndSendImageMsg info = " + httpProgressInfo);
                }
            }
        });
    }

    private void queueVoiceMsgForSend(long uid, Im1v1MsgInfo voiceInfo) {
        // Rejects null, non-positive seqId or empty text. Otherwise it marks the message for the
        // server with sendType 34, the value given to every queued send here, queues the task, and
        // shows the message.
        if (voiceInfo == null || voiceInfo.seqId <= 0 || CollectionUtils.isNullOrEmpty(voiceInfo.msgText)) {
            Logger.warn(TAG, "send1v1VoiceImage info is INVALID, info = " + voiceInfo);
            return;
        }
        voiceInfo.isSendToServer = true;
        voiceInfo.peerUid = uid;
        voiceInfo.sendType = 34;
        sendTaskQueue.add(new SendMsgTask(voiceInfo));
        postNewMsgEvent(uid, voiceInfo);
    }

    private void postNewMsgEvent(long uid, Im1v1MsgInfo imMsgInfo) {
        // Wraps the single message in a one-element history event for its buddy.
        List<Im1v1MsgInfo> list = Collections.singletonList(imMsgInfo);
        EventCenter.getDefault().post(new Im1v1HistoryEvent(uid, list));
    }

    //发送图片消息
    @Override
    public Im1v1MsgInfo sendImageMsg(long uid, String path) {
        // A single image outside any recorded batch, so it is queued as soon as its upload
        // finishes.
        return sendImageMsgInternal(uid, path, false);
    }

    private Im1v1MsgInfo sendImageMsgInternal(long uid, final String imgpath, final boolean extraImg) {
        // Thin adapter that never records the uid, so no batch ordering applies to this path.
        return generateAndQueueImage(uid, imgpath, extraImg, false);
    }

    private Im1v1MsgInfo generateAndQueueImage(final long uid, final String imgpath,
                    final boolean extraImg, final boolean recordUid) {
        // Creates the local image message at progress 0 through sendTextMsgWithType with raw type
        // 257, which shows and saves it but does not queue it, then starts the upload. Returns
        // null for a non-positive uid or empty path.
        Im1v1MsgInfo immsg = null;
        if (uid <= 0 || CollectionUtils.isNullOrEmpty(imgpath)) {
            Logger.error(TAG, "send1v1ImageMsg buddy = " + uid + ", path = " + imgpath);
            return immsg;
        }
        Logger.info(TAG, "start generate 1v1Image immsg id path:" + imgpath);
        immsg = sendTextMsgWithType(uid, ImageMessageParser.buildLocalImageMsg(imgpath, 0),
                        257, false);
        Logger.info(TAG, "start upload 1v1Image immsg id:" + immsg.getSeqId() + " text:" + immsg.msgText);
        uploadAndSendImage(uid, immsg, imgpath, extraImg, recordUid);
        return immsg;
    }

    //单张
    @Override
    public void sendImageMsgToServer(long uid, final Im1v1MsgInfo info) {
        // Expects the text to already hold the uploaded form; invalid messages are only logged.
        // The message is not saved again here and no UI event is posted.
        if (info == null || info.seqId <= 0 || CollectionUtils.isNullOrEmpty(info.msgText)) {
            Logger.warn(TAG, "sendImageMsg info is INVALID, info = " + info);
            return;
        }

        Logger.info(TAG, "send1v1ImageMsg to server ,immsg id:" + info.getSeqId());
        info.isSendToServer = true;
        info.peerUid = uid;
        info.sendType = 34;

        //发送消息，一秒一条短信
        sendTaskQueue.add(new SendMsgTask(info));
    }

    @Override
    public void sendImageMsgWithPath(long uid, final Im1v1MsgInfo info, String path) {
        // Re-uploads an existing message from a new path. Its text is reset to progress 0, its
        // timestamp is refreshed, and the upload runs outside any batch ordering.
        if (info == null || info.seqId <= 0 || CollectionUtils.isNullOrEmpty(info.msgText)) {
            Logger.warn(TAG, "sendImageMsg info is INVALID, info = " + info);
            return;
        }
        if (CollectionUtils.isNullOrEmpty(path)) {
            Logger.error(TAG, "send1v1ImageMsg path is NULL");
            return;
        }
        info.msgText = ImageMessageParser.buildLocalImageMsg(path, 0);
        info.peerUid = uid;
        info.sendType = 34;
        info.timeStamp = System.currentTimeMillis() - ImLoginCore.timeDiff * 1000L;

        uploadAndSendImage(uid, info, path, false, false);
    }

    /**
     * Uploads with a retry policy and moves the message through progress, success and error. On
     * success the server form of the text is saved. For batch images, the message joins the
     * pending list and the buddy's queue is drained from its head while the head is pending.
     * Example: queue A, B, C where B finishes first: B waits; when A finishes, A and B are sent
     * and C stays at the head.
     */
    private void uploadAndSendImage(final long uid, final Im1v1MsgInfo info, final String path,
                    final boolean extraImg, final boolean recordUid) {
        //上传完成回调
        HttpResponseListener<String> listener = new HttpResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                onImageUploaded(response);
            }

            public void onImageUploaded(String response) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "internalUploadAndSendImageMsg response = " + response +
                                    ",immsg id:" + info.getSeqId());
                }
                info.msgText = ImageMessageParser.buildImageMsg(response);
                try {
                    imDbCore.save1v1Msg(uid, info).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            logSaveImageMsgError(throwable);
                        }

                        public void logSaveImageMsgError(@NonNull Throwable throwable) {
                            Logger.errorWithThrowable(TAG, "save1v1Msg failed.", throwable);
                        }
                    });
                } catch (SQLException e) {
                    Logger.errorWithThrowable(TAG, "save1v1Msg failed.", e);
                }
                // Both flags must be set; an image with only extraImg is sent as soon as it
                // finishes, like a single image.
                if (extraImg && recordUid) {
                    BlockingQueue<Im1v1MsgInfo> queue = imageSendQueues.get(uid);
                    if (!CollectionUtils.isEmpty(queue)) {
                        List<Im1v1MsgInfo> files = imageSendPending.get(uid);
                        if (CollectionUtils.isEmpty(files)) {
                            files = new LinkedList<Im1v1MsgInfo>();
                            imageSendPending.put(uid, files);
                        }
                        files.add(info);

                        while (!queue.isEmpty()) {
                            Im1v1MsgInfo temp = queue.peek();
                            if (temp == null) {
                                continue;
                            }
                            if (files.contains(temp)) {
                                temp = queue.poll();
                                files.remove(temp);
                                sendImageMsgToServer(uid, temp);
                            } else {
                                break;
                            }
                        }
                    }
                } else {
                    sendImageMsgToServer(uid, info);
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger.info(TAG, "internalUploadAndSendImageMsg error = " + error);
                info.msgText = ImageMessageParser.buildLocalImageMsg(path, -1);
                info.sendType = 32;
                try {
                    imDbCore.save1v1Msg(uid, info).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
                } catch (SQLException e) {
                    Logger.errorWithThrowable(TAG, "internalUploadAndSendImageMsg save 1v1 msg error, e = ", e);
                }
                EventCenter.getDefault().post(
                                new SendImageEventArgs(SendImageEventArgs.Type.ERROR, path, info));
                // A failed batch image is removed from its queue. Images behind it already waiting
                // in the pending list are released only when a later upload success drains the
                // queue.
                if (extraImg) {
                    BlockingQueue<Im1v1MsgInfo> queue = imageSendQueues.get(uid);
                    if (!CollectionUtils.isEmpty(queue)) {
                        if (queue.contains(info)) {
                            queue.remove(info);
                        }
                    }
                }
            }
        };

        HttpProgressListener progressListener = new HttpProgressListener() {
            @Override
            public void onProgress(HttpProgressInfo httpProgressInfo) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "internalUploadAndSendImageMsg info = " + httpProgressInfo);
                }
                // Multiplying before dividing keeps integer precision. Example: 300 of 1200 gives
                // 25.
                int percent = (int) (httpProgressInfo.getProgress() * 100L / httpProgressInfo.getTotal());
                info.msgText = ImageMessageParser.buildLocalImageMsg(path, percent);
                info.sendType = 34;
                if (percent == 100) {
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(TAG, "internalUploadAndSendImageMsg 100% immsg id:"
                                        + info.getSeqId());
                    }
                }
                EventCenter.getDefault().post(
                                new SendImageEventArgs(SendImageEventArgs.Type.PROGRESS, path, info));
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "internalUploadAndSendImageMsg percent = " + percent);
                }
            }
        };

        ImRetryPolicy policy = new ImRetryPolicy(6000, 3, 0.4f);

        // 上传文件
        MediaUploadUtils.uploadByHttp(path, UrlGenerator.MediaType.IMAGE, listener,
                        errorListener, progressListener, policy);

    }

    @Override
    public void saveMsgList(long uid, List<Im1v1MsgInfo> infolist) {
        try {
            imDbCore.save1v1MsgList(uid, infolist).subscribe(new Consumer<Long>() {
                @Override
                public void accept(@NonNull Long bdUid) {
                    onMsgListSaved(bdUid);
                }

                public void onMsgListSaved(@NonNull Long bdUid) {
                    EventCenter.getDefault().post(new UserIdEvent(bdUid));
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    logSaveMsgListError(throwable);
                }

                public void logSaveMsgListError(@NonNull Throwable throwable) {
                    Logger.errorWithThrowable(TAG, "save 1v1 msg error buddyId = " + uid + ", infolist size = " +
                                    CollectionUtils.size(infolist), throwable);
                }
            });
        } catch (SQLException e) {
            Logger.error(TAG, "handleIm1v1Msg error happen, e = " + e);
        }
    }

    @Override
    public void deleteMsg(final long buddyUid, Im1v1MsgInfo info) {
        if (info == null) {
            Logger.error(TAG, "deleteMsg uid is INVALID, info = " + info);
            return;
        }
        imDbCore.delete1v1Msg(buddyUid, info).subscribe(new Consumer<Im1v1MsgInfo>() {
            @Override
            public void accept(@NonNull Im1v1MsgInfo info) {
                onMsgDeleted(info);
            }

            public void onMsgDeleted(@NonNull Im1v1MsgInfo info) {
                imDbCore.deleteMyMessagesBySenderUid(buddyUid).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                logDeleteMsgError(throwable);
            }

            public void logDeleteMsgError(@NonNull Throwable throwable) {
                Logger.errorWithThrowable(TAG, "deleteMsg onError ", throwable);
            }
        });
    }

    @Override
    public void deleteAllMsgs(final long buddyUid) {
        imDbCore.markAll1v1MsgDeleted(buddyUid).subscribe(
                        new Consumer<DatabaseTableConfig<Im1v1MsgInfo>>() {
            @Override
            public void accept(@NonNull DatabaseTableConfig<Im1v1MsgInfo> info) {
                onAllMsgsDeleted(info);
            }

            public void onAllMsgsDeleted(@NonNull DatabaseTableConfig<Im1v1MsgInfo> object) {
                imDbCore.deleteMyMessagesBySenderUid(buddyUid).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                logDeleteAllMsgError(throwable);
            }

            public void logDeleteAllMsgError(@NonNull Throwable throwable) {
                Logger.errorWithThrowable(TAG, "delete1v1AllMsg onError ", throwable);
            }
        });
    }

    @CoreEvent(coreClientClass = IImDbReadyClient.class)
    public void onImLoginDbReady(String dbName) {
        if (!Logger.isLogLevelAboveVerbose()) {
            Logger.verbose(TAG, "onImLoginDbReady dbName = " + dbName);
        }
        resetOnAccountChange();
    }

    @CoreEvent(coreClientClass = IImDbReadyClient.class)
    public void onAuthLoginDbReady(String dbName) {
        if (!Logger.isLogLevelAboveVerbose()) {
            Logger.verbose(TAG, "onAuthLoginDbReady dbName = " + dbName);
        }
        resetOnAccountChange();
    }

    @CoreEvent(coreClientClass = IImDbReadyClient.class)
    public void onLastAccountDbReady(String dbName) {
        if (!Logger.isLogLevelAboveVerbose()) {
            Logger.verbose(TAG, "onLastAccountDbReady dbName = " + dbName);
        }
        resetOnAccountChange();
    }

    /**
     * When the login uid differs from the last one seen, it removes the pending send loop, drops
     * queued tasks, resets local seq ids and per-account caches, and restarts the loop.
     * lastAccountUid is updated in either case, so a repeated ready event for the same account
     * keeps queued sends.
     */
    private void resetOnAccountChange() {
        if (lastAccountUid != LoginUtil.getUid()) {
            TaskExecutor.removeTask(sendTaskRunnable);
            sendTaskQueue.clear();
            ImLoginCore.resetLocalSeqId();
            currentSeq = null;
            buddySeqPairs.clear();
            latestSeqIds.clear();
            unsentMsgs.clear();
            TaskExecutor.execute(sendTaskRunnable);
        }
        lastAccountUid = LoginUtil.getUid();
    }

    /**
     * Replaces currentSeq with the stored pair, or with (0, 0) when none is stored, then runs the
     * callback. On a database error the callback never runs and currentSeq stays as it was.
     */
    private void queryMaxSeqThen(final Runnable callback) {
        imDbCore.queryMaxSeq(1)
            .subscribe(new Consumer<OptionalValue<MaxSeqInfo>>() {
                @Override
                public void accept(@NonNull OptionalValue<MaxSeqInfo> result) {
                    onMaxSeqInfoQueried(result);
                }

                public void onMaxSeqInfoQueried(@NonNull OptionalValue<MaxSeqInfo> result) {
                    if (result.isPresent()) {
                        currentSeq = result.get();
                    } else {
                        currentSeq = new MaxSeqInfo(1, 0L, 0L);
                        Logger.warn(TAG, "requestMaxSeqInfo result is NULL");
                    }

                    Logger.info(TAG, "[onQueryMaxSeq] getImLatestContact mCurrentSeq="
                                    + currentSeq);
                    if (null != callback) callback.run();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    logQueryMaxSeqError(throwable);
                }

                public void logQueryMaxSeqError(@NonNull Throwable throwable) {
                    Logger.errorWithThrowable(TAG, "queryMaxSeq failed.", throwable);
                }
            });
    }

    @CoreEvent(coreClientClass = IImLoginClient.class)
    public void onImLogout() {
        ImLoginCore.resetLocalSeqId();
        currentSeq = null;
        latestSeqIds.clear();
        buddySeqPairs.clear();
        unsentMsgs.clear();
    }

    /**
     * Keyed by buildSeqKey and cleared on both auth login and logout.
     */
    public Map<String, Long> sendSeqCache = new HashMap<>();

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        sendSeqCache.clear();
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLogout() {
        sendSeqCache.clear();
    }

    @Override
    public long getCachedSeq(long myUid, long buddyUid, int seqId, int seqIdex) {
        String key = buildSeqKey(myUid, buddyUid, seqId, seqIdex);
        Long result = sendSeqCache.get(key);
        if (result == null) {
            result = 0L;
        }
        return result;
    }

    @Override
    public void putCachedSeq(long myUid, long buddyUid, int seqId, int seqIdex,
                    long sendSeqId) {
        String key = buildSeqKey(myUid, buddyUid, seqId, seqIdex);
        sendSeqCache.put(key, sendSeqId);
    }

    /**
     * Seq ids collected for each buddy; onImAnalyzerMsgAlert adds to them, and clearSeqIdSets
     * empties all of them.
     */
    private HashMap<Long, HashSet<Long>> seqIdsByBuddy = new HashMap<Long, HashSet<Long>>();

    @Override
    public HashSet<Long> getSeqIdsForBuddy(long buddyUid) {
        if (!seqIdsByBuddy.containsKey(buddyUid)) {
            seqIdsByBuddy.put(buddyUid, new HashSet<Long>());
        }
        return seqIdsByBuddy.get(buddyUid);
    }

    @Override
    public void clearSeqIdSets() {
        if (seqIdsByBuddy != null) {
            seqIdsByBuddy.clear();
        }
    }

    /**
     * Immutable snapshot of one buddy's highest pair, built in computeMsgMaxSeq and cached in
     * buddySeqPairs.
     */
    private static class BuddySeqPair {
        private final long buddyUid;
        private final long maxSeq1;
        private final long maxSeq2;

        public long getMaxSeq1() {
            return maxSeq1;
        }

        public long getMaxSeq2() {
            return maxSeq2;
        }

        BuddySeqPair(long buddyUid, long maxSeq1, long maxSeq2) {
            this.buddyUid = buddyUid;
            this.maxSeq1 = maxSeq1;
            this.maxSeq2 = maxSeq2;
        }

        public long getBuddyUid() {
            return buddyUid;
        }
    }
}
