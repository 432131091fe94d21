/*
 * Works as a front for other IM cores: most methods look up IMineMessageCore, IImFriendCore,
 * IImGroupCore, ImLoginService or ISayHelloCore through ICoreManagerBase.getCore and delegate to
 * it, returning false or null when that core is not registered. The constructor wires three
 * inputs. First, a core-event listener turns buddy-info changes into EventCenter posts. Second,
 * EventCenter subscriptions turn portrait, location, LBS-error, location-delete and friend-count
 * events into FriendStore dispatches, ImRequestSender calls or reply events. Third, a main-looper
 * handler serves one SDK message. Notice switches are kept in a DiskCache under a notice_settings
 * directory, and URL safety levels collect in an in-memory map.
 */
package com.yy.mobile.plugin.im.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.im.outlet.ImModuleManager;
import com.im.outlet.user.ImRequestSender;
import com.im.protocol.ProtocolMessages;
import com.yy.mobile.EventCenter;
import com.yy.mobile.YYHandler;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.cache.DiskCache;
import com.yy.mobile.http.HttpCacheUtil;
import com.yy.mobile.plugin.im.core.action.PortraitUpdateEvent;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.ui.addfriend.AddFriendStrategyManager;
import com.yy.mobile.plugin.im.ui.chat.GroupChatPaoSaoFragment;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.foundation.ILocationClient;
import com.garvato.core.foundation.event.DeleteMyLocationEventArgs;
import com.garvato.core.foundation.event.ErrorLbsInfoEventArgs;
import com.garvato.core.foundation.event.UpdateMyLocationEventArgs;
import com.garvato.core.im.IImCore;
import com.garvato.core.im.event.BuddyInfoChangedEventArgs;
import com.garvato.core.im.event.QueryFriendsCountEventArgs;
import com.garvato.core.im.event.RequestFriendsCountEventArgs;
import com.garvato.core.im.event.UpdatePortraitEventArgs;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * im 相关基础接口实现
 *
 */
public class ImCoreImpl extends AbstractBaseCore implements IImCore {
    private static final String TAG = "ImCoreImpl";
    /**
     * Holds the anonymous buddy-info listener that is registered with ICoreManagerBase for the
     * life of this core.
     */
    private Object coreEventListener;
    /**
     * Filled by checkUrl with one entry per URL checked, where a later check overwrites the
     * earlier level; getUrlSafetyMap hands out this same map instance.
     */
    private Map<String, Integer> urlSafetyMap = new HashMap<>();
    private YYHandler handler = new YYHandler(Looper.getMainLooper()) {
        /**
         * 删除位置回调
         */
        @MessageHandler(message = 42051)
        public void onImDeleteMyLocationRes(int code) {
            // The reply carries only a code, so the current login uid is attached before
            // ILocationClient listeners are notified.
            long uid = LoginUtil.getUid();
            notifyClients(ILocationClient.class, "onImDeleteMyLocationRes", uid,code);
        }
    };

    public ImCoreImpl() {
        super();
        // Every instance registers its own listener, subscriptions and handler here, so a second
        // instance would add a second full set.
        registerBuddyInfoListener();
        registerLocationEventListeners();
        ImModuleManager.addHandler(handler);
    }

    /**
     * Does nothing when IMineMessageCore is not registered; each method below that looks up a core
     * has the same guard against an absent core.
     */
    public void clearFriendCache() {
        IMineMessageCore imFriendCore = ICoreManagerBase.getCore(IMineMessageCore.class);
        if (imFriendCore != null) {
            imFriendCore.clearCache();
        }
    }

    @Override
    public void removeFriendCacheEntry(String cache) {
        IMineMessageCore imFriendCore = ICoreManagerBase.getCore(IMineMessageCore.class);
        if (imFriendCore != null) {
            imFriendCore.removeCacheEntry(cache);
        }
    }

    @Override
    public Map<String, Integer> getFriendCacheCounts() {
        IMineMessageCore imFriendCore = ICoreManagerBase.getCore(IMineMessageCore.class);
        if (imFriendCore != null) {
            return imFriendCore.getCacheCounts();
        }
        // A missing message core is signalled by null, not by an empty map.
        return null;
    }

