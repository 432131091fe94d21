/*
 * Wraps the IM SDK in a single enum instance that turns each SDK request into a reactive call.
 * initialize starts a private HandlerThread, builds an ImHandler on its looper with the shared
 * bus, registers it and starts the SDK; the request methods rely on the scheduler it sets, so
 * initialize must run first. Most calls listen on the bus for one reply type and send their
 * request from doOnSubscribe on that thread. They keep replies that match a task id, uid, context
 * map or flag, and take the first match or fail on timeout. terminate unregisters the handler and
 * stops the thread, and a later initialize builds new ones.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

import android.os.HandlerThread;
import android.text.TextUtils;

import com.duowan.mobile.utils.LogConfig;
import com.im.outlet.ImModuleManager;
import com.im.outlet.user.ImRequestSender;
import com.yy.mobile.EventCenter;
import com.yy.mobile.YYHandler;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.plugin.im.core.event.BuddyListEvent;
import com.yy.mobile.plugin.im.core.event.ImNoticeEvent;
import com.yy.mobile.plugin.im.core.event.UserIdCountEventArgs;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.sdkwrapper.yylive.sdkadapt.SdkAdaptConfig;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

enum ProtocolProcessor implements ImSdkWrapper {
    INSTANCE;

    /**
     * 协议单次请求的超时秒数/seconds
     */
    private static final int DEFAULT_PROTOCOL_TIMEOUT_SECONDS = 5;

    private static final String TAG = "ProtocolProcessor";

    /**
     * Event bus handed to ImHandler. Every call in this class listens here with ofType, so each
     * pending subscription of that type sees a reply and its own filter decides whether the reply
     * is its answer.
     */
    private final EventCenter mBus = EventCenter.create(128, ProtocolProcessor.class.getSimpleName());

    /**
     * Guards initialize and terminate through compareAndSet. Repeated initialize calls do nothing
     * until terminate resets the flag, and terminate without a prior initialize does nothing.
     */
    private final AtomicBoolean mInitialized = new AtomicBoolean(false);

    /**
     * initialize replaces this with a new thread each time, since a Java thread can be started
     * only once. The instance created here is never started when initialize runs.
     */
    private HandlerThread mThread = new HandlerThread(ProtocolProcessor.class.getSimpleName());

    /**
     * Null until the first initialize; terminate checks it before unregistering.
     */
    private YYHandler mHandler;

    /**
     * Runs on mThread, like ImHandler: each call sends its request while subscribing on this
     * scheduler, so its reply, handled later on the same thread, finds the subscription in place.
     */
    private Scheduler mScheduler;

    @Override
    public void initialize(final String logPath, final String pubKey2048, final String appkey, final String appid) {
        // Only the caller that flips the flag from false to true runs the setup, so concurrent
        // calls set up the thread and the SDK once.
        if (mInitialized.compareAndSet(false, true)) {
            // The thread is started before getLooper is called, so the handler and scheduler below
            // are bound to a running looper.
            mThread = new HandlerThread(ProtocolProcessor.class.getSimpleName());
            mThread.start();
            mHandler = new ImHandler(mThread.getLooper(), mBus);
            mScheduler = AndroidSchedulers.from(mThread.getLooper());
            // The handler is added before ImModuleManager.init, so it is already registered when
            // the SDK starts.
            ImModuleManager.addHandler(mHandler);

            ImModuleManager.setLogPath(logPath);
            LogConfig.setTag(SdkAdaptConfig.LOG_TAG);
            // The key strings are turned into bytes with getBytes, which uses the platform default
            // charset.
            ImModuleManager.init(
                    AppConfig.getInstance().getContext(),
                    pubKey2048.getBytes(),
                    appkey.getBytes(),
                    0,
                    1,
                    appid);
            ImModuleManager.setPrepared();
        }
    }

    public void terminate() {
        // Runs only after a completed initialize. The handler is removed from the SDK first, then
        // its queued messages are dropped, and only then does the looper quit.
        if (mInitialized.compareAndSet(true, false)) {
            if (mHandler != null) {
                ImModuleManager.removeHandler(mHandler);
                mHandler.removeCallbacksAndMessages(null);
            }
            mThread.quit();
        }
    }

    /**
     * Default form: waits up to five seconds for a reply of the given type whose code equals
     * taskId.
     */
    private <T extends CodeHolder> Single<T> registerRxBusWithTimeout(final int taskId, @NonNull Class<T> type) {
        return registerRxBusWithTimeout(taskId, type, DEFAULT_PROTOCOL_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Keeps only holders whose getCode equals taskId and emits the first one. The timeout follows
     * the filter, so replies for other task ids neither complete the call nor extend the wait.
     * With no match in time, the Single fails with a TimeoutException.
     */
    private <T extends CodeHolder> Single<T> registerRxBusWithTimeout(final int taskId, @NonNull Class<T> type,
                                                                   long timeout, @NonNull TimeUnit unit) {
        return mBus
                .ofType(type)
                .filter(new Predicate<T>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull T holder) {
                        return holder.getCode() == taskId;
                    }
                })
                .timeout(timeout, unit)
                .firstOrError();
    }

    private <T> Single<T> registerRxBusWithTimeout(@NonNull Class<T> type) {
        return registerRxBusWithTimeout(type, DEFAULT_PROTOCOL_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * No task id check here: the first event of the given type completes the call, even if another
     * request caused it.
     */
    private <T> Single<T> registerRxBusWithTimeout(@NonNull Class<T> type,
                                                long timeout, @NonNull TimeUnit unit) {
        return mBus
                .ofType(type)
                .timeout(timeout, unit)
                .firstOrError();
    }

    @Override
    public Maybe<Long> getMyImId() {
        // Any UidWrapper on the bus answers this call, and its uid field becomes the result. A
        // timeout ends the Maybe with an error, not with empty.
        return registerRxBusWithTimeout(UidWrapper.class)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable)
                            throws Exception {
                        // The request goes out from doOnSubscribe. It is sent only when the Maybe
                        // is subscribed, and sent again on every new subscription, such as a
                        // retry.
                        ImRequestSender.sendGetPrivacy();
                    }
                }).map(new Function<UidWrapper, Long>() {
                    @Override
                    public Long apply(@io.reactivex.annotations.NonNull UidWrapper uidWrapper) throws Exception {
                        return uidWrapper.uid;
                    }
                })
                .subscribeOn(mScheduler)
                .toMaybe();
    }

    @Override
    public Maybe<BuddyListEvent> getBuddyList() {
        // Uses a 20-second window instead of the five-second default, and takes the first
        // BuddyListEvent of any origin as the reply.
        return registerRxBusWithTimeout(BuddyListEvent.class, 20, TimeUnit.SECONDS)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable)
                            throws Exception {
                        Logger.info(TAG, "request buddy list from server");
                        ImRequestSender.sendGetFriendGroups();
                    }
                })
                .subscribeOn(mScheduler)
                .toMaybe();
    }

    @Override
    public Maybe<List<Long>> removeFromBlacklist(final int taskId, @NonNull final List<Long> uids) {
        Logger.info(TAG, " removeFromBlacklist taskId: %d, uid list size: %d", taskId, CollectionUtils.size(uids));

        // Waits for the DelBlackListBatchResEvent whose code equals taskId, after sending
        // ImRequestSender.sendAddMembers with that task id and the uid list.
        return registerRxBusWithTimeout(taskId, DelBlackListBatchResEvent.class)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable) throws Exception {
                        ImRequestSender.sendAddMembers(taskId, uids);
                    }
                })
                .map(new Function<DelBlackListBatchResEvent, List<Long>>() {
                    @Override
                    public List<Long> apply(@io.reactivex.annotations.NonNull DelBlackListBatchResEvent delBlackListBatchResEvent)
                            throws Exception {
                        // The reply's content is not read. A success returns the same list the
                        // caller passed in.
                        return uids;
                    }
                })
                .subscribeOn(mScheduler)
                .toMaybe();
    }

    @Override
    public Maybe<Long> addToBlackList(final long uid) {
        Logger.info(TAG, " addToBlackList uid: %d", uid);

        // BlacklistAddEvent has no task id, so this chain matches replies by uid. Two concurrent
        // calls for the same uid both complete on the first such event.
        return mBus
                .ofType(BlacklistAddEvent.class)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable) throws Exception {
                        ImRequestSender.sendBlockUser(uid);
                    }
                })
                .filter(new Predicate<BlacklistAddEvent>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull BlacklistAddEvent event) {
                        // The timeout comes after this filter, so only events for this uid count;
                        // events for other uids neither complete nor extend the five-second wait.
                        return event.getUid() == uid;
                    }
                })
                .timeout(DEFAULT_PROTOCOL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .firstOrError()
                .map(new Function<BlacklistAddEvent, Long>() {
                    @Override
                    public Long apply(
                            @io.reactivex.annotations.NonNull BlacklistAddEvent blacklistAddEvent)
                            throws Exception {
                        return blacklistAddEvent.getUid();
                    }
                })
                .subscribeOn(mScheduler)
                .toMaybe();
    }

    @Override
    public Maybe<Boolean> checkBlacklist(final int taskId, final long uid) {
        Logger.info(TAG, "checkBlacklist taskId: %d, toBeCheckedUid: %d", taskId, uid);

        // Waits for a UidSetHolder tagged with taskId; the request is ImRequestSender.sendSetOwner
        // with the task id and the single uid.
        return registerRxBusWithTimeout(taskId, UidSetHolder.class)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable) throws Exception {
                        ImRequestSender.sendSetOwner(taskId, uid);
                    }
                })
                .map(new Function<UidSetHolder, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull UidSetHolder uidSetHolder)
                            throws Exception {
                        // True when the returned set contains the uid. For example, uid 42 with a
                        // returned set {7, 42} gives true, and an empty set gives false.
                        return uidSetHolder.getUidSet().contains(uid);
                    }
                })
                .subscribeOn(mScheduler)
                .toMaybe();

    }

    @Override
    public Maybe<Collection<Long>> checkBlacklist(final int taskId, @NonNull final Collection<Long> uids) {
        Logger.info(TAG, "checkBlacklist taskId: %d, toBeCheckedUid list size: %d", taskId, CollectionUtils.size(uids));

        // This overload shares the UidSetHolder reply type with the single-uid one, matched only
        // by task id. Two calls pending with the same taskId would both take the first such reply.
        return registerRxBusWithTimeout(taskId, UidSetHolder.class)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable) throws Exception {
                        ImRequestSender.sendSetMembersUnsorted(taskId, uids);
                    }
                })
                .map(new Function<UidSetHolder, Collection<Long>>() {
                    @Override
                    public Collection<Long> apply(
                            @io.reactivex.annotations.NonNull UidSetHolder uidSetHolder) throws Exception {
                        // Returns the reply's uid set as it stands; the input collection is not
                        // used to filter it here.
                        return uidSetHolder.getUidSet();
                    }
                })
                .subscribeOn(mScheduler)
                .toMaybe();

    }

    @Override
    public Maybe<List<Long>> queryBlacklist(final int taskId, final int batchSize, final int offset) {
        Logger.info(TAG, "queryBlacklist taskId: %d, batchSize: %d, offset: %d", taskId, batchSize, offset);

        // Waits for the BlacklistQueryEvent carrying taskId and returns its uid list for one page.
        return registerRxBusWithTimeout(taskId, BlacklistQueryEvent.class)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable) throws Exception {
                        // Offset is passed before batchSize, the reverse of this method's
                        // parameter order. For example, queryBlacklist(9, 20, 40) sends (9, 40,
                        // 20).
                        ImRequestSender.sendSetPermission(taskId, offset, batchSize);
                    }
                })
                .map(new Function<BlacklistQueryEvent, List<Long>>() {
                    @Override
                    public List<Long> apply(
                            @io.reactivex.annotations.NonNull BlacklistQueryEvent e) throws Exception {
                        return e.getUidList();
                    }
                })
                .subscribeOn(mScheduler)
                .toMaybe();
    }

    @Override
    public Maybe<FriendVerificationPolicy> getMyFriendVerificationPolicy() {
        // Here the timeout comes before the filter. Any FriendVerifySetting, even one the filter
        // then drops, restarts the five-second window between events.
        return mBus.ofType(FriendVerifySetting.class)
                .timeout(5, TimeUnit.SECONDS)
                .filter(new Predicate<FriendVerifySetting>() {
                    @Override
                    public boolean test(
                            @io.reactivex.annotations.NonNull FriendVerifySetting friendVerifySetting)
                            throws Exception {
                        // Keeps only replies whose isEnabled is false.
                        // setMyFriendVerificationPolicy waits for the opposite flag, so a pending
                        // read and a pending write do not take each other's reply.
                        return !friendVerifySetting.isEnabled();
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable) throws Exception {
                        ImRequestSender.sendGetTags();
                    }
                })
                .firstOrError()
                .map(new Function<FriendVerifySetting, FriendVerificationPolicy>() {
                    @Override
                    public FriendVerificationPolicy apply(
                            @io.reactivex.annotations.NonNull FriendVerifySetting friendVerifySetting)
                            throws Exception {
                        return friendVerifySetting.getPolicy();
                    }
                })
                .subscribeOn(mScheduler)
                .toMaybe();
    }

    @Override
    public Maybe<ImNoticeEvent> updateRemarksOfUser(final long uid, String remarks) {
        // A negative uid sends no request and returns Maybe.empty() at once.
        if (uid < 0) {
            return Maybe.empty();
        }

        // A null remark is sent and matched as an empty string, so the filter below compares
        // against exactly what was sent.
        final String safeRemarks = remarks != null ? remarks : "";
        // The timeout precedes the filter, so any ImNoticeEvent arriving within five seconds of
        // the previous one keeps the wait going, whether or not it matches.
        return mBus.ofType(ImNoticeEvent.class)
                .timeout(5, TimeUnit.SECONDS)
                .filter(new Predicate<ImNoticeEvent>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull ImNoticeEvent imNoticeEvent)
                            throws Exception {
                        // The confirming notice must match both the uid and the text; safeRemarks
                        // is never null at this point.
                        return imNoticeEvent.getUid() == uid
                                && TextUtils.equals(imNoticeEvent.getContent(), safeRemarks);
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable)
                            throws Exception {
                        ImRequestSender.sendSetGroupName(uid, safeRemarks);
                    }
                })
                .firstOrError()
                .subscribeOn(mScheduler)
                .toMaybe();
    }

    @Override
    public Maybe<FriendVerificationPolicy> setMyFriendVerificationPolicy(@NonNull final FriendVerificationPolicy policy) {
        // Sends the request chosen by doSetMyFriendVerificationPolicy, then waits for a
        // FriendVerifySetting with isEnabled true. The result is the policy carried by that reply,
        // not the one passed in.
        return mBus.ofType(FriendVerifySetting.class)
                .timeout(5, TimeUnit.SECONDS)
                .filter(new Predicate<FriendVerifySetting>() {
                    @Override
                    public boolean test(
                            @io.reactivex.annotations.NonNull FriendVerifySetting friendVerifySetting)
                            throws Exception {
                        return friendVerifySetting.isEnabled();
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable) throws Exception {
                        doSetMyFriendVerificationPolicy(policy);
                    }
                })
                .firstOrError()
                .map(new Function<FriendVerifySetting, FriendVerificationPolicy>() {
                    @Override
                    public FriendVerificationPolicy apply(
                            @io.reactivex.annotations.NonNull FriendVerifySetting friendVerifySetting)
                            throws Exception {
                        return friendVerifySetting.getPolicy();
                    }
                })
                .subscribeOn(mScheduler)
                .toMaybe();
    }

    /**
     * Maps the policy code to one ImRequestSender call. For codes outside 1 to 4, and for code 4
     * without a questionnaire, nothing is sent and the case is only logged. The caller's Maybe
     * then ends in a timeout error unless an enabled setting arrives from elsewhere.
     */
    private void doSetMyFriendVerificationPolicy(@NonNull FriendVerificationPolicy policy) {
        switch (policy.getPolicy()) {
            case 1:
                ImRequestSender.sendGetSettings();
                break;
            case 2:
                ImRequestSender.sendGetVersion();
                break;
            case 3:
                // Code 3 passes the policy's score with the request.
                ImRequestSender.sendGetGroupMembers(policy.getScore());
                break;
            case 4:
                // Code 4 sends the questionnaire's question and answer. isNeedManualConfirmation
                // chooses sendSearchGroup when true and sendSearchUser when false.
                if (policy.getQuestionnaire() != null) {
                    if (policy.getQuestionnaire().isNeedManualConfirmation()) {
                        ImRequestSender.sendSearchGroup(policy.getQuestionnaire().getQuestion(), policy.getQuestionnaire().getAnswer());
                    } else {
                        ImRequestSender.sendSearchUser(policy.getQuestionnaire().getQuestion(), policy.getQuestionnaire().getAnswer());
                    }
                } else {
                    Logger.warn(TAG, "POLICY_QUESTIONNAIRE with null Questionnaire");
                }
                break;

            default:
                Logger.error(TAG, "Invalid policy: %d", policy.getPolicy());
                break;
        }
    }

    @Override
    public Single<List<ImUserInfo>> requestBaseUserInfo(
            @NonNull final List<Long> uids,
            @NonNull final Map<Long, String> context) {
        // A uid list whose size is zero or less, or a null context, returns an empty list at once
        // and sends nothing.
        if (CollectionUtils.size(uids) <= 0 || context == null) {
            return Single.just(Collections.<ImUserInfo>emptyList());
        }

        // 将需要的各种涉及UserInfo的数据的RxBus打包
        // 一起等待所有结果回来了再组装一个UserInfo再发出去
        final Single<UserInfoEventMerger.OnlineStatusArgs> onlineStatusObs = mBus
                .ofType(UserInfoEventMerger.OnlineStatusArgs.class)
                .filter(new Predicate<UserInfoEventMerger.OnlineStatusArgs>() {
                    @Override
                    public boolean test(
                            @io.reactivex.annotations.NonNull UserInfoEventMerger.OnlineStatusArgs eventArgs)
                            throws Exception {
                        Logger.info(TAG,
                                    "requestBaseUserInfo, eventArgs.context: %s, input context: %s, "
                                            + "BuddyOnlineStatusListEventArgs", eventArgs.textMap, context);
                        // The context map ties replies to this request. Each of the four reply
                        // kinds is accepted only when UserInfoEventMerger.mapValuesEqual finds its
                        // textMap matching the caller's context, so replies carrying other maps
                        // are skipped.
                        return UserInfoEventMerger.mapValuesEqual(eventArgs.textMap, context);
                    }
                })
                .firstOrError();
        final Single<UserInfoEventMerger.PhotoInfoArgs> photoObs = mBus
                .ofType(UserInfoEventMerger.PhotoInfoArgs.class)
                .filter(new Predicate<UserInfoEventMerger.PhotoInfoArgs>() {
                    @Override
                    public boolean test(
                            @io.reactivex.annotations.NonNull UserInfoEventMerger.PhotoInfoArgs eventArgs)
                            throws Exception {
                        Logger.info(TAG,
                                    "requestBaseUserInfo, eventArgs.context: %s, input context: %s, "
                                            + "BuddyPhotoInfoListEventArgs", eventArgs.textMap, context);
                        return UserInfoEventMerger.mapValuesEqual(eventArgs.textMap, context);
                    }
                })
                .firstOrError();
        final Single<UserInfoEventMerger.ImidListArgs> imidListObs = mBus
                .ofType(UserInfoEventMerger.ImidListArgs.class)
                .filter(new Predicate<UserInfoEventMerger.ImidListArgs>() {
                    @Override
                    public boolean test(
                            @io.reactivex.annotations.NonNull UserInfoEventMerger.ImidListArgs eventArgs)
                            throws Exception {
                        Logger.info(TAG,
                                    "requestBaseUserInfo, eventArgs.context: %s, input context: %s, BuddyImidListEventArgs",
                                    eventArgs.textMap, context);
                        return UserInfoEventMerger.mapValuesEqual(eventArgs.textMap, context);
                    }
                })
                .firstOrError();
        final Single<UserInfoEventMerger.SimpleInfoArgs> simpleInfoObs = mBus
                .ofType(UserInfoEventMerger.SimpleInfoArgs.class)
                .filter(new Predicate<UserInfoEventMerger.SimpleInfoArgs>() {
                    @Override
                    public boolean test(
                            @io.reactivex.annotations.NonNull UserInfoEventMerger.SimpleInfoArgs eventArgs)
                            throws Exception {
                        Logger.info(TAG,
                                    "requestBaseUserInfo, eventArgs.context: %s, input context: %s, "
                                            + "BuddySimpleInfoEventArgs", eventArgs.textMap, context);
                        return UserInfoEventMerger.mapValuesEqual(eventArgs.textMap, context);
                    }
                })
                .firstOrError();

        // The four streams are combined as a zip, as the log below calls it. One user info list is
        // built only once each of the four reply kinds is present, and 15 seconds are passed to
        // timeout for the whole exchange.
        return Single
                .zip(Arrays.asList(
                        onlineStatusObs,
                        photoObs,
                        imidListObs,
                        simpleInfoObs),
                        new Function<Object[], List<ImUserInfo>>() {
                    @Override
                    public List<ImUserInfo> apply(
                            @io.reactivex.annotations.NonNull Object[] objects)
                            throws Exception {
                        if (!Logger.isLogLevelAboveDebug()) {
                            Logger.debug(TAG, "requestBaseUserInfo => zip, objects size: %d", CollectionUtils.size(objects));
                        }

                        // Zip delivers the results as an Object array, and each one is looked up
                        // by its exact class, so the order of the list above does not matter here.
                        UserInfoEventMerger.OnlineStatusArgs onlineStatusArgs =
                                getTypedItemFromArray(objects, UserInfoEventMerger.OnlineStatusArgs.class);
                        UserInfoEventMerger.PhotoInfoArgs photoInfoeArgs =
                                getTypedItemFromArray(objects, UserInfoEventMerger.PhotoInfoArgs.class);
                        UserInfoEventMerger.ImidListArgs imidEventArgs =
                                getTypedItemFromArray(objects, UserInfoEventMerger.ImidListArgs.class);
                        UserInfoEventMerger.SimpleInfoArgs simpleInfoArgs =
                                getTypedItemFromArray(objects, UserInfoEventMerger.SimpleInfoArgs.class);
                        return UserInfoEventMerger.buildUserInfoList(simpleInfoArgs,
                                                                     imidEventArgs,
                                                                     photoInfoeArgs,
                                                                     onlineStatusArgs);
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable) throws Exception {
                        Logger.info(TAG,
                                    "requestBaseUserInfo.doOnSubscribe, uid list size: %d, context: %s",
                                    CollectionUtils.size(uids), context);
                        // The context sent with the request is the same map the four filters
                        // compare each reply's textMap against.
                        ImRequestSender.getBaseUserInfo(uids, context);
                    }
                })
                .timeout(15, TimeUnit.SECONDS)
                .subscribeOn(mScheduler);
    }

    @Override
    public Maybe<UserIdCountEventArgs> removeFriend(final long uid) {
        Logger.info(TAG, "deleteFriend uid: %d ", uid);

        // Takes the first UserIdCountEventArgs whose getUserId equals uid and returns that event
        // unchanged. Its five-second timeout follows the filter, so events for other users do not
        // extend the wait.
        return mBus
                .ofType(UserIdCountEventArgs.class)
                .filter(new Predicate<UserIdCountEventArgs>() {
                    @Override
                    public boolean test(
                            @io.reactivex.annotations.NonNull UserIdCountEventArgs userIdCountEventArgs)
                            throws Exception {
                        return userIdCountEventArgs.getUserId() == uid;
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable)
                            throws Exception {
                        ImRequestSender.sendRemoveFriend(uid);
                    }
                })
                .timeout(5, TimeUnit.SECONDS)
                .firstOrError()
                .subscribeOn(mScheduler)
                .toMaybe();
    }

    /**
     * Returns the first non-null element whose class equals type exactly, or null when there is
     * none. Subclasses of type do not match. The unchecked cast cannot fail because the class is
     * checked first.
     */
    private static <T> T getTypedItemFromArray(@NonNull Object[] objects, @NonNull Class<T> type) {
        T ret = null;
        int size = objects.length;
        for (int i = 0; i < size; i++) {
            Object obj = objects[i];
            if (obj != null && obj.getClass().equals(type)) {
                ret = (T) obj;
                break;
            }
        }
        return ret;
    }
}
