package com.yy.mobile.plugin.im.core;

import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.im.protocol.ProtocolMessages;
import com.im.channel.PacketTypes;
import com.im.outlet.ImModuleManager;
import com.im.outlet.ImSdk;
import com.im.outlet.imchat.ImChatOutlet;
import com.im.outlet.user.ImRequestSender;
import com.yy.mobile.EventCenter;
import com.yy.mobile.YYHandler;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpResponseListener;
import com.yy.mobile.http.MultipartParams;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.plugin.im.core.action.AddFriendToFolderAction;
import com.yy.mobile.plugin.im.core.action.BuddyMapEvent;
import com.yy.mobile.plugin.im.core.action.CacheClearAllOp;
import com.yy.mobile.plugin.im.core.action.CacheClearFriendsOp;
import com.yy.mobile.plugin.im.core.action.CacheRemoveFriendsOp;
import com.yy.mobile.plugin.im.core.action.CacheRemoveFolderOp;
import com.yy.mobile.plugin.im.core.action.CacheRemoveFriendFromFolderOp;
import com.yy.mobile.plugin.im.core.action.CacheFriendListOp;
import com.yy.mobile.plugin.im.core.action.CacheSaveFriendMapOp;
import com.yy.mobile.plugin.im.core.action.CacheSaveFolderMapOp;
import com.yy.mobile.plugin.im.core.action.CacheBuddyRemarkOp;
import com.yy.mobile.plugin.im.core.action.UpdateUsersStatusAction;
import com.yy.mobile.plugin.im.core.convert.FriendInfoConverter;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.friend.model.FriendFolder;
import com.yy.mobile.plugin.im.core.friend.model.FriendListState;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.plugin.im.core.event.ImUserListEvent;
import com.yy.mobile.plugin.im.core.event.BuddyListEvent;
import com.yy.mobile.plugin.im.core.event.ImNoticeEvent;
import com.yy.mobile.plugin.im.core.event.UserIdCountEventArgs;
import com.yy.mobile.plugin.im.core.event.FriendVerificationPolicyEventArgs;
import com.yy.mobile.plugin.im.core.sdkwrapper.FriendVerificationPolicy;
import com.yy.mobile.plugin.im.core.sdkwrapper.GenderUtil;
import com.yy.mobile.plugin.im.core.sdkwrapper.ImSdkWrapper;
import com.yy.mobile.plugin.im.core.sdkwrapper.OnlineStateUtil;
import com.yy.mobile.util.T9SearchEngine;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.AppVersionUtils;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.LooperHandler;
import com.yy.mobile.util.asynctask.DelayedTaskRunner;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.pref.PrefHelper;
import com.yy.mobile.util.valid.ValidUtils;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UrlSettings;
import com.garvato.core.db.DbManager;
import com.garvato.core.im.event.AddFriendEventArgs;
import com.garvato.core.im.event.DeleteFriendEventArgs;
import com.garvato.core.im.event.QueryBuddyRemarkEventArgs;
import com.garvato.core.im.event.QueryUserNickNameByIMEventArgs;
import com.garvato.core.im.event.UpdateBuddyRemarkInfoEventArgs;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.user.UserInfo;
import com.garvato.core.utils.CommonParamUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImFriendCoreImpl extends AbstractBaseCore implements IImFriendCore {
    private static final String TAG = "ImFriendCoreImpl";

    /**
     * Chunk size for base-info requests in requestBaseUserInfo2 and for online-status queries in
     * requestFriendOnlineStatus; 200 uids go out as chunks of 85, 85 and 30.
     */
    private static final int BATCH_SIZE = 85;
    /**
     * Cap on the non-friend records that getUnFriendListFromDb pushes to the UI; a table of 1500
     * rows is sent as its first 1000.
     */
    private static final int MAX_UN_FRIEND_LIST_SIZE = 1000;
    private static final String UN_FRIEND_CONTEXT_KEY = "im_un_friend_user_table_cotext";
    private static final Long UN_FRIEND_CONTEXT_ID = 1193046L;
    /**
     * Fixed context that marks base-info requests for non-friends. isUnFriendContext accepts this
     * very map or any map holding the same id-to-key entry, so a copy with extra entries still
     * counts.
     */
    private static final Map<Long, String> UN_FRIEND_CONTEXT_MAP = Collections.unmodifiableMap(Collections.singletonMap(UN_FRIEND_CONTEXT_ID, UN_FRIEND_CONTEXT_KEY));

    /**
     * Shared counter that gives each base-info batch its own task id for the logs. After
     * Integer.MAX_VALUE it wraps to negative values, which still work as context keys.
     */
    private static final AtomicInteger REQUEST_TASK_ID = new AtomicInteger(0);

    /**
     * Orders friends by folderId ascending, then puts online friends before offline or invisible
     * ones in the same folder; a null status counts as online. Example: in the same folder, info1
     * Offline and info2 Online give 1 - 0 = 1, so info1 sorts after info2. A null friend compares
     * equal to anything.
     */
    private static final Comparator<ImFriendInfo> FRIEND_COMPARATOR = new Comparator<ImFriendInfo>() {
        @Override
        public int compare(ImFriendInfo info1, ImFriendInfo info2) {
            int sort = 0;
            if ((info1 == null || info2 == null)) {
                return 0;
            }
            sort = info1.folderId - info2.folderId;
            if (sort == 0) {
                boolean status1 = info1.onlineStatus != UserInfo.OnlineState.Offline && info1.onlineStatus != UserInfo.OnlineState.Invisible;
                boolean status2 = info2.onlineStatus != UserInfo.OnlineState.Offline && info2.onlineStatus != UserInfo.OnlineState.Invisible;
                sort = (status2 ? 1 : 0) - (status1 ? 1 : 0);
            }
            return sort;
        }
    };

    /**
     * Last policy the server returned. It stays null until a get or set call succeeds, so until
     * then the getters below return null, 0 or false.
     */
    private FriendVerificationPolicy friendVerificationPolicy;

    /**
     * Refilled in place with clear and addAll rather than replaced, so a list reference already
     * returned by getOfficialAccountUids sees each refresh.
     */
    private List<Long> officialAccountUids;
    /**
     * Version of the loaded uid list. requestOfficialAccountUids sends it as a query parameter and
     * compares each response against it to decide whether to replace the list. An empty parse
     * result becomes 0.0.1.
     */
    private String officialAccountVersion;
    /**
     * Set once the file has been read, either lazily by getOfficialAccountUids or by the task that
     * initOfficialAccount posts; initOfficialAccount checks it to skip its own read.
     */
    private boolean officialAccountLoaded;

    public static final String OFFICIAL_ACCOUNT_VERSION_KEY = "official_account_version";
    private static final String OFFICIAL_ACCOUNT_FILE_NAME = "myofficialaccount.txt";

    /**
     * Uid whose data the caches currently hold. Every login and database-ready handler compares it
     * with LoginUtil.getCurrentUid() and wipes the caches on a mismatch. onImLogout sets it to 0,
     * so the next login with a nonzero uid always resets.
     */
    private long lastLoginUid;
    /**
     * In-memory copy of the say-hello table. syncSayHelloUid replaces its contents from the
     * database, and the add and remove methods change memory first and the database second.
     */
    private List<Long> sayHelloUidList;
    /**
     * Non-null while the looper task that applies a parsed official-account file is pending; the
     * task sets it back to null when it runs.
     */
    private Runnable parseOfficialAccountTask;

    /**
     * Database core for friend, non-friend and say-hello rows, fetched once in the constructor.
     */
    private ImDbCoreImpl imDbCore;

    public ImFriendCoreImpl() {
        officialAccountUids = new ArrayList<Long>();
        officialAccountVersion = "";
        officialAccountLoaded = false;
        sayHelloUidList = new ArrayList<>();
        // Registering makes the @CoreEvent methods below receive login and database-ready events.
        ICoreManagerBase.register(this);
        imDbCore = DbManager.getCore(IImDbCore.class);
        DbManager.tryFetchImDbData();
        // imEventHandler is a field initializer, so it already exists at this point even though it
        // is declared further down. Adding it routes SDK messages to its annotated methods.
        ImModuleManager.addHandler(imEventHandler);

        // Both calls only schedule or subscribe. initOfficialAccount waits three seconds before it
        // touches the file.
        initOfficialAccount();
        initRxEvents();
    }

    /**
     * Handles removal events posted by any sender on EventCenter, on the main thread. Unlike
     * handleDeleteFriend, the store update and the client notice wait for the database delete to
     * succeed, so a failed delete leaves the friend in place locally.
     */
    private void initRxEvents() {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "initRxEvents");
        }

        EventCenter.getInstance().observe(UserIdCountEventArgs.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<UserIdCountEventArgs>() {
            @Override
            public void accept(@NonNull UserIdCountEventArgs args) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "deleteFriend accept FriendRemovedEventArgs. isFriend:" + isFriend(args.getUserId()));
                }
                // Events for users who are not friends are ignored, so a repeated event after a
                // removal does nothing.
                if (isFriend(args.getUserId())) {
                    imDbCore.deleteFriendById(args.getUserId()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(@NonNull Integer integer) {
                            // The event's count value is passed as the folder id whose membership
                            // is removed.
                            removeFriendLocal(args.getUserId(), args.getCount());
                            notifyClients(IImFriendClient.class, "onDeleteFriendNotify", args.getUserId(), null);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            Logger.error(TAG, "db.delFriend failed.", throwable);
                        }
                    });

                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                Logger.error(TAG, "deleteFriend failed.", throwable);
                // A stream error carries no user, so clients get uid 0 together with an error.
                notifyClients(IImFriendClient.class, "onDeleteFriendNotify", 0L, new CoreError(CoreError.Domain.Im, 0));
            }
        });
    }

    /**
     * Main-looper handler. YYHandler calls the method whose annotation matches an SDK message
     * number and passes it the message's arguments, so every method in it runs on the main thread.
     */
    private YYHandler imEventHandler = new YYHandler(Looper.getMainLooper()) {
        // A null or empty map is replaced by an immutable empty map, so clients never receive
        // null.
        @YYHandler.MessageHandler(message = 41027)
        public void onImChatStrangerTextType(Map<Long, Byte> map) {
            if (!CollectionUtils.isEmpty(map)) {
                Logger.info(TAG, "[onImChatStrangerTextType] size=" + map.size());
                notifyClients(IImFriendClient.class, "queryChatRelationShipResp", map);
            } else {
                Logger.info(TAG, "[onImChatStrangerTextType] size=0");
                notifyClients(IImFriendClient.class, "queryChatRelationShipResp", Collections.<Long, Byte>emptyMap());
            }
        }

        // resCode is not checked, and a null info map does nothing. Each profile becomes an
        // ImFriendInfo, and the whole set goes into the store in one BuddyMapEvent. The context
        // then decides the next step: this instance's friend-list context saves the list to the
        // database and reports it as the friend list; any other context reports it as base info
        // with the context attached.
        @YYHandler.MessageHandler(message = 42003)
        public void onImBatchUserBaseInfoSucceeded(int resCode, Map<Long, ProtocolMessages.ProfileUpdate> info, Map<Long, String> context) {
            Logger.info(TAG, "onImBatchUserBaseInfoSucceeded context = " + context + ", info.size = " + CollectionUtils.sizeOf(info));
            if (info != null) {
                List<ImFriendInfo> list = new ArrayList<>();
                Map<Long, ImFriendInfo> infoMap = new HashMap<>();
                ImFriendInfo friendInfo;
                for (Map.Entry<Long, ProtocolMessages.ProfileUpdate> entry : info.entrySet()) {
                    // Starting from the store's copy keeps the fields this message does not carry,
                    // the folder included.
                    friendInfo = buildFriendInfo(entry.getValue().profileId);
                    friendInfo.imId = entry.getValue().updateTime;
                    friendInfo.nickName = entry.getValue().bio;
                    friendInfo.headPhotoIndex = entry.getValue().revision;
                    friendInfo.headPhotoUrl = entry.getValue().avatarUrl;
                    friendInfo.sex = GenderUtil.toGender(entry.getValue().sex);
                    friendInfo.sign = entry.getValue().backgroundUrl;
                    friendInfo.onlineStatus = OnlineStateUtil.toOnlineState(entry.getValue().ageGroup);

                    // A positive photo index replaces the URL from the message with one formatted
                    // from the index.
                    if (friendInfo.headPhotoIndex > 0) {
                        friendInfo.headPhotoUrl = getHeadPhotoUrl(friendInfo.headPhotoIndex);
                    }
                    infoMap.put(friendInfo.id, friendInfo);
                    list.add(friendInfo);
                }
                // Nothing is dispatched for an empty map.
                if(infoMap.size() > 0) {
                    FriendStore.INSTANCE.dispatch(new BuddyMapEvent(infoMap));
                }

                if (isRequestFriendListContext(context)) {
                    Logger.info(TAG, "isRequestFriendListBaseInfoContext = true, context = " + context);
                    // The save is fire-and-forget; clients are told right away, not after the
                    // write finishes.
                    imDbCore.batchSaveFriends(list).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            Logger.error(TAG, "updateFriendInfoList onError ", throwable);
                        }
                    });

                    notifyClients(IImFriendClient.class, "onRequestFriendList", list, null);
                } else {
                    Logger.info(TAG, "onImBatchUserBaseInfoSucceeded size = " + CollectionUtils.sizeOf(list));
                    notifyClients(IImFriendClient.class, "onRequestImBaseUserInfo", list, context, null);
                }
            }
        }

        // Any code other than 200 reports an error with null info; a 200 with null info returns
        // without any notice. The avatar is chosen in order: an index above 0, then the 100, 144,
        // basic and 640 URLs, the first non-empty one winning. For example, index 0 with only the
        // 144 URL set yields the 144 URL. Only friends are saved and announced by a nickname
        // event; everyone gets both detail callbacks. The field mapping matches
        // buildFriendInfoFromDetail, so a change to one belongs in the other.
        @YYHandler.MessageHandler(message = 42001)
        public void onImUserInfoSucceeded(int resCode, ProtocolMessages.FullUserProfile info) {
            Logger.info(TAG, "onImUserInfoSucceeded==resCode=" + resCode);
            if (resCode != 200) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "zs --onRequestImDetailUserInfo info " + info);
                }
                CoreError e = new CoreError(CoreError.Domain.Im, -1, "搜索不到好友");
                notifyClients(IImFriendClient.class, "onRequestImDetailUserInfo", null, e);
                return;
            }

            if(info == null) {
                return;
            }
            ImFriendInfo friendInfo = buildFriendInfo(info.userId);
            friendInfo.imId = info.registerTime;
            friendInfo.nickName = info.userName;
            friendInfo.headPhotoIndex = info.birthYear;
            friendInfo.headPhotoUrl_basic = info.phone;
            friendInfo.headPhotoUrl_100_100 = info.email;
            friendInfo.headPhotoUrl_144_144 = info.address;
            friendInfo.headPhotoUrl_640_640 = info.company;
            if (friendInfo.headPhotoIndex > 0) {
                friendInfo.headPhotoUrl = getHeadPhotoUrl(friendInfo.headPhotoIndex);
            } else if (!CollectionUtils.isEmpty(friendInfo.headPhotoUrl_100_100)) {
                friendInfo.headPhotoUrl = friendInfo.headPhotoUrl_100_100;
            } else if (!CollectionUtils.isEmpty(friendInfo.headPhotoUrl_144_144)) {
                friendInfo.headPhotoUrl = friendInfo.headPhotoUrl_144_144;
            } else if (!CollectionUtils.isEmpty(friendInfo.headPhotoUrl_basic)) {
                friendInfo.headPhotoUrl = friendInfo.headPhotoUrl_basic;
            } else {
                friendInfo.headPhotoUrl = friendInfo.headPhotoUrl_640_640;
            }
            friendInfo.sex = GenderUtil.toGender(info.userType);
            friendInfo.sign = info.homeUrl;
            friendInfo.onlineStatus = OnlineStateUtil.toOnlineState(info.status);

            friendInfo.area = info.countryCode;
            friendInfo.birthDay = info.regionCode;
            friendInfo.city = info.levelValue;
            friendInfo.intro = info.pictureUrl;
            friendInfo.jiFen = info.rank;
            friendInfo.province = info.langCode;
            friendInfo.resume = info.nickName;
            friendInfo.version = info.score;

            // Only friends are written, so the friend table holds no details of strangers.
            if (isFriend(friendInfo.id)) {
                imDbCore.saveFriendInfo(friendInfo).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        Logger.error(TAG, "updateFriends failed.", throwable);
                    }
                });

                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "zs --onRequestDetailUserInfoa info " + friendInfo);
                }
                //查看好友资料，通知ui
                notifyClients(IImFriendClient.class, "onRequestImDetailUserInfo", friendInfo, null);
                // Posts the friend's id and nickname on EventCenter for any subscriber.
                EventCenter.getInstance().post(new QueryUserNickNameByIMEventArgs(friendInfo.id, friendInfo.nickName));
            } else {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "zs --onRequestImDetailUserInfo info " + friendInfo);
                }
                notifyClients(IImFriendClient.class, "onRequestImDetailUserInfo", friendInfo, null);
            }
            // Sent in both branches, after the callback above, with only the info.
            notifyClients(IImFriendClient.class, "onRespImDetailUserInfo", friendInfo);
            Logger.info(TAG, "onImUserInfoSucceeded friendInfo = " + friendInfo);
        }

        // Only logs; the list is not stored.
        @YYHandler.MessageHandler(message = 42019)
        public void onImGetBuddiesAddMeResultListRes(ArrayList<Long> buddiesUidList) {
            Logger.info(TAG, "onImGetBuddiesAddMeResultListRes");
        }

        // Null input is ignored. The changed fields are written into the store for any user, but
        // into the database only for friends; clients get the same notice in both branches.
        @YYHandler.MessageHandler(message = 42025)
        public void onBuddyInfoChanged(ProtocolMessages.ContactDetail buddyInfo) {
            if (buddyInfo != null) {
                Logger.info(TAG, "onBuddyInfoChanged buddyInfo = " + buddyInfo);
                ImFriendInfo friendInfo = buildFriendInfo(buddyInfo.contactId);
                friendInfo.nickName = buddyInfo.nickname;
                friendInfo.sex = GenderUtil.toGender(buddyInfo.privacyLevel);
                friendInfo.sign = buddyInfo.signature;
                friendInfo.jiFen = buddyInfo.age;
                friendInfo.version = buddyInfo.gender;
                FriendCacheHelper.putFriend(friendInfo.id, friendInfo);

                if (isFriend(friendInfo.id)) {
                    imDbCore.saveFriendInfo(friendInfo).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            Logger.error(TAG, "updateFriends failed.", throwable);
                        }
                    });
                    notifyClients(IImFriendClient.class, "onFriendInfoChangedNotify", friendInfo);
                } else {
                    notifyClients(IImFriendClient.class, "onFriendInfoChangedNotify", friendInfo);
                }
            }
        }

        // The single status update goes into the store as a one-entry map. Every folder is then
        // re-sorted, so member order reflects the new status before clients hear of it.
        @YYHandler.MessageHandler(message = 42010)
        public void onBuddyOnlineStatusChanged(long uid, byte status) {
            Logger.info(TAG, "onBuddyOnlineStatusChanged uid = " + uid + ", onlineStatus = " + status);
            UserInfo.OnlineState onlineState = OnlineStateUtil.toOnlineState(status);
            Map<Long, UserInfo.OnlineState> map = new HashMap<>();
            map.put(uid, onlineState);
            FriendStore.INSTANCE.dispatch(new UpdateUsersStatusAction(map));
            FriendStore.INSTANCE.getState().getRoleInfo().sortAllFolders();
            notifyClients(IImFriendClient.class, "onFriendOnlineStatusChangedNotify", uid, onlineState);
        }

        // Only a 200 removes the folder from the store; other codes leave it and report an error
        // carrying the code.
        @YYHandler.MessageHandler(message = 42023)
        public void onRemoveFolderRes(int resCode, int folderId) {
            Logger.info(TAG, "onRemoveFolderRes resCode = " + resCode + ", folderId = " + folderId);
            if (resCode == 200) {
                //删除文件夹操作成功 清除缓存中的folder
                FriendCacheOps.removeFolder(folderId);
                notifyClients(IImFriendClient.class, "onDeleteFriendFolderNotify", folderId, null);
            } else {
                notifyClients(IImFriendClient.class, "onDeleteFriendFolderNotify", folderId, new CoreError(CoreError.Domain.Im, resCode));
            }
        }

        // Null input is ignored. The new friend is built from any cached entry and filled from the
        // message; then the store, the database and the folder membership are updated before
        // clients are told and AddFriendEventArgs is posted. The folder name is read from the
        // store's folder with this id, so that folder must already be in the store.
        @YYHandler.MessageHandler(message = 42018)
        public void onAddBuddyRes(ProtocolMessages.ProfileUpdate userInfo, int fid, int rank, int uInfoVar, String remark) {
            if (userInfo != null) {
                Logger.info(TAG, "onAddBuddyRes userInfo = " + userInfo + ", fid = " + fid + ", rank = " + rank + ", uInfoVar = " + uInfoVar + ", remark = " + remark);
                long friendUid = userInfo.profileId;
                ImFriendInfo friendInfo = FriendCacheHelper.getFriendInfo(friendUid);
                if (friendInfo == null) {
                    friendInfo = new ImFriendInfo();
                }
                friendInfo.id = friendUid;
                friendInfo.folderId = fid;
                friendInfo.folderName = FriendStore.INSTANCE.getState().getRoleInfo().getFolders().get(fid).getName();
                friendInfo.jiFen = rank;
                friendInfo.imId = userInfo.updateTime;
                friendInfo.nickName = userInfo.bio;
                friendInfo.headPhotoIndex = userInfo.revision;
                friendInfo.headPhotoUrl = userInfo.avatarUrl;
                friendInfo.sex = GenderUtil.toGender(userInfo.sex);
                friendInfo.sign = userInfo.backgroundUrl;
                friendInfo.onlineStatus = OnlineStateUtil.toOnlineState(userInfo.ageGroup);

                if (friendInfo.headPhotoIndex > 0) {
                    friendInfo.headPhotoUrl = getHeadPhotoUrl(friendInfo.headPhotoIndex);
                }
                FriendCacheHelper.putFriend(friendUid, friendInfo);
                // Saved as a new friend row without waiting for the write to finish.
                imDbCore.saveFriend(friendInfo).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        Logger.error(TAG, "addFriend failed.", throwable);
                    }
                });

                List<Long> uidList = new ArrayList<>();
                uidList.add(friendUid);
                // Adds the uid to the folder's members, which setFolderOf reads when later records
                // are built.
                FriendCacheOps.addFriendToFolder(friendUid, fid);
                notifyClients(IImFriendClient.class, "onAddFriendNotify", friendUid, fid, friendInfo);

                EventCenter.getInstance().post(new AddFriendEventArgs(friendUid, fid));
            }
        }

        // Forwards the result unchanged; nothing local changes.
        @YYHandler.MessageHandler(message = 42015)
        public void onReqAddBuddyByScoreRes(long peerId, boolean resultCode, int score) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onReqAddBuddyByScoreRes isOk " + resultCode + " score " + score);
            }
            notifyClients(IImFriendClient.class, "onSearchAddBuddyByScoreRes", peerId, resultCode, score);
        }

        // Same shape as onReqAddBuddyByScoreRes, but reported through its own callback name.
        @YYHandler.MessageHandler(message = 42030)
        public void onReqAddBuddyByJiFenRes(long peerId, boolean resultCode, int score) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onReqAddBuddyByJiFenRes isOk " + resultCode + " score " + score);
            }
            notifyClients(IImFriendClient.class, "onSearchAddBuddyByJiFenRes", peerId, resultCode, score);
        }

        // Reuses the onSearchBuddyResVer2 callback: buddyId and remark fill its name and time
        // slots, and its type and size slots get 0.
        @YYHandler.MessageHandler(message = 42014)
        public void onReqAddBuddyByScoreVerifyRes(int resCode, long peerId, String buddyId, String remark) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onReqAddBuddyByScoreVerifyRes ResCode " + resCode + " PeerId " + peerId + "Key" + buddyId + "ImgData" + remark);
            }
            notifyClients(IImFriendClient.class, "onSearchBuddyResVer2", resCode, peerId, 0, buddyId, remark, 0);
        }

        @YYHandler.MessageHandler(message = 42017)
        public void onAnswerByQuestionRes(long peerId, boolean resultCode) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "zs--- friendId=" + peerId + ",isOk=" + resultCode);
            }
            notifyClients(IImFriendClient.class, "onAnswerByQuestionRes", peerId, resultCode);
        }

        // Forwards the peer's strategy fields as received; friendVerificationPolicy is not changed
        // here.
        @YYHandler.MessageHandler(message = 42011)
        public void onGetBuddyTacticsVerifyRes(long buddyUid, int tactics, int score, String key, String verify, String name) {
            Logger.info(TAG, "zs --onGetBuddyTacticsVerifyRes buddyUid  " + buddyUid + " tactics " + tactics);
            notifyClients(IImFriendClient.class, "onRequestAddFriendStrategy", buddyUid, tactics, score, key, verify, name);
        }

        @YYHandler.MessageHandler(message = 42029)
        public void onReqAddBuddyByQuestionRes(long peerId, boolean resultCode, int addBuddyRes, String questionData, String questionData2) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "zs ---friendId=" + peerId + ",isOk=" + resultCode + ",addFriendRes=" + addBuddyRes + ",question=" + questionData + ",answer=" + questionData2);
            }
            notifyClients(IImFriendClient.class, "onReqAddBuddyByQuestionRes", peerId, resultCode, addBuddyRes, questionData, questionData2);
        }

        // Every result code, 404 included, reaches clients through the same callback with all
        // arguments unchanged.
        @YYHandler.MessageHandler(message = 42016)
        public void onSearchBuddyResVer2(int resCode, long originId, int originType, String originName,
                                         String updateTime, int isOnline) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug("ly", "ly ---onSearchBuddyResVer2 resCode=" + resCode + ",uid=" + originId + ",stat=" + originType +
                        ",key=" + originName + "imageData=" + updateTime + ",size=" + isOnline);
            }
            switch (resCode) {
                case 404:
                    notifyClients(IImFriendClient.class, "onSearchBuddyResVer2", resCode, originId, originType, originName, updateTime, isOnline);
                    break;
                default:
                    notifyClients(IImFriendClient.class, "onSearchBuddyResVer2", resCode, originId, originType, originName, updateTime, isOnline);
            }
        }

        @YYHandler.MessageHandler(message = 42005)
        public void onSearchBuddyRes(int resCode, long sessionId, int type, byte shouldSearchGroup) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug("ly", "zs -- onSearchBuddyRes searchRes " + resCode);
            }
            notifyClients(IImFriendClient.class, "onSearchBuddyResReturn", resCode, sessionId, type, shouldSearchGroup);
        }

        // Codes 306 and 307 go to the Sms callback and all other codes go to the plain one, with
        // the same arguments in both cases.
        @YYHandler.MessageHandler(message = 42027)
        public void onReqAddBuddyVerifyRes(int resCode, long originId, int originType, String originName, String updateTime, String message, int size) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onReqAddBuddyVerifyRes--resCode==" + resCode);
            }
            if (resCode != 307 && resCode != 306) {
                notifyClients(IImFriendClient.class, "onReqAddBuddyVerifyRes", resCode, originId, originType, originName, updateTime, message, size);
            } else {
                notifyClients(IImFriendClient.class, "onReqAddBuddyVerifyResSms", resCode, originId, originType, originName, updateTime, message, size);
            }
        }

        // Only logs, and only at debug level.
        @YYHandler.MessageHandler(message = 42009)
        public void onAddBuddyPeerRes(long peerId, byte opcode, String userData) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onAddBuddyPeerRes, peer id: %d, op code: %d, leftMsf: %s", peerId, opcode, userData);
            }
        }

        // The store's folders are not updated here; only clients hear of the new folder.
        @YYHandler.MessageHandler(message = 42022)
        public void onAddFolderRes(int resCode, int fid, String fname) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onAddFolderRes--resCode=" + resCode + ",fid=" + fid);
            }
            notifyClients(IImFriendClient.class, "onAddFolderRes", resCode, fid, fname);
        }

        // Runs only for code 200 with a non-empty list, after a 100 ms delay on DelayedTaskRunner.
        // Member counts of 0 or -1 give channel id 0, and other counts go through
        // toChannelValueId, so -2 gives 4294967294. The results go to clients only, not to the
        // store or the database.
        @YYHandler.MessageHandler(message = 42038)
        public void onBuddyChannelList(int resCode, final ArrayList<ProtocolMessages.GroupInfo2> buddyChannelList) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onBuddyChannelList resCode: %d, buddyChannelList.size: %d", resCode, CollectionUtils.sizeOf(buddyChannelList));
            }
            if (resCode == 200 && !CollectionUtils.isEmpty(buddyChannelList)) {
                DelayedTaskRunner.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<ImFriendInfo> infoList = new ArrayList<>();
                        for (int i = 0; i < buddyChannelList.size(); i++) {
                            ImFriendInfo friendInfo = buildFriendInfo(buddyChannelList.get(i).groupId);
                            if (buddyChannelList.get(i).memberCount == 0) {
                                friendInfo.channelvalueid = 0;
                            } else if (buddyChannelList.get(i).memberCount == -1) {
                                friendInfo.channelvalueid = 0;
                            } else {
                                friendInfo.channelvalueid = toChannelValueId(buddyChannelList.get(i).memberCount);
                            }

                            // A null group name becomes an empty string, so clients need no null
                            // check.
                            if (buddyChannelList.get(i).groupName != null) {
                                friendInfo.channelsign = buddyChannelList.get(i).groupName;
                            } else {
                                friendInfo.channelsign = "";
                            }
                            infoList.add(friendInfo);
                        }
                        notifyClients(IImFriendClient.class, "onRequestFriendList", infoList, null);
                        notifyClients(IImFriendClient.class, "requestFriendStatusChangeChannelInfo", infoList);
                    }
                }, 100);
            }
        }

        // A channel id of -1 maps to 0, and every other id, 0 included, passes through.
        // updateFriendInfoList saves and reports the result, then the chat top bar gets the final
        // id.
        @YYHandler.MessageHandler(message = 42039)
        public void onBuddyChannelInfoUpdate(long uid, long vId, String channelName, String channelPwd, String instruction) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onBuddyChannelInfoUpdate buddy uid: %d, channel id: %d, data1: %s, data2: %s, data3: %s ",
                        uid, vId, channelName, channelPwd, instruction);
            }
            ImFriendInfo friendInfo = buildFriendInfo(uid);
            if (vId == 0) {
                friendInfo.channelvalueid = vId;
            } else if (vId == -1) {
                friendInfo.channelvalueid = 0;
            } else {
                friendInfo.channelvalueid = vId;
            }

            if (channelName != null) {
                friendInfo.channelsign = channelName;
            } else {
                friendInfo.channelsign = "";
            }
            updateFriendInfoList(Collections.singletonList(friendInfo), null);
            notifyClients(IImFriendClient.class, "updateChatChannelTopBar", uid, friendInfo.channelvalueid);
        }

        // The remark map is cached in the store, sent to clients and posted on EventCenter, in
        // that order.
        @YYHandler.MessageHandler(message = 42040)
        public void onGetBuddyRemarkList(Map<Long, String> buddyRemarkList) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "feng -- onGetBuddyRemarkList buddyRemarkList %d", buddyRemarkList.size());
            }
            FriendStore.INSTANCE.dispatch(new CacheBuddyRemarkOp(buddyRemarkList));
            notifyClients(IImFriendClient.class, "updateBuddyRemark", buddyRemarkList);
            EventCenter.getInstance().post(new QueryBuddyRemarkEventArgs(buddyRemarkList));
        }

        // Same three steps as onGetBuddyRemarkList, for remarks fetched by uid.
        @YYHandler.MessageHandler(message = 42042)
        public void onGetBuddyRemarkListByUids(Map<Long, String> buddyRemarkList) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "feng -- onGetBuddyRemarkListByUids buddyRemarkList " + buddyRemarkList.size());
            }
            FriendStore.INSTANCE.dispatch(new CacheBuddyRemarkOp(buddyRemarkList));
            notifyClients(IImFriendClient.class, "updateBuddyRemark", buddyRemarkList);
            EventCenter.getInstance().post(new QueryBuddyRemarkEventArgs(buddyRemarkList));
        }

        // Only logs.
        @YYHandler.MessageHandler(message = 42046)
        public void onImGetSmsVerifyCodeRes(int taskId, int res) {
            Logger.info(TAG, "onImGetSmsVerifyCodeRes taskId=" + taskId + ",code=" + res);
        }
    };

    /**
     * Acts only on Logined and AutoRelogin. If the uid differs from the last one, the friend
     * cache, the full store and the say-hello list are wiped. The buddy list is then fetched and
     * the say-hello list reloaded from the database.
     */
    @CoreEvent(IImLoginClient.class)
    public void onImStateChange(IImLoginClient.ImState state) {
        Logger.info(TAG, "onImStateChange, state: %s", state);

        if (state == IImLoginClient.ImState.Logined || state == IImLoginClient.ImState.AutoRelogin) {
            if (lastLoginUid != LoginUtil.getCurrentUid()) {
                FriendCacheOps.clearCache();
                FriendStore.INSTANCE.dispatch(new CacheClearAllOp());
                sayHelloUidList.clear();
            }
            // Recorded after the check, so a relogin with the same uid keeps the caches.
            lastLoginUid = LoginUtil.getCurrentUid();

            ImSdkWrapper.ImSdkWrapperHolder.getInstance().getBuddyList().subscribe(new Consumer<BuddyListEvent>() {
                @Override
                public void accept(@NonNull BuddyListEvent event) {
                    Logger.info(TAG, "getBuddyList BlockedList size: %d, getFriends size:%d, BlackList size: %d",
                            event.getBlockedList().size(), event.getFriendListState().getFavoriteIds().size(),
                            event.getBlackList().size());
                    // The store must hold the new friend ids before onBuddyListLoaded runs,
                    // because that method reads them to prune and to request.
                    FriendStore.INSTANCE.dispatch(new CacheFriendListOp(event.getBlockedList(), event.getFriendListState(),
                            event.getBlackList()));
                    onBuddyListLoaded();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    Logger.error(TAG, "requestFriendList failed.", throwable);
                }
            });

            getSayHelloUidList();
        }
    }

    /**
     * Only logs; this database-ready event triggers no loading.
     */
    @CoreEvent(IImDbReadyClient.class)
    public void onImLoginDbReady(String imId){
        Logger.info(TAG, "onLoginReadyDb dbName = " + imId);
    }

    /**
     * Same uid check as onImStateChange, followed by reloading friends, non-friends and say-hello
     * uids from the database; no server data is requested here.
     */
    @CoreEvent(IImDbReadyClient.class)
    public void onAuthLoginDbReady(String dbName) {
        Logger.info(TAG, "onAuthLoginDbReady dbName = " + dbName);
        if (lastLoginUid != LoginUtil.getCurrentUid()) {
            FriendCacheOps.clearCache();
            FriendStore.INSTANCE.dispatch(new CacheClearAllOp());
            sayHelloUidList.clear();
        }
        lastLoginUid = LoginUtil.getCurrentUid();

        loadFriendListFromDb();
        getUnFriendListFromDb();
        getSayHelloUidList();
    }

    /**
     * Identical to onAuthLoginDbReady, for the database of the last-used account.
     */
    @CoreEvent(IImDbReadyClient.class)
    public void onLastAccountDbReady(String dbName) {
        Logger.info(TAG, "onLastAccountDbReady dbName = " + dbName);
        if (lastLoginUid != LoginUtil.getCurrentUid()) {
            FriendCacheOps.clearCache();
            FriendStore.INSTANCE.dispatch(new CacheClearAllOp());
            sayHelloUidList.clear();
        }
        lastLoginUid = LoginUtil.getCurrentUid();

        loadFriendListFromDb();
        getUnFriendListFromDb();
        getSayHelloUidList();
    }

    /**
     * Runs after CacheFriendListOp. Pruning comes first, so cached users outside the new list are
     * gone before base info is requested for every current friend. That request carries this
     * instance's context, so its replies are saved as the friend list, and its completion sorts
     * the folders and requests remarks. The own-profile request uses lastLoginUid.
     */
    private void onBuddyListLoaded() {
        Logger.info(TAG, "onImGetBuddyListRes");

        pruneStaleUsers(FriendStore.INSTANCE.getState().getRoleInfo().getFavoriteIds());
        // Request current user's profile
        requestDetailUserInfo(lastLoginUid);
        requestBaseUserInfo2(new ArrayList<Long>(FriendStore.INSTANCE.getState().getRoleInfo().getFavoriteIds()), getContextMap(), true);
    }

    /**
     * A non-null policy that is a different object from the current one posts
     * FriendVerificationPolicyEventArgs. The comparison is by reference, so an equal but new
     * object still posts. The field is set even when the policy is null.
     */
    private void updateVerificationPolicy(FriendVerificationPolicy policy) {
        Logger.info(TAG, "setFriendVerificationPolicy, new policy: %s", policy);

        if(policy != null && friendVerificationPolicy != policy) {
            EventCenter.getInstance().post(new FriendVerificationPolicyEventArgs(policy));
        }
        friendVerificationPolicy = policy;
    }

    /**
     * Getters of the current policy; each returns null, 0 or false when the policy or its
     * questionnaire is absent.
     */
    @Override
    public String getAddBuddyQuestion() {
        return (friendVerificationPolicy == null || friendVerificationPolicy.getQuestionnaire() == null) ?
                null : friendVerificationPolicy.getQuestionnaire().getQuestion();
    }

    @Override
    public String getAddBuddyAnswer() {
        return (friendVerificationPolicy == null || friendVerificationPolicy.getQuestionnaire() == null) ?
                null : friendVerificationPolicy.getQuestionnaire().getAnswer();
    }

    @Override
    public int getAddBuddyScoreLimit() {
        return friendVerificationPolicy == null ? 0 : friendVerificationPolicy.getScore();
    }

    @Override
    public int getAddBuddyVerifyType() {
        return friendVerificationPolicy == null ? 0 : friendVerificationPolicy.getPolicy();
    }

    @Override
    public boolean isAddBuddyNeedAnswer() {
        return (friendVerificationPolicy == null || friendVerificationPolicy.getQuestionnaire() == null) ?
                false : friendVerificationPolicy.getQuestionnaire().isNeedManualConfirmation();
    }

    /**
     * Sends the code, key and data as given; nothing local changes.
     */
    @Override
    public void requestSearchBuddyByYYCode(long yyCode, String key, String data) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "--ly requestSearchBuddyByYYCode " + yyCode);
        }
        ImRequestSender.sendSetRemark(yyCode, key, data);
    }

    /**
     * Handles two cases. Without server favorites yet, every database row becomes a friend and the
     * folders are rebuilt from the rows. With server favorites, a row is kept only for a user the
     * store already has without a nickname, and that row takes the store's folder and online
     * status. The map then goes to the store, and a non-empty list goes to clients.
     */
    private void loadFriendListFromDb() {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "getFriendListFromDB");
        }
        imDbCore.queryAllFriends().subscribe(new Consumer<List<ImFriendInfo>>() {
            @Override
            public void accept(@NonNull List<ImFriendInfo> friendInfoList) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "getFriendListFromDB#onSuccess size %d ", CollectionUtils.sizeOf(friendInfoList));
                }
                List<ImFriendInfo> friendList = new ArrayList<>();
                Map<Long, ImFriendInfo> friendMap = new ArrayMap<>();

                // Example: rows (1, folder 0), (2, folder 0) and (3, folder 5, name X) give
                // folders {0: [1, 2], 5: [3]}, with name X for folder 5. When rows give one folder
                // different names, the last row wins.
                if (!FriendCacheHelper.getFriendCache().hasFavorites()) {
                    Map<Integer, List<Long>> folderMap = new ArrayMap<>();
                    Map<Integer, String> folderNameMap = new ArrayMap<>();

                    for (ImFriendInfo friendInfo : friendInfoList) {
                        friendMap.put(friendInfo.id, friendInfo);
                        List<Long> idList = folderMap.get(friendInfo.folderId);
                        if (idList == null) {
                            idList = new ArrayList<>();
                        }
                        idList.add(friendInfo.id);
                        folderMap.put(friendInfo.folderId, idList);
                        if (friendInfo.folderName != null) {
                            folderNameMap.put(friendInfo.folderId, friendInfo.folderName);
                        }
                        friendList.add(friendInfo);
                    }
                    // An empty database has no folders to give; a friendless account's folders
                    // from the server, which may have come first, stay.
                    if (!friendInfoList.isEmpty()) {
                        FriendCacheOps.saveFolderMap(folderMap, folderNameMap);
                    }
                } else {
                    for (ImFriendInfo friendInfo : friendInfoList) {
                        ImFriendInfo storeFriendInfo = FriendCacheHelper.getFriendInfo(friendInfo.id);
                        // Store entries that already have a nickname are left as they are; the
                        // database row is used only for entries without one.
                        if (storeFriendInfo != null && CollectionUtils.isEmpty(storeFriendInfo.nickName)) {
                            friendInfo.folderId = storeFriendInfo.folderId;
                            friendInfo.folderName = storeFriendInfo.folderName;
                            if (storeFriendInfo.onlineStatus != null) {
                                friendInfo.onlineStatus = storeFriendInfo.onlineStatus;
                            }
                            friendMap.put(friendInfo.id, friendInfo);
                            friendList.add(friendInfo);
                        }
                    }
                }
                // Dispatched even when the map is empty.
                FriendCacheHelper.saveFriendMap(friendMap);
                if(friendList.size() > 0) {
                    notifyClients(IImFriendClient.class, "onRequestFriendList", friendList, null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                Logger.error(TAG, "getFriendListFromDB#onError", throwable);
            }
        });
    }

    /**
     * Loads the non-friend rows and sends at most the first 1000 to the UI; an empty table sends
     * nothing. Errors are only logged, at debug level.
     */
    @Override
    public void getUnFriendListFromDb() {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "getUnFriendListFromDB");
        }
        imDbCore.queryAllUnFriends().subscribe(new Consumer<List<ImFriendInfo>>() {
            @Override
            public void accept(@NonNull List<ImFriendInfo> friendInfoList) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "getUnFriendListFromDB#onSuccess");
                }

                List<ImFriendInfo> friendList = new ArrayList<>();
                for (ImFriendInfo imFriendInfo : friendInfoList) {
                    friendList.add(imFriendInfo);
                }
                // subList is a view of the query result and is handed straight to clients.
                if(friendInfoList.size() > MAX_UN_FRIEND_LIST_SIZE) {
                    notifyUnFriendList(friendInfoList.subList(0, MAX_UN_FRIEND_LIST_SIZE), null);
                } else if (friendList.size() > 0) {
                    notifyUnFriendList(friendInfoList, null);
                }

                Logger.info(TAG, "onRequestUnFriendList size = " + CollectionUtils.sizeOf(friendInfoList)
                        + ", update size = " + CollectionUtils.sizeOf(friendList));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "getUnFriendListFromDB#onError");
                }
            }
        });
    }

    /**
     * Sends the given list only when error is null and the list is non-empty, so a call with an
     * error sends nothing. The copy is used only to count entries; clients get the original list.
     */
    private void notifyUnFriendList(List<ImFriendInfo> list, CoreError error) {
        List<ImFriendInfo> friendList = new ArrayList<>();
        if (error == null) {
            for (ImFriendInfo imFriendInfo : list) {
                friendList.add(imFriendInfo);
            }
        }
        if (friendList.size() > 0) {
            notifyClients(IImFriendClient.class, "onRequestUnFriendListToUI", list, error);
        }
    }

    /**
     * Builds a new list on each call from the store members that are favorites, converted and then
     * sorted with FRIEND_COMPARATOR; members who are not favorites are left out.
     */
    @Override
    public List<ImFriendInfo> getFriendList() {
        List<ImFriendInfo> friendList = new ArrayList<>();
        Collection<ImUserInfo> members = FriendStore.INSTANCE.getState().getMembers();
        for (ImUserInfo userInfo : members) {
            if(FriendStore.INSTANCE.getState().getRoleInfo().isFavorite(userInfo.getUserId())) {
                friendList.add(FriendInfoConverter.convert(userInfo));
            }
        }
        sortFriendList(friendList);
        Logger.info(TAG, "friendList size = " + friendList.size());
        return friendList;
    }

    /**
     * Reads JSON of the form {obj: {version, yyuids: [...]}}; the uids are appended to uidList and
     * the version is returned. Null or empty input returns an empty string without touching the
     * list. Any failure, such as a missing obj or a non-numeric array entry, also returns an empty
     * string, but uids appended before the failure stay: an array [1, 2, "a"] leaves 1 and 2 in
     * the list.
     */
    private String parseOfficialAccount(String jsonString, List<Long> uidList) {
        String version = "";
        try {
            if (CollectionUtils.isEmpty(jsonString)) {
                return "";
            }
            JSONObject jsonObj = new JSONObject(jsonString);
            JSONObject jsonObjReal = jsonObj.optJSONObject("obj");

            if (!jsonObjReal.isNull("version")) {
                version = jsonObjReal.optString("version");
            }

            if (!jsonObjReal.isNull("yyuids")) {
                JSONArray uidsArr = jsonObjReal.optJSONArray("yyuids");
                int len = uidsArr.length();
                for (int i = 0; i < len; i++) {
                    uidList.add(uidsArr.getLong(i));
                }
            }
        } catch (Throwable t) {
            Logger.info(this, "[parseOfficialAccount] t=" + t);
            version = "";
        }
        return version;
    }

    /**
     * The first call may read and parse the file on the calling thread, through
     * getOfficialAccountUids.
     */
    @Override
    public boolean isOfficialAccount(long uid) {
        return getOfficialAccountUids().contains(uid);
    }

    /**
     * Lazy path for callers that arrive before initOfficialAccount's task has run. It reads and
     * parses the file synchronously once and falls back to version 0.0.1 when none is found; later
     * calls return the cached list.
     */
    private List<Long> getOfficialAccountUids() {
        if (officialAccountLoaded) {
            return officialAccountUids;
        }

        // Set before reading, so a failed or empty read still counts as loaded and is not retried
        // here.
        officialAccountLoaded = true;
        String content = readOfficialAccountFile();
        List<Long> uidList = new ArrayList<Long>();
        officialAccountVersion = parseOfficialAccount(content, uidList);
        if (CollectionUtils.isEmpty(officialAccountVersion)) {
            officialAccountVersion = "0.0.1";
        }

        officialAccountUids.clear();
        officialAccountUids.addAll(uidList);
        Logger.info(TAG, "[initOfficialAccount] version=" + officialAccountVersion + ",size=" + officialAccountUids.size());
        return officialAccountUids;
    }

    /**
     * After 3000 ms on DelayedTaskRunner, reads and parses the file off the calling thread. It
     * then applies the result on the looper of the thread that ran the constructor and starts the
     * HTTP refresh. If the lazy path has already loaded the data, only the refresh runs.
     */
    private void initOfficialAccount() {
        final LooperHandler looperHandler = new LooperHandler(Looper.myLooper());
        DelayedTaskRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (officialAccountLoaded) {
                    requestOfficialAccountUids();
                    return;
                }

                final String content = readOfficialAccountFile();
                final List<Long> uidList = new ArrayList<Long>();
                final String version = parseOfficialAccount(content, uidList);
                // If a task from an earlier run is still pending, that task is posted again
                // instead of a new one, and the uids parsed this time are not used.
                if (parseOfficialAccountTask == null) {
                    parseOfficialAccountTask = new Runnable() {
                        @Override
                        public void run() {
                            officialAccountLoaded = true;
                            officialAccountVersion = version;
                            if (CollectionUtils.isEmpty(officialAccountVersion)) {
                                officialAccountVersion = "0.0.1";
                            }

                            officialAccountUids.clear();
                            officialAccountUids.addAll(uidList);

                            Logger.info(TAG, "[initOfficialAccount] version=" + officialAccountVersion + ",size=" + officialAccountUids.size());
                            requestOfficialAccountUids();
                            parseOfficialAccountTask = null;
                        }
                    };
                }
                looperHandler.postDelayed(parseOfficialAccountTask, 0);
            }
        }, 3000);
    }

    /**
     * Requests the list with the current version as a query parameter and parses the response on
     * DelayedTaskRunner. If AppVersionUtils reports the response's version as newer, the file is
     * rewritten and the fields are updated on the looper of the thread that delivered the
     * response. An empty or unparsable response changes nothing.
     */
    private void requestOfficialAccountUids() {
        HttpResponseListener<String> httpRequest = new HttpResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                saveAndParseOfficialAccount(response);
            }

            private void saveAndParseOfficialAccount(final String content) {
                final LooperHandler looperHandler = new LooperHandler(Looper.myLooper());
                DelayedTaskRunner.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final List<Long> uidList = new ArrayList<Long>();
                        final String version = parseOfficialAccount(content, uidList);

                        boolean saveFile = false;
                        // readOfficialAccountFile falls back to the stored preference when the
                        // file is empty. The first valid response drops that preference and writes
                        // the file, even when its version is not newer.
                        if (!CollectionUtils.isEmpty(version) && PrefHelper.getInstance().contains(OFFICIAL_ACCOUNT_VERSION_KEY)) {
                            PrefHelper.getInstance().remove(OFFICIAL_ACCOUNT_VERSION_KEY);
                            saveOfficialAccountFile(content);
                            saveFile = true;
                        }

                        if (!CollectionUtils.isEmpty(version)) {
                            if (AppVersionUtils.parse(version).isNewerThan(AppVersionUtils.parse(officialAccountVersion))) {
                                // Skips a second write when the preference branch has already
                                // saved this content.
                                if (!saveFile) {
                                    saveOfficialAccountFile(content);
                                }

                                looperHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        officialAccountVersion = version;
                                        officialAccountUids.clear();
                                        officialAccountUids.addAll(uidList);
                                        Logger.info(TAG, "[initOfficialAccount] version=" + officialAccountVersion + ",size=" + officialAccountUids.size());
                                    }
                                }, 0);
                            }
                        }
                    }
                }, 0);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger.info(TAG, "[getOfficialAccountUids] error=" + error);
            }
        };

        // By this point the version is set by one of the loading paths above, to 0.0.1 at the
        // least.
        String url = UrlSettings.OFFICIAL_ACCOUNT_URL + "?version=" + officialAccountVersion;
        MultipartParams commonParams = CommonParamUtil.getCommonParams();
        HttpRequestManager.getInstance().request(url, commonParams, httpRequest, errorListener);
    }

    /**
     * Null is written as an empty file. Locking on the shared constant string keeps this write
     * from overlapping readOfficialAccountFile; both use the platform default charset.
     */
    private static void saveOfficialAccountFile(String content) {
        if (content == null) {
            content = "";
        }

        synchronized (OFFICIAL_ACCOUNT_FILE_NAME) {
            FileUtils.writeBytes(AppConfig.getInstance().getContext().getFilesDir().getPath(), OFFICIAL_ACCOUNT_FILE_NAME, content.getBytes());
        }
    }

    /**
     * Returns the file's text when the file has any bytes, otherwise the preference value if one
     * is present, otherwise an empty string.
     */
    private static String readOfficialAccountFile() {
        File file = new File(AppConfig.getInstance().getContext().getFilesDir().getPath(), OFFICIAL_ACCOUNT_FILE_NAME);

        byte[] realContent = null;
        synchronized (OFFICIAL_ACCOUNT_FILE_NAME) {
            realContent = FileUtils.readBytes(file);
        }
        return realContent != null && realContent.length > 0 ? new String(realContent) :
                (PrefHelper.getInstance().contains(OFFICIAL_ACCOUNT_VERSION_KEY) ? PrefHelper.getInstance().getString(OFFICIAL_ACCOUNT_VERSION_KEY) : "");
    }

    /**
     * A null or empty list sends nothing.
     */
    @Override
    public void queryChatRelationShip(List<Long> uids) {
        if (!CollectionUtils.isEmpty(uids)) {
            ImChatOutlet.queryChatRelationShip(uids);
            Logger.info(TAG, "[queryChatRelationShip] uids.len = " + uids.size());
        }
    }

    /**
     * Returns a copy, so callers can change it without touching the store.
     */
    @Override
    public List<Long> getFriendUids() {
        return new ArrayList<>(FriendStore.INSTANCE.getState().getRoleInfo().getFavoriteIds());
    }

    /**
     * Public entry point without the trailing remark request; the results are routed by the given
     * context.
     */
    @Override
    public void requestBaseUserInfoList(List<Long> uidList, Map<Long, String> context) {
        requestBaseUserInfo2(uidList, context, false);
    }

    /**
     * Splits uidList into chunks of BATCH_SIZE, and through concatMap sends each chunk only after
     * the previous one has answered; 200 uids give chunks of 85, 85 and 30 with three consecutive
     * task ids. Each answer updates the store, is posted as an ImUserListEvent and is routed by
     * the caller's context. After the last chunk, the folders are sorted and remarks are requested
     * if asked for. If a chunk fails, the later chunks are not sent and the final step does not
     * run. context must not be null, since each chunk copies it.
     */
    private void requestBaseUserInfo2(List<Long> uidList, Map<Long, String> context, boolean requestRemarkList) {
        Logger.info(TAG, "requestBaseUserInfo uidList size: %d, context: %s, requestRemarkList: %s",
                CollectionUtils.sizeOf(uidList), context, requestRemarkList);
        if(CollectionUtils.sizeOf(uidList) > 0) {
            Observable.fromIterable(uidList).buffer(BATCH_SIZE).concatMap(new Function<List<Long>, ObservableSource<List<ImUserInfo>>>() {
                @Override
                public ObservableSource<List<ImUserInfo>> apply(@NonNull List<Long> uidList) {
                    // A copy per chunk, so the task id entry never reaches the caller's map or the
                    // routing below.
                    Map<Long, String> ctx = new HashMap<Long, String>(context);
                    int taskId = REQUEST_TASK_ID.getAndIncrement();
                    ctx.put((long)taskId, "task_id");  //trace the batch result by task id
                    Logger.info(TAG, "requestBaseUserInfo, batch size: %d, task id: %d, ctx: %s",
                            CollectionUtils.sizeOf(uidList), taskId, ctx);
                    return ImSdkWrapper.ImSdkWrapperHolder.getInstance().requestBaseUserInfo(uidList, ctx).toObservable();
                }
            }).subscribe(new Consumer<List<ImUserInfo>>() {
                @Override
                public void accept(@NonNull List<ImUserInfo> result) {
                    Logger.info(TAG, "requestBaseUserInfo, result size: %d", CollectionUtils.sizeOf(result));
                    FriendStore.INSTANCE.dispatch(new BuddyMapEvent(result));
                    EventCenter.getInstance().post(new ImUserListEvent(result, ""));
                    List<ImFriendInfo> friendList = new ArrayList<>();
                    for (ImUserInfo userInfo : result) {
                        ImFriendInfo friendInfo = FriendInfoConverter.convert(userInfo);
                        // Sets the folder fields from the store's folder membership before the
                        // list is routed.
                        setFolderOf(friendInfo);
                        friendList.add(friendInfo);
                    }
                    // Routes by the original context, which has no task id entry.
                    notifyFriendList(friendList, context);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    Logger.error(TAG, "requestBaseUserInfo failed", throwable);
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    // Runs once, after the last chunk completes.
                    FriendStore.INSTANCE.getState().getRoleInfo().sortAllFolders();
                    if(requestRemarkList) {
                        requestRemarkList();
                    }
                }
            });

        }
    }

    /**
     * Uids of 100 or less are ignored.
     */
    @Override
    public void requestDetailUserInfo(long userId) {
        Logger.info(TAG,"requestDetailUserInfo uid: %d", userId);
        if (userId > 100) {
            ImRequestSender.sendGetUserState(userId);
        }
    }

    @Override
    public boolean isFriend(long uid) {
        return FriendStore.INSTANCE.getState().getRoleInfo().isFavorite(uid);
    }

    /**
     * Returns the store's member at once, possibly null. A missing member, or one without a name,
     * also triggers a detail request; that request's reply does not change the value returned
     * here.
     */
    @Override
    public ImUserInfo getFriendInfo(long uid) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "getFriendInfo uid = " + uid);
        }
        ImUserInfo member = FriendStore.INSTANCE.getState().getMember(uid);
        if(member == null) {
            Logger.warn(TAG, "getUser returns null, uid: %d.", uid);
            requestDetailUserInfo(uid);
        } else if(!member.hasName()) {
            Logger.warn(TAG, "getUser has not detail info, uid: %d.", uid);
            requestDetailUserInfo(uid);
        }
        return member;
    }

    /**
     * A null or empty list sends nothing. Fewer than 85 uids go out at once in one query. 85 or
     * more are split into chunks of 85, each sent after 100 ms on DelayedTaskRunner, so 200 uids
     * give [0, 85), [85, 170) and [170, 200). The chunks are subList views, so the caller must not
     * change uids structurally before they are sent.
     */
    @Override
    public void requestFriendOnlineStatus(List<Long> uids) {
        if (uids != null && uids.size() > 0) {
            Logger.info(TAG, "requestFriendOnlineStatus size = " + uids.size());
            int size = uids.size();
            if (size >= BATCH_SIZE) {
                for (int i = 0; i < size; i += BATCH_SIZE) {
                    final List<Long> subList;
                    if ((i + BATCH_SIZE) > size) {
                        subList = uids.subList(i, size);
                    } else {
                        subList = uids.subList(i, i + BATCH_SIZE);
                    }
                    DelayedTaskRunner.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImRequestSender.sendBatchUidQuery(subList);
                        }
                    }, 100);
                }
            } else {
                ImRequestSender.sendBatchUidQuery(uids);
            }
        }
    }

    /**
     * The result is handled by handleDeleteFriend.
     */
    @Override
    public void deleteFriend(long uid) {
        Maybe<UserIdCountEventArgs> observable = ImSdkWrapper.ImSdkWrapperHolder.getInstance().removeFriend(uid);
        handleDeleteFriend(observable, uid);
    }

    /**
     * For a result about a current friend, the database delete starts, and the store entry and
     * folder membership are removed at once without waiting for it; then clients and EventCenter
     * hear of it. An empty Maybe does nothing. On error, clients and EventCenter get the requested
     * uid with an error of code 0.
     */
    private void handleDeleteFriend(Maybe<UserIdCountEventArgs> observable, final long uid) {
        observable.subscribe(new Consumer<UserIdCountEventArgs>() {
            @Override
            public void accept(@NonNull UserIdCountEventArgs args) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "deleteFriend accept FriendRemovedEventArgs. isFriend:" + isFriend(args.getUserId()));
                }
                if (isFriend(args.getUserId())) {
                    imDbCore.deleteFriendById(args.getUserId()).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            Logger.error(TAG, "db.delFriend failed.", throwable);
                        }
                    });
                    removeFriendLocal(args.getUserId(), args.getCount());
                    notifyClients(IImFriendClient.class, "onDeleteFriendNotify", args.getUserId(), null);
                    EventCenter.getInstance().post(new DeleteFriendEventArgs(args.getUserId(), null));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                Logger.error(TAG, "deleteFriend failed.", throwable);
                notifyClients(IImFriendClient.class, "onDeleteFriendNotify", uid, new CoreError(CoreError.Domain.Im, 0));
                EventCenter.getInstance().post(new DeleteFriendEventArgs(uid, new CoreError(CoreError.Domain.Im, 0)));
            }
        });
    }

    /**
     * The operator's int value is narrowed to a byte, so values outside -128..127 wrap.
     */
    @Override
    public void handleAddMeReq(long uid, int type, String nickName, String reason, String remark, AddMeReqOperator operator) {
        Logger.info(TAG, "handleAddMeReq");

        ImRequestSender.sendUpdateContact(uid, type, nickName, reason, remark, (byte)operator.getInt());
    }

    /**
     * Sends the question id and message as given; nothing local changes.
     */
    @Override
    public void addBuddyByQuestion(long buddyUid, int questionId, String msg) {
        Logger.info(TAG, "AddBuddyByQuestion buddyUid = " + buddyUid + " questionId = " + questionId + " msg = " + msg);
        ImRequestSender.sendSetAlias(buddyUid, questionId, msg);
    }

    @Override
    public void addBuddyByScoreVerify(long buddyUid, String key, String value) {
        Logger.info(TAG, "AddBuddyByScoreVerify buddyUid = " + buddyUid + " key = " + key + " value = " + value);
        ImRequestSender.sendSetNickname(buddyUid, key, value);
    }

    /**
     * sendFriendRequest calls this with the reason as the question and with empty strings for the
     * answer and the extra info.
     */
    @Override
    public void requestAddBuddyVerify(long peerId, int verifyType, String question, String answer, String extraInfo) {
        Logger.info(TAG, "requestAddBuddyVerify");

        ImRequestSender.sendUpdateProfile(peerId, verifyType, question, answer, extraInfo);
    }

    /**
     * Sent after 100 ms on DelayedTaskRunner; requestBaseUserInfo2 calls this once the friends'
     * base info has arrived.
     */
    @Override
    public void requestRemarkList() {

        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "zs --  requestRemarkList");
        }
        DelayedTaskRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImRequestSender.sendGetPendingNotices();
            }
        }, 100);
    }

    /**
     * Wraps the single uid in a list for the sender, which takes many uids.
     */
    @Override
    public void requestSingleRemark(long uid) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "zs --  requestSingleRemark uid = " + uid);
        }
        List<Long> uids = new ArrayList<>();
        uids.add(uid);
        ImRequestSender.sendInviteUsers(uids);
    }

    /**
     * A null remark is ignored, but an empty one is sent. No request goes out when the store
     * already holds this remark. On confirmation, the store is updated and clients are notified
     * only if the confirmed text still differs from the store's, so a repeated confirmation causes
     * no second notice.
     */
    @Override
    public void updateMyRemark(long account, String remarkNew) {
        if (remarkNew == null) {
            return;
        }
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "updateMyRemark, buddyUid: %d, new remarks: %s", account, remarkNew);
        }
        ImUserInfo user = FriendStore.INSTANCE.getState().getMember(account);
        if(user == null || !TextUtils.equals(remarkNew, user.getRemarks())) {
            ImSdkWrapper.ImSdkWrapperHolder.getInstance().updateRemarksOfUser(account, remarkNew)
                    .subscribe(new Consumer<ImNoticeEvent>() {
                        @Override
                        public void accept(@NonNull ImNoticeEvent event) {
                            ImUserInfo user = FriendStore.INSTANCE.getState().getMember(event.getUid());
                            if(user == null || !TextUtils.equals(event.getContent(), user.getRemarks())) {
                                // Rebuilds the member from the existing one with the new id and
                                // remark, then merges it into the store.
                                ImUserInfo.ImUserInfoBuilder builder = new ImUserInfo.ImUserInfoBuilder(user);
                                builder.setUserId(event.getUid()).setRemarks(event.getContent());
                                FriendStore.INSTANCE.dispatch(new BuddyMapEvent(Collections.singletonList(builder.createUserInfo())));
                                notifyClients(IImFriendClient.class, "updateFriendRemarkInfo", event.getUid(), event.getContent());
                                EventCenter.getInstance().post(new UpdateBuddyRemarkInfoEventArgs(event.getUid(), event.getContent()));
                            }
                        }
                    },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) {
                                    Logger.error(TAG, "updateRemarksOfUser failed.", throwable);
                                }
                    });
        }
    }

    /**
     * The top and sub ids come from the profile of lastLoginUid; without a profile both are 0.
     * Each has-flag is true only for a nonzero id, so a profile with topId 7 and subId 0 sends
     * hasTopId true and hasSid false.
     */
    @Override
    public void updateMyChannelInfo(
            long vid, String channelName, String channelPwd, String instruction) {
        Logger.info(TAG, "updateMyChannelInfo channelID = " + vid + ", data1 = " + channelName);
        long temSid = 0;
        long temSsid = 0;
        EntUserInfo entUserInfo = ICoreManagerBase.getCore(IProfileCore.class).getEntUserInfo(lastLoginUid);
        boolean hasTopId = false;
        boolean hasSid = false;
        if (entUserInfo != null) {
            temSid = entUserInfo.topId;
            temSsid = entUserInfo.subId;
            if (entUserInfo.topId != 0) {
                hasTopId = true;
            }
            if (entUserInfo.subId != 0) {
                hasSid = true;
            }
        }
        ImRequestSender.sendCreateGroup(vid, channelName, channelPwd, hasTopId, temSid, hasSid, temSsid);
    }

    /**
     * Sends taskId alone in a one-int packet through the SDK's request sender.
     */
    @Override
    public void postSetFriendRemark(int taskId) {
        PacketTypes.SingleIntAPacket packet = new PacketTypes.SingleIntAPacket(taskId);
        ImSdk.getInstance().getRequestSender().send(packet);
    }

    /**
     * clientIdentify is narrowed to int, so values beyond the int range lose their high bits:
     * 4294967297 becomes 1.
     */
    @Override
    public void postAddFriendInfo(long clientIdentify, int enterMeMark, String userPortrait, String userName, String signature, boolean isUpdate, String loginInfo) {
        PacketTypes.SevenFieldRecordPacket packet = new PacketTypes.SevenFieldRecordPacket((int)clientIdentify, enterMeMark, userPortrait, userName, signature, isUpdate, loginInfo);
        ImSdk.getInstance().getRequestSender().send(packet);
    }

    /**
     * Sends the number as given; nothing local changes.
     */
    @Override
    public void requestAddFriendStrategy(long yyNum) {
        Logger.info(TAG, "requestAddFriendStrategy " + yyNum);
        ImRequestSender.sendGetOnlineStatus(yyNum);
    }

    /**
     * Sends FriendVerificationPolicy.ALLOW_ANYONE. Whatever policy the server returns becomes the
     * local one through updateVerificationPolicy, and errors are only logged.
     */
    @Override
    public void setAddBuddyNeedVerify() {
        Logger.info(TAG, "setAddBuddyNeedVerify");
        ImSdkWrapper.ImSdkWrapperHolder.getInstance().setMyFriendVerificationPolicy(FriendVerificationPolicy.ALLOW_ANYONE)
        .subscribe(new Consumer<FriendVerificationPolicy>() {
            @Override
            public void accept(@NonNull FriendVerificationPolicy policy) {
                updateVerificationPolicy(policy);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                Logger.error(TAG, "setAddBuddyNeedVerify failed.", throwable);
            }
        });
    }

    /**
     * A blank question or answer sends nothing. Otherwise the policy is 4, with a questionnaire
     * whose third argument is false; isAddBuddyNeedAnswer reads that flag back.
     */
    @Override
    public void setAddBuddyQuestionLimit(String question, String answer) {
        Logger.info(TAG, "setAddBuddyQuestionLimit question " + question + " answer " + answer);
        if (ValidUtils.isBlank(question) || ValidUtils.isBlank(answer)) {
            return;
        }
        FriendVerificationPolicy policy = new FriendVerificationPolicy.VerificationPolicyBuilder()
                .setPolicy(4)
                .setQuestionnaire(new FriendVerificationPolicy.Questionnaire(question, answer, false))
                .build();
        ImSdkWrapper.ImSdkWrapperHolder.getInstance().setMyFriendVerificationPolicy(policy)
        .subscribe(new Consumer<FriendVerificationPolicy>() {
            @Override
            public void accept(@NonNull FriendVerificationPolicy policy) {
                updateVerificationPolicy(policy);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                Logger.error(TAG, "setAddBuddyQuestionLimit failed.", throwable);
            }
        });
    }

    /**
     * Same as setAddBuddyQuestionLimit, except the questionnaire flag is true, so
     * isAddBuddyNeedAnswer returns true once the server confirms.
     */
    @Override
    public void setTwoAddFriendVerify(String question, String answer) {
        Logger.info(TAG, "setTwoAddFriendVerify question " + question + " answer " + answer);
        if (ValidUtils.isBlank(question) || ValidUtils.isBlank(answer)) {
            return;
        }
        FriendVerificationPolicy policy = new FriendVerificationPolicy.VerificationPolicyBuilder()
                .setPolicy(4)
                .setQuestionnaire(new FriendVerificationPolicy.Questionnaire(question, answer, true))
                .build();
        ImSdkWrapper.ImSdkWrapperHolder.getInstance().setMyFriendVerificationPolicy(policy)
        .subscribe(new Consumer<FriendVerificationPolicy>() {
            @Override
            public void accept(@NonNull FriendVerificationPolicy policy) {
                updateVerificationPolicy(policy);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                Logger.error(TAG, "setAddBuddyNeedVerify failed.", throwable);
            }
        });
    }

    /**
     * Sends FriendVerificationPolicy.DENY_ALL; the returned policy is stored in the same way as
     * for the other setters.
     */
    @Override
    public void setAddBuddyRejectVerify() {
        Logger.info(TAG, "setAddBuddyRejectVerify");
        ImSdkWrapper.ImSdkWrapperHolder.getInstance().setMyFriendVerificationPolicy(FriendVerificationPolicy.DENY_ALL)
                .subscribe(new Consumer<FriendVerificationPolicy>() {
                    @Override
                    public void accept(@NonNull FriendVerificationPolicy policy) {
                        updateVerificationPolicy(policy);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        Logger.error(TAG, "setAddBuddyNeedVerify failed.", throwable);
                    }
                });
    }

    /**
     * Only scores from 1 to 99998 are sent; 0 or 99999 return silently. The policy is 3 with the
     * score, which getAddBuddyScoreLimit returns once the server confirms.
     */
    @Override
    public void setAddBuddyScoreLimit(int score) {
        Logger.info(TAG, "setAddBuddyScoreLimit score " + score);
        if (score <= 0 || score >= 99999) {
            return;
        }
        FriendVerificationPolicy policy = new FriendVerificationPolicy.VerificationPolicyBuilder()
                .setScore(score)
                .setPolicy(3).build();
        ImSdkWrapper.ImSdkWrapperHolder.getInstance().setMyFriendVerificationPolicy(policy)
                .subscribe(new Consumer<FriendVerificationPolicy>() {
                    @Override
                    public void accept(@NonNull FriendVerificationPolicy policy) {
                        updateVerificationPolicy(policy);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        Logger.error(TAG, "setAddBuddyNeedVerify failed.", throwable);
                    }
                });
    }

    /**
     * Fetches the server's current policy; on error nothing changes locally.
     */
    @Override
    public void getMyFriendVerificationPolicy2() {
        Logger.info(TAG, "getMyFriendVerificationPolicy");
        //得到verificationPolicy的值了之后，需要更新本地保存的值
        ImSdkWrapper.ImSdkWrapperHolder.getInstance().getMyFriendVerificationPolicy()
                .subscribe(new Consumer<FriendVerificationPolicy>() {
                    @Override
                    public void accept(@NonNull FriendVerificationPolicy policy) {
                        updateVerificationPolicy(policy);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        Logger.error(TAG, "getMyFriendVerificationPolicy failed.", throwable);
                    }
                });
    }

    /**
     * Copies the store's user when there is one, and otherwise makes a bare info holding only the
     * id; then it sets the folder from the store. Callers overwrite only the fields their message
     * carries.
     */
    private ImFriendInfo buildFriendInfo(long id) {
        ImUserInfo user = FriendCacheHelper.getFriendCache().getUserInfo(id);
        ImFriendInfo friendInfo = null;
        if(user != null) {
            friendInfo = FriendInfoConverter.convert(user);
        } else {
            friendInfo = new ImFriendInfo();
            friendInfo.id = id;
        }
        setFolderOf(friendInfo);
        return friendInfo;
    }

    /**
     * The folder that holds the friend goes with it into the database, so a start from the
     * database cache shows the friend in that folder.
     */
    private static void setFolderOf(ImFriendInfo friendInfo) {
        // Scans every folder. A uid in no folder keeps its folder fields, and a uid in several
        // folders ends with the last one scanned, which is the highest folder id because
        // SparseArray keeps its keys ascending.
        SparseArray<FriendFolder> folders = FriendCacheHelper.getFriendCache().getFolders();
        for (int i = 0; i < folders.size(); i++) {
            if (folders.valueAt(i).getMembers().contains(friendInfo.id)) {
                friendInfo.folderId = folders.keyAt(i);
                friendInfo.folderName = folders.valueAt(i).getName();
            }
        }
    }

    /**
     * Does nothing for non-friends. For a friend, removes the user, then removes the uid from the
     * given folder's members.
     */
    private void removeFriendLocal(long id, int folderId) {
        if (FriendCacheHelper.getFriendCache().isFavorite(id)) {
            FriendCacheHelper.removeFriend(id);
            FriendCacheOps.removeFriendFromFolder(id, folderId);
        }
    }

    /**
     * A comparator exception is logged and not rethrown, and the list stays in whatever order the
     * sort had reached.
     */
    private static void sortFriendList(List<ImFriendInfo> list) {
        try {
            Collections.sort(list, FRIEND_COMPARATOR);
        } catch (Exception e) {
            Logger.info(TAG, "sortFriendList error");
        }
    }

    /**
     * Formats a string resource with the index to build the photo URL.
     */
    private static String getHeadPhotoUrl(int photoIndex) {
        return AppConfig.getInstance().getContext().getString(604505524, Integer.valueOf(photoIndex));
    }

    /**
     * Pairs with isRequestFriendListContext, which checks both this key and its class-name value.
     */
    @Override
    public Map<Long, String> getContextMap() {
        //use hash code to identify single instance
        return Collections.singletonMap((long)this.hashCode(), this.getClass().getName());
    }

    /**
     * True only when the map holds this instance's hash code as a key mapped to this class's name;
     * a null map or any other map gives false. Extra entries, such as a task id, do not matter.
     */
    @Override
    public boolean isRequestFriendListContext(Map<Long, String> context) {
        return context != null &&
                context.containsKey((long)this.hashCode()) &&
                context.get((long)this.hashCode()).equals(this.getClass().getName());
    }

    /**
     * Removes cached and stored users that are not among the given friend ids.
     * @param userIds ids of the current friends
     */
    private void pruneStaleUsers(Collection<Long> userIds) {
        // A null or empty id collection prunes nothing, so every cached user stays.
        if(CollectionUtils.sizeOf(userIds) > 0) {
            List<Long> stale = new ArrayList<Long>();
            for(ImUserInfo user : FriendCacheHelper.getFriendSet()) {
                if(!userIds.contains(user.getUserId())) {
                    stale.add(user.getUserId());
                }
            }
            FriendStore.INSTANCE.dispatch(new CacheRemoveFriendsOp(stale));
            // The database delete runs without being awaited; the store has already dropped these
            // users.
            imDbCore.batchDeleteFriends(stale, new Object()).subscribe(Functions.emptyConsumer());
        }
    }

    /**
     * On a uid change, only the friend cache is cleared, not the full store or the say-hello list.
     * Because lastLoginUid is updated here, a later state change for the same uid sees no change,
     * so whichever handler runs first does the reset.
     */
    @CoreEvent(IImLoginClient.class)
    public void onImLoginSucceed(long uid) {
        if (lastLoginUid != LoginUtil.getCurrentUid()) {
            FriendCacheOps.clearCache();
        }
        lastLoginUid = LoginUtil.getCurrentUid();
    }

    /**
     * Clears unconditionally and sets lastLoginUid to 0. The say-hello list is kept until the next
     * login with another uid.
     */
    @CoreEvent(IImLoginClient.class)
    public void onImLogout() {
        FriendCacheOps.clearCache();
        FriendStore.INSTANCE.dispatch(new CacheClearAllOp());
        lastLoginUid = 0;
    }

    /**
     * Rebuilds the index from scratch. The first item's type decides how the whole list is read,
     * so every item must be of that type or the casts throw. A friend adds reserve1 when it is
     * non-empty, otherwise nickName, with 1024, and always adds its imId text with 1536, keyed by
     * its id cast to int. A group adds its folder name or group name with 1024, keyed by folderId.
     * Empty input leaves an empty index.
     */
    public static void buildSearchIndex(T9SearchEngine searchEngine, final List<FriendItem> itemList) {
        searchEngine.removeAllSentences();
        if (CollectionUtils.isEmpty(itemList)) {
            return;
        }

        if (itemList.get(0) instanceof ImFriendInfo) {
            for (FriendItem item : itemList) {
                String name = ((ImFriendInfo)item).nickName;
                String nameRemark = ((ImFriendInfo)item).reserve1;
                if (!CollectionUtils.isEmpty(nameRemark)) {
                    searchEngine.addSentence(nameRemark, 1024, (int)((ImFriendInfo)item).id);
                } else if (!CollectionUtils.isEmpty(name)) {
                    searchEngine.addSentence(name, 1024, (int)((ImFriendInfo)item).id);
                }
                searchEngine.addSentence(String.valueOf(((ImFriendInfo)item).imId), 1536, (int)((ImFriendInfo)item).id);
            }
        } else {
            for (FriendItem item : itemList) {
                if(((ImGroupInfo)item).isFolder()) {
                    String folderName = ((ImGroupInfo)item).folderName;
                    if(!CollectionUtils.isEmpty(folderName)) {
                        searchEngine.addSentence(folderName, 1024, (int)((ImGroupInfo)item).folderId);
                    }
                } else {
                    String groupName = ((ImGroupInfo)item).groupName;
                    if(!CollectionUtils.isEmpty(groupName)) {
                        searchEngine.addSentence(groupName, 1024, (int)((ImGroupInfo)item).folderId);
                    }
                }
            }
        }
    }

    /**
     * Maps the engine's int ids back to the items, which must be built the same way as for the
     * index, and keeps the engine's order. A null id array or an empty list gives an empty result,
     * and an id with no matching item adds null. Ids are cast to int on both sides, so two ids
     * that are equal in their low 32 bits share one slot, and the later item wins.
     */
    public static List<FriendItem> searchFriends(T9SearchEngine searchEngine, final List<FriendItem> itemList, String key) {
        int[] ids = searchEngine.search(key, 3);
        List<FriendItem> items = new ArrayList<>();
        if (ids == null || CollectionUtils.isEmpty(itemList)) {
            return items;
        }
        SparseArray<FriendItem> itemMap = new SparseArray<>();
        if (itemList.get(0) instanceof ImFriendInfo) {
            for (FriendItem item : itemList) {
                itemMap.put((int)((ImFriendInfo)item).id, item);
            }
            for (int id : ids) {
                items.add(itemMap.get(id));
            }
        } else {
            for (FriendItem item : itemList) {
                itemMap.put((int)((ImGroupInfo)item).folderId, item);
            }
            for (int id : ids) {
                items.add(itemMap.get(id));
            }
        }
        return items;
    }

    /**
     * Routing: this instance's friend-list context saves the list as friends; the non-friend
     * context, checked through the registered IImFriendCore, saves it as non-friends; any other
     * context is reported as base info together with the context.
     */
    private void notifyFriendList(List<ImFriendInfo> friendList, Map<Long, String> context) {
        if (isRequestFriendListContext(context)) {
            updateFriendInfoList(friendList, context);
        } else {
            IImFriendCore imFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
            if (imFriendCore.isUnFriendContext(context)) {
                updateUnFriendInfoList(friendList, context);
            } else {
                Logger.info(TAG, "onImBatchUserBaseInfoSucceeded size = " + CollectionUtils.sizeOf(friendList));
                notifyClients(IImFriendClient.class, "onRequestImBaseUserInfo", friendList, context, null);
            }
        }
    }

    /**
     * Clients get the list the database returns after saving, not the input list, and only when it
     * is non-empty.
     */
    @Override
    public void updateUnFriendInfoList(List<ImFriendInfo> friendList, Map<Long, String> context) {
        imDbCore.batchSaveUnFriends(friendList).subscribe(new Consumer<List<ImFriendInfo>>() {
            @Override
            public void accept(@NonNull List<ImFriendInfo> friendInfoList) {
                notifyUnFriendList(friendInfoList, null);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                Logger.error(TAG, "updateUnFriendInfoList failed.", throwable);
            }
        });
    }

    /**
     * A null or empty list does nothing. The save is not awaited, and clients are told at once.
     */
    @Override
    public void updateFriendInfoList(List<ImFriendInfo> friendList, Map<Long, String> context) {
        if(!CollectionUtils.isEmpty(friendList)) {
            imDbCore.batchSaveFriends(friendList).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    Logger.error(TAG, "updateImFriendInfoCache failed.", throwable);
                }
            });

            notifyClients(IImFriendClient.class, "onRequestFriendList", friendList, null);
        }
    }

    // Reads a negative int as its unsigned 32-bit value
    private static long toChannelValueId(int channelValueId) {
        // Example: 5 stays 5, 0 stays 0, and -2 becomes 4294967294.
        return channelValueId > 0 ? channelValueId : ((channelValueId & 0x00000000ffffffffL));
    }

    /**
     * Linear search of the in-memory list; returns false while the list is empty.
     */
    @Override
    public boolean isSayHelloUid(long uid) {
        return !CollectionUtils.isEmpty(sayHelloUidList) && sayHelloUidList.contains(uid);
    }

    /**
     * Duplicates are ignored. The uid joins the memory list before the database call; if that call
     * throws, the exception is logged and the uid stays in memory.
     */
    @Override
    public void saveSayHelloUid(Long uid) {
        if(sayHelloUidList != null && !sayHelloUidList.contains(uid)) {
            sayHelloUidList.add(uid);

            try {
                ImSayHelloUserInfo info = new ImSayHelloUserInfo();
                info.sayHelloUid = uid;
                imDbCore.saveSayHelloUserInfo(info);
            } catch (Throwable t) {
                Logger.error(TAG, "saveSayHelloUid error! throwable = " + t);
            }
        }
    }

    /**
     * Null or empty input does nothing. Only uids not yet listed are added to memory and to a
     * single batch save. For example, [7, 7, 9] with 9 already listed saves a single 7, because
     * the first 7 joins the list before the second is checked. Both success and failure refresh
     * the message core's unread count.
     */
    @Override
    public void batchSaveSayHelloUid(List<Long> uids) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "batchSaveSayHelloUid, uid size: %d", CollectionUtils.sizeOf(uids));
        }
        if (sayHelloUidList == null || uids == null || uids.size() <= 0) {
            return;
        }

        final List<ImSayHelloUserInfo> saveList = new ArrayList<>();
        for(Long uid : uids) {
            if(!sayHelloUidList.contains(uid)) {
                sayHelloUidList.add(uid);

                ImSayHelloUserInfo imHelloUserInfo = new ImSayHelloUserInfo();
                imHelloUserInfo.sayHelloUid = uid;
                saveList.add(imHelloUserInfo);
            }
        }

        try {
            if (saveList.size() > 0) {
                imDbCore.batchSaveSayHelloUserInfo(saveList).subscribe(new Consumer<List<ImSayHelloUserInfo>>() {
                    @Override
                    public void accept(@NonNull List<ImSayHelloUserInfo> result) {
                        IMineMessageCore mineMessageCore = ICoreManagerBase.getCore(IMineMessageCore.class);
                        mineMessageCore.refreshUnreadCount();
                        mineMessageCore.notifyMessageChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        Logger.error(TAG, "batchSaveSayHelloUserInfoList onError", throwable);
                        //还原sayHelloUidList
                        for(ImSayHelloUserInfo imHelloUserInfo : saveList) {
                            if(sayHelloUidList != null && sayHelloUidList.contains(imHelloUserInfo.sayHelloUid)) {
                                sayHelloUidList.remove(imHelloUserInfo.sayHelloUid);
                            }
                        }

                        IMineMessageCore mineMessageCore = ICoreManagerBase.getCore(IMineMessageCore.class);
                        mineMessageCore.refreshUnreadCount();
                        mineMessageCore.notifyMessageChanged();
                    }
                });
            }

        } catch (Throwable t) {
            Logger.error(TAG, "batchSaveSayHelloUid error! throwable = " + t);
        }
    }

    /**
     * Returns true whenever the list exists, whether or not the uid was in it and whether or not
     * the delete succeeded.
     */
    @Override
    public boolean removeSayHelloUid(Long uid) {
        boolean result = false;
        if(sayHelloUidList != null) {
            // uid is a Long, so List.remove removes by value rather than by index.
            sayHelloUidList.remove(uid);
            try {
                imDbCore.deleteSayHelloUserInfo(uid);
            } catch (Throwable t) {
                Logger.error(TAG, "removeSayHelloUid error! throwable = " + t);
            }
            result = true;
        }
        return result;
    }

    /**
     * Memory changes first. The method returns true before the database delete finishes, and both
     * outcomes of the delete refresh the unread count.
     */
    @Override
    public boolean batchRemoveSayHelloUid(List<Long> deleteUserList) {
        boolean result = false;
        if (sayHelloUidList != null) {
            sayHelloUidList.removeAll(deleteUserList);
            try {
                imDbCore.batchDeleteSayHelloUserInfo(deleteUserList).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@NonNull Integer integer) {
                        if (!Logger.isLogLevelAboveDebug()) {
                            Logger.debug(TAG, "batchDeleteSayHelloUserInfo onSuccess");
                        }
                        IMineMessageCore mineMessageCore = ICoreManagerBase.getCore(IMineMessageCore.class);
                        mineMessageCore.refreshUnreadCount();
                        mineMessageCore.notifyMessageChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        Logger.warn(TAG, "batchDeleteSayHelloUserInfo onError");
                        IMineMessageCore mineMessageCore = ICoreManagerBase.getCore(IMineMessageCore.class);
                        mineMessageCore.refreshUnreadCount();
                        mineMessageCore.notifyMessageChanged();
                    }
                });

            } catch (Throwable t) {
                Logger.error(TAG, "batchRemoveSayHelloUid error! throwable = " + t);
            }
            result = true;
        }
        return result;
    }

    /**
     * Starts a database sync and returns the live list at once, not a copy; syncSayHelloUid later
     * clears and refills this same object.
     */
    @Override
    public List<Long> getSayHelloUidList() {
        if(sayHelloUidList == null) {
            sayHelloUidList = new ArrayList<>();
        }
        syncSayHelloUid();
        return sayHelloUidList;
    }

    /**
     * Senders of add-friend tips (1-1 messages of type 5 and 10) are friends now, so they leave
     * the say-hello list that type 11 messages put them on.
     */
    @Override
    public void addFriendTips(List<Long> uids) {
        // Example: uids [1, 2, 3] with a say-hello list of [2, 5] remove only 2. uids must not be
        // null.
        List<Long> sayHelloUids = new ArrayList<>(uids);
        sayHelloUids.retainAll(sayHelloUidList);
        if (!sayHelloUids.isEmpty()) {
            batchRemoveSayHelloUid(sayHelloUids);
        }
    }

    /**
     * A uid with no store entry uses folder 0; removeFriendLocal ignores non-friends in any case.
     */
    @Override
    public void removeFriendRecord(long uid) {
        ImFriendInfo friend = FriendCacheHelper.getFriendInfo(uid);
        removeFriendLocal(uid, friend == null ? 0 : friend.folderId);
    }

    /**
     * Clears both caches but leaves lastLoginUid and the say-hello list as they are.
     */
    @Override
    public void clearFriendRecords() {
        FriendCacheOps.clearCache();
        FriendStore.INSTANCE.dispatch(new CacheClearAllOp());
    }

    /**
     * The add-friend request with reason as its text; location takes the slot the answer echoes.
     */
    @Override
    public void sendFriendRequest(long uid, int location, String reason) {
        // Sends empty strings for the answer and the extra info.
        requestAddBuddyVerify(uid, location, reason, "", "");
    }

    /**
     * On success the list is cleared and refilled from the rows; on error it is left empty. Once
     * the list object exists, it is kept and never replaced.
     */
    private void syncSayHelloUid() {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(this, "[syncSayHelloUid]");
        }
        try {
            imDbCore.querySayHelloUserInfoList().subscribe(new Consumer<List<ImSayHelloUserInfo>>() {
                @Override
                public void accept(@NonNull List<ImSayHelloUserInfo> list) {
                    if(sayHelloUidList == null) {
                        sayHelloUidList = new ArrayList<>();
                    }
                    sayHelloUidList.clear();

                    if(list != null && list.size() > 0) {
                        for (ImSayHelloUserInfo imSayHelloUserInfo : list) {
                            sayHelloUidList.add(imSayHelloUserInfo.sayHelloUid);
                        }
                    }

                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(this, "[onQuerySayHelloUserInfoList] mImSayHelloUserUidList size=" + sayHelloUidList.size());
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    Logger.error(TAG, "queryImSayHelloUserInfoList onError", throwable);
                    if(sayHelloUidList == null) {
                        sayHelloUidList = new ArrayList<>();
                    }
                    sayHelloUidList.clear();
                }
            });
        } catch (Throwable t) {
            Logger.error(TAG, "syncSayHelloUid error! throwable=" + t);
        }
    }

    /**
     * Always returns the same map instance, so isUnFriendContext can match it by identity.
     */
    @Override
    public Map<Long, String> getUnFriendContextMap() {
        return UN_FRIEND_CONTEXT_MAP;
    }

    /**
     * Example: a HashMap copy of that map with an added task id entry still matches through the
     * key lookup; null gives false.
     */
    @Override
    public boolean isUnFriendContext(Map<Long, String> context) {
        return context == UN_FRIEND_CONTEXT_MAP || (context != null && UN_FRIEND_CONTEXT_KEY.equals(context.get
                (UN_FRIEND_CONTEXT_ID)));
    }

    /**
     * Null input gives null. Uses the same mapping and avatar order as onImUserInfoSucceeded, but
     * nothing is saved, stored or announced.
     */
    @Override
    public ImFriendInfo buildFriendInfoFromDetail(ProtocolMessages.FullUserProfile userInfo) {
        ImFriendInfo friendInfo = null;
        if (userInfo != null) {
            friendInfo = buildFriendInfo(userInfo.userId);
            friendInfo.imId = userInfo.registerTime;
            friendInfo.nickName = userInfo.userName;
            friendInfo.headPhotoIndex = userInfo.birthYear;
            friendInfo.headPhotoUrl_basic = userInfo.phone;
            friendInfo.headPhotoUrl_100_100 = userInfo.email;
            friendInfo.headPhotoUrl_144_144 = userInfo.address;
            friendInfo.headPhotoUrl_640_640 = userInfo.company;
            if (friendInfo.headPhotoIndex > 0) {
                friendInfo.headPhotoUrl = getHeadPhotoUrl(friendInfo.headPhotoIndex);
            } else if (!CollectionUtils.isEmpty(friendInfo.headPhotoUrl_100_100)) {
                friendInfo.headPhotoUrl = friendInfo.headPhotoUrl_100_100;
            } else if (!CollectionUtils.isEmpty(friendInfo.headPhotoUrl_144_144)) {
                friendInfo.headPhotoUrl = friendInfo.headPhotoUrl_144_144;
            } else if (!CollectionUtils.isEmpty(friendInfo.headPhotoUrl_basic)) {
                friendInfo.headPhotoUrl = friendInfo.headPhotoUrl_basic;
            } else {
                friendInfo.headPhotoUrl = friendInfo.headPhotoUrl_640_640;
            }
            friendInfo.sex = GenderUtil.toGender(userInfo.userType);
            friendInfo.sign = userInfo.homeUrl;
            friendInfo.onlineStatus = OnlineStateUtil.toOnlineState(userInfo.status);
            friendInfo.area = userInfo.countryCode;
            friendInfo.birthDay = userInfo.regionCode;
            friendInfo.city = userInfo.levelValue;
            friendInfo.intro = userInfo.pictureUrl;
            friendInfo.jiFen = userInfo.rank;
            friendInfo.province = userInfo.langCode;
            friendInfo.resume = userInfo.nickName;
            friendInfo.version = userInfo.score;
        }
        return friendInfo;
    }

    /**
     * Static helpers over FriendStore for reads and writes of single users; each write is one
     * dispatched op.
     */
    static class FriendCacheHelper {
        static Set<ImUserInfo> getFriendSet() {
            return FriendStore.INSTANCE.getState().getMembers();
        }

        static void saveFriendMap(Map<Long, ImFriendInfo> friendMap) {
            FriendStore.INSTANCE.dispatch(new CacheSaveFriendMapOp(friendMap));
        }

        /**
         * Wraps the one user in a map, so it merges into the store the same way a batch does.
         */
        static void putFriend(long uid, ImFriendInfo friendInfo) {
            Map<Long, ImFriendInfo> map = new ArrayMap<>();
            map.put(uid, friendInfo);
            FriendStore.INSTANCE.dispatch(new BuddyMapEvent(map));
        }

        static void removeFriend(long uid) {
            List<Long> list = new ArrayList<>();
            list.add(uid);
            FriendStore.INSTANCE.dispatch(new CacheRemoveFriendsOp(list));
        }

        /**
         * Returns the store's friend-list state, whose favorites, folders and users the methods
         * above read.
         */
        static FriendListState getFriendCache() {
            return FriendStore.INSTANCE.getState().getRoleInfo();
        }

        /**
         * Converts the store's user to ImFriendInfo; a user missing from the store is passed to
         * the converter as null.
         */
        static ImFriendInfo getFriendInfo(long uid) {
            return FriendInfoConverter.convert(getFriendCache().getUserInfo(uid));
        }
    }

    /**
     * Static helpers that each dispatch one cache op to FriendStore.
     */
    static class FriendCacheOps {
        /**
         * Dispatches only CacheClearFriendsOp; callers that want a full reset also dispatch
         * CacheClearAllOp, as onImLogout does.
         */
        static void clearCache() {
            FriendStore.INSTANCE.dispatch(new CacheClearFriendsOp());
        }

        static void saveFolderMap(Map<Integer, List<Long>> folderMap, Map<Integer, String> folderNameMap) {
            FriendStore.INSTANCE.dispatch(new CacheSaveFolderMapOp(folderMap, folderNameMap));
        }

        static void removeFolder(int folderId) {
            FriendStore.INSTANCE.dispatch(new CacheRemoveFolderOp(folderId));
        }

        static void removeFriendFromFolder(long id, int folderId) {
            FriendStore.INSTANCE.dispatch(new CacheRemoveFriendFromFolderOp(id, folderId));
        }

        static void addFriendToFolder(long friendUid, int fid) {
            FriendStore.INSTANCE.dispatch(new AddFriendToFolderAction(friendUid, fid));
        }
    }
}