    /**
     * 根据groupId 获取群资料
     * @param groupId 群id
     */
    @Override
    public Map<String, Object> getGroupInfoMap(long groupId) {
        IImGroupCore imGroupCore = ICoreManagerBase.getCore(IImGroupCore.class);
        if (imGroupCore != null) {
            ImGroupInfo groupInfo = imGroupCore.getGroupInfoById(groupId);
            // Copies only groupId and folderId into a new map under those two keys; the group info
            // object itself is not returned.
            Map<String, Object> groupMap = new HashMap<String, Object>();
            groupMap.put("groupId", groupInfo.groupId);
            groupMap.put("folderId", groupInfo.folderId);
            return groupMap;
        }
        return null;

    }

    @Override
    public boolean isGroupMember(long groupId, long uid) {
        IImGroupCore imGroupCore = ICoreManagerBase.getCore(IImGroupCore.class);
        if (imGroupCore != null) {
            return imGroupCore.isGroupMember(groupId, uid);
        }
        return false;
    }

    /**
     * 是否是好友
     * @param uid 用户uid
     */
    public boolean isFriend(long uid) {
        // Same delegation as isBuddyInList below: both answer through IImFriendCore.isFriend.
        IImFriendCore imFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
        if (imFriendCore != null) {
            return imFriendCore.isFriend(uid);
        }
        return false;
    }

    /**
     * 根据uid更新好友信息的缓存
     *
     * @param uid 用户uid
     */
    public void requestFriendInfo(long uid) {
        // Asks the friend core to fetch detailed info; this method returns nothing, so the result
        // has to come through that core.
        IImFriendCore imFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
        if (imFriendCore != null) {
            imFriendCore.requestDetailUserInfo(uid);
        }
    }

    /**
     * 请求好友状态
     * @param uid 用户uid
     */
    public void requestFriendStatus(long uid) {
        IImFriendCore imFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
        if (imFriendCore != null) {
            // Wraps the single uid in a one-element list so it fits the batch status request.
            imFriendCore.requestFriendOnlineStatus(Collections.singletonList(uid));
        }
    }

    /**
     * @param uid 好友的uid
     */
    public void removeFriendRecord(long uid) {
        // Removes the record for one uid through the friend core; clearFriendRecords below clears
        // them all.
        IImFriendCore imFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
        if (imFriendCore != null) {
            imFriendCore.removeFriendRecord(uid);
        }
    }

    public void clearFriendRecords() {
        IImFriendCore imFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
        if (imFriendCore != null) {
            imFriendCore.clearFriendRecords();
        }
    }

    /**
     * 更新好友备注
     * @param uid 好友uid
     * @param alias 备注名
     */
    public void updateFriendRemark(long uid, String alias) {
        IImFriendCore imFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
        if (imFriendCore != null) {
            imFriendCore.updateMyRemark(uid, alias);
        }
    }

    /**
     * getCore is called twice, once for the null check and once for the actual call; the same
     * pattern repeats in the two methods below.
     */
    public void requestUnreadCount() {
        if (ICoreManagerBase.getCore(IMineMessageCore.class) != null) {
            ICoreManagerBase.getCore(IMineMessageCore.class).refreshUnreadCount();
        }
    }

    @Override
    public boolean hasUnreadMessages() {
        if (ICoreManagerBase.getCore(IMineMessageCore.class) != null) {
            return ICoreManagerBase.getCore(IMineMessageCore.class).hasUnreadMessages();
        }
        return false;
    }

    public void setUnreadFlag(boolean f) {
        if (ICoreManagerBase.getCore(IMineMessageCore.class) != null) {
            ICoreManagerBase.getCore(IMineMessageCore.class).setUnreadFlag(f);
        }
    }

    /**
     * The three add-friend strategy methods go straight to the AddFriendStrategyManager singleton
     * without any core lookup.
     */
    public void requestAddFriendStrategy(Activity activity, long uid) {
        AddFriendStrategyManager.getInstance().requestAddFriendStrategy(activity, uid);
    }

    public void startAddFriendStrategy() {
        AddFriendStrategyManager.getInstance().start();
    }

    public void stopAddFriendStrategy() {
        AddFriendStrategyManager.getInstance().stop();
    }

    /**
     * True only when the friend core holds a cached info object for the uid, so a friend whose
     * info is not yet loaded gives false.
     */
    public boolean isFriendCached(long uid) {
        IImFriendCore iImFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
        if (iImFriendCore != null) {
            return iImFriendCore.getFriendInfo(uid) != null;
        }
        return false;
    }

    @Override
    public boolean isBuddyInList(long uid) {
        IImFriendCore iImFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
        if (iImFriendCore != null) {
            return iImFriendCore.isFriend(uid);
        }
        return false;
    }

    public void sendFriendRequest(long uid, int location, String reason) {
        IImFriendCore iImFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
        if (iImFriendCore != null) {
            iImFriendCore.sendFriendRequest(uid,location,reason);
        }
    }

    /**
     * 判断用户是否在好友列表中
     *
     * @param uid 用户uid
     * @return boolean
     */
    public boolean isInFriendList(long uid) {
        // Scans the friend core's uid list rather than calling isFriend, so the answer reflects
        // getFriendUids.
        IImFriendCore iImFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
        if (iImFriendCore != null) {
            List<Long> friendsList = iImFriendCore.getFriendUids();
            if (!CollectionUtils.isEmpty(friendsList)) {
                for (int i = 0; i < friendsList.size(); i++) {
                    // Each Long element is unboxed and compared by value with uid. For example,
                    // with list [3, 7] and uid 7, the match is found at index 1 and true is
                    // returned; an empty or null list gives false.
                    if (friendsList.get(i) == uid) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }


    /**
     * 清除群聊缓存
     */
    public void clearGroupChatCache() {
        ImDbCleaner.dropImDb();
    }

    /**
     * 监听好友资料改变
     */
    private void registerBuddyInfoListener() {
        // The @CoreEvent method on this anonymous object receives IImFriendClient buddy changes
        // and reposts the nickname and contact id as a BuddyInfoChangedEventArgs on EventCenter.
        coreEventListener = new Object() {
            @CoreEvent(coreClientClass = IImFriendClient.class)
            public void onBuddyInfoChanged(ProtocolMessages.ContactDetail contact) {
                Logger.info(TAG, "onBuddyInfoChanged uid=" + contact.contactId + " nickName=" +
                    contact.nickname);
                EventCenter.getDefault().post(new BuddyInfoChangedEventArgs(contact.nickname, contact.contactId));
            }
        };
        // This registration is what makes the annotated method receive events; the object is kept
        // in coreEventListener.
        ICoreManagerBase.addClient(coreEventListener);
    }

    /**
     * Covers five EventCenter event types, not only location ones, and each consumer hands the
     * event to a helper method declared inside it.
     */
    private void registerLocationEventListeners() {
        EventCenter.getDefault()
                .register(UpdatePortraitEventArgs.class)
                .subscribe(new Consumer<UpdatePortraitEventArgs>() {
                    @Override
                    public void accept(@NonNull UpdatePortraitEventArgs updatePortraitEventArgs) {
                        onUpdatePortrait(updatePortraitEventArgs);
                    }

                    public void onUpdatePortrait(@NonNull UpdatePortraitEventArgs eventArgs) {
                        // Turns a portrait change into a FriendStore dispatch carrying the uid and
                        // the portrait.
                        FriendStore.INSTANCE.dispatch(new PortraitUpdateEvent(
                                eventArgs.getUid(), eventArgs.getPortrait()));
                    }

                });
        EventCenter.getDefault()
                .register(UpdateMyLocationEventArgs.class)
                .subscribe(new Consumer<UpdateMyLocationEventArgs>() {
                    @Override
                    public void accept(@NonNull UpdateMyLocationEventArgs updateMyLocationEventArgs) {
                        onUpdateMyLocation(updateMyLocationEventArgs);
                    }

                    public void onUpdateMyLocation(@NonNull UpdateMyLocationEventArgs eventArgs) {
                        // Sends the full address parts and both coordinates to the IM server in
                        // one request.
                        ImRequestSender.sendUpdateLocation(eventArgs.getCountry(),
                                eventArgs.getProvince(), eventArgs.getCity(), eventArgs.getDistrict(),
                                eventArgs.getLatitude(), eventArgs.getLongitude());
                    }
                });
        EventCenter.getDefault()
                .register(ErrorLbsInfoEventArgs.class)
                .subscribe(new Consumer<ErrorLbsInfoEventArgs>() {
                    @Override
                    public void accept(@NonNull ErrorLbsInfoEventArgs errorLbsInfoEventArgs) {
                        onErrorLbsInfo(errorLbsInfoEventArgs);
                    }

                    public void onErrorLbsInfo(@NonNull ErrorLbsInfoEventArgs eventArgs) {
                        // The type is narrowed to a byte, so values outside -128..127 wrap around;
                        // for example, 300 becomes 44.
                        ImRequestSender.sendSetCode(eventArgs.getCode(), eventArgs.getMessage(),
                                (byte) eventArgs.getType());
                    }
                });
        EventCenter.getDefault()
                .register(DeleteMyLocationEventArgs.class)
                .subscribe(new Consumer<DeleteMyLocationEventArgs>() {
                    @Override
                    public void accept(@NonNull DeleteMyLocationEventArgs deleteMyLocationEventArgs) {
                        onDeleteMyLocation(deleteMyLocationEventArgs);

                    }

                    public void onDeleteMyLocation(@NonNull DeleteMyLocationEventArgs eventArgs) {
                        // Answers a location-delete event by requesting online users through
                        // ImRequestSender.
                        ImRequestSender.sendGetOnlineUsers();
                    }
                });

        EventCenter.getDefault().register(RequestFriendsCountEventArgs.class)
                .subscribe(new Consumer<RequestFriendsCountEventArgs>() {

                    @Override
                    public void accept(@NonNull RequestFriendsCountEventArgs requestFriendsCountEventArgs) {
                        onRequestFriendsCount(requestFriendsCountEventArgs);
                    }

                    public void onRequestFriendsCount(@NonNull RequestFriendsCountEventArgs eventArgs) {
                        // Replies with the request's task id and the number of favorite ids in the
                        // current FriendStore role info, so the requester can match the answer to
                        // its request.
                        QueryFriendsCountEventArgs args = new QueryFriendsCountEventArgs(eventArgs.getTaskId(), FriendStore.INSTANCE.getState().getRoleInfo().getFavoriteIds().size());
                        EventCenter.getDefault().post(args);
                    }
                });
    }

    /**
     * 获取通知状态
     * @param key 通知项
     */
    public boolean isNoticeEnabled(String key) {
        // Returns false both when the message core is absent and when the setting is off, so
        // callers cannot tell the two cases apart.
        IMineMessageCore imFriendCore = ICoreManagerBase.getCore(IMineMessageCore.class);
        if (imFriendCore != null) {
            return imFriendCore.getUserMsgSetting(key);
        }
        return false;
    }

    /**
     * 设置通知状态
     */
    public void setNoticeEnabled(int type, String key, Boolean value) {
        IMineMessageCore imFriendCore = ICoreManagerBase.getCore(IMineMessageCore.class);
        if (imFriendCore != null) {
            imFriendCore.setUserMsgSetting(type, key, value);
        }
    }

    /**
     * 保存通知状态
     */
    public void saveNoticeSetting(String key, Boolean flag) {
        IMineMessageCore imFriendCore = ICoreManagerBase.getCore(IMineMessageCore.class);
        if (imFriendCore != null) {
            imFriendCore.saveUserMsgSetting(key, flag);
        }
    }

    /**
     * 保存通知开关
     */
    @Override
    public void updateMsgNoticeSetting(final Context context, final String key, final String switchCode) {
        // The disk write is handed to TaskExecutor instead of being done on the calling thread.
        final Runnable noticeRequest = new Runnable() {
            public void run() {
                // Opens the same notice_settings cache directory that getMsgNoticeSetting reads,
                // so both places must keep this path and this size argument in step.
                DiskCache diskCache = DiskCache.open(HttpCacheUtil.getCacheDir(context.getApplicationContext(), "garvato" + File.separator + "notice_settings"), 1000L);
                if (diskCache != null) {
                    diskCache.put(key, switchCode);
                    // The debug message is built only when the log level is not above debug.
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(TAG, "[updateMsgNoticeSetting] " + key + " is enable " + switchCode);
                    }
                } else {
                    Logger.error(TAG, " diskCache is null,  updateMsgNoticeSetting failed");
                }
            }

        };
        TaskExecutor.execute(noticeRequest);
    }

    /**
     * 获取通知开关
     */
    public String getMsgNoticeSetting(Context context, String key) {
        // Reads on the caller's thread, unlike the write path above.
        DiskCache diskCache = DiskCache.open(HttpCacheUtil.getCacheDir(context.getApplicationContext(), "garvato" + File.separator + "notice_settings"), 1000L);
        String openStatus = null;
        if (diskCache == null) {
            Logger.error(TAG, " diskCache is null,  getMsgNoticeSetting failed");
            return openStatus;
        }

        try {
            openStatus = diskCache.get(key);
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "[getMsgNoticeSetting] " + key + " is enable " + openStatus);
            }
        } catch (IOException e) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "notice error = " + e);
            }
        }
        // Null when the cache cannot be opened, the key is absent or the read threw IOException.
        return openStatus;
     }


    /**
     * Builds the fragment through the newInstance factory of GroupChatPaoSaoFragment with the
     * given arguments.
     */
    public BaseLinkFragment createGroupChatFragment(Bundle args) {
        return GroupChatPaoSaoFragment.newInstance(args);
    }


    /**
     * Takes the uid from the static accessor on ImLoginCore, not from LoginUtil as the location
     * handler does.
     */
    public long getCurrentUserId() {
        return ImLoginCore.getCurrentUid();
    }

    @Override
    public boolean isImLogined() {
        // Returns false when the login service is not registered.
        ImLoginService loginService = ICoreManagerBase.getCore(ImLoginService.class);
        return loginService != null && loginService.isImLoggedIn();
    }

    /**
     * 检查链接安全等级，结果放入getUrlSafetyMap
     */
    @Override
    public void checkUrl(String url) {
        // When the message core is absent nothing is stored, so a later lookup in getUrlSafetyMap
        // finds no entry for this url.
        IMineMessageCore mineMessageCore = ICoreManagerBase.getCore(IMineMessageCore.class);
        if (mineMessageCore != null) {
            urlSafetyMap.put(url, mineMessageCore.getUrlSafetyLevel(url));
        }
    }

    @Override
    public Map<String, Integer> getUrlSafetyMap() {
        return urlSafetyMap;
    }

    /**
     * 根据群号获取群id
     */
    @Override
    public Map<String, Long> getGroupIdsByAliasId(long aliasId) {
        // Null covers both a missing group core and an alias with no available group; otherwise
        // the result is a two-key map like the one from getGroupInfoMap.
        IImGroupCore imGroupCore = ICoreManagerBase.getCore(IImGroupCore.class);
        ImGroupInfo groupInfo = imGroupCore == null ? null : imGroupCore.getAvailableGroupInfo(aliasId);
        if (groupInfo == null) {
            return null;
        }
        Map<String, Long> groupMap = new HashMap<String, Long>();
        groupMap.put("groupId", groupInfo.groupId);
        groupMap.put("folderId", groupInfo.folderId);
        return groupMap;
    }

    @Override
    public boolean isInGroup(long groupId, long folderId) {
        // True only when the group core exists and reports a group matching both ids.
        IImGroupCore imGroupCore = ICoreManagerBase.getCore(IImGroupCore.class);
        return imGroupCore != null && imGroupCore.isGroupExist(groupId, folderId);
    }

    /**
     * 上报位置信息
     */
    public void updateLocationInfo(long lat, long lon, long cityId, long locCounty) {
        // Passes the coordinates and ids to ISayHelloCore unchanged; nothing is sent when that
        // core is missing.
        ISayHelloCore sayHelloCore = ICoreManagerBase.getCore(ISayHelloCore.class);
        if (sayHelloCore != null) {
            sayHelloCore.updateLocationInfo(lat, lon, cityId, locCounty);
        }
    }
}
