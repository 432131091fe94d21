/*
 * Coordinates an IM chat screen between a ChatView and the IM core services. The constructor
 * stores the view, records the login user id, reports an entry statistic and registers the
 * presenter as a core client, so the @CoreEvent methods receive login, friend and message
 * callbacks and forward them to the view. updateLiveStatus stores the channel target that
 * reportLiveEnter later navigates to, and loadMyUserInfo pairs with onRequestImDetailUserInfo to
 * fill in the current user's profile. release undoes the registration and must be called when the
 * screen goes away. Many hooks return without doing anything here.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.widget.Toast;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.IImLoginClient;
import com.yy.mobile.plugin.im.core.IMineMessageClient;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.core.ImMsgInfo;
import com.yy.mobile.plugin.im.core.ImLoginCore;
import com.yy.mobile.plugin.im.core.convert.FriendInfoConverter;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.richtext.ChannelLinkParser;
import com.yy.mobile.richtext.media.MediaFilter;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.LastLoginAccountInfo;
import com.garvato.core.foundation.DirectSeedingRoomStatusInfo;
import com.garvato.core.foundation.IDirectSeedingRoomStatusCore;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM聊天业务逻辑控制层
 */
public class ImChatPresenter<T extends ImMsgInfo> {

    public static final int MAX_RETRY_COUNT = 5;
    public static final int TIMEOUT_MILLIS = 300;
    public static final int PAGE_SIZE = 20;
    public static final int MAX_FEATURE_COUNT = 10;
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_DONE = 2;
    public static final String KEY_MY_USER_INFO = "MY_USER_INFO_KEY";
    public static final String KEY_MY_STATE_INTERNET = "MY_STATE_INTERNET_KEY";
    public boolean enabled = false;
    protected boolean scroll;
    protected long loginUserId;
    /* 当前用户信息 */
    protected ImFriendInfo myUserInfo;
    /**
     * Starts at -1, outside the STATE_ values 0 to 2, so it matches none of them until something
     * assigns it.
     */
    protected int lastState = -1;
    /* IM消息记录 */
    protected Map<String, T> messages = new HashMap<String, T>();
    protected boolean isLoginMode = false;
    protected boolean living = false;
    protected LongSparseArray<Boolean> flagsById = new LongSparseArray<Boolean>();
    /**
     * Double-brace initialisation builds an anonymous ArrayList subclass that starts with EMOTICON
     * as its only feature.
     */
    protected List<RichTextManager.Feature> features = new ArrayList<RichTextManager.Feature>() {
        {
            add(RichTextManager.Feature.EMOTICON);
        }
    };

    /* view */
    private ChatView view;

    /**
     * topCid, subCid and liveType are written only when updateLiveStatus shows the indicator.
     * Hiding it leaves them unchanged, so reportLiveEnter uses the last channel that was shown.
     */
    private long topCid = 0;
    private long subCid;
    private long liveType = 0;

    /**
     * init runs before registration, so loginUserId and scroll are set before any core event can
     * reach this instance. Each construction needs a matching release to unregister.
     */
    public ImChatPresenter(ChatView chatView) {
        this.view = chatView;
        init();
        ICoreManagerBase.registerCoreClient(this);
    }

    private void init() {
        loginUserId = LoginUtil.getLoginUserId();
        // Reported once per presenter instance, at construction.
        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUserId(), "InChatUI");
        scroll = false;
    }

    /**
     * Checks run in order: IM login first, then high-sensitivity words. Each failure logs, reports
     * its own statistic and shows a toast. A user who is not logged in is never checked for words,
     * and true comes back only when both checks pass.
     */
    public boolean canSendMessage(String pText) {
        if (!ImLoginCore.getInstance().isImLoggedIn()) {
            CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUserId(), "IMSendMessage", "UnLogin");
            Logger.warn(this, "sendmsg but im not login");
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.im_str_send_im_message_failed), Toast.LENGTH_SHORT).show();

            return false;
        }

        if (ICoreManagerBase.getCore(ISensitiveWordsCore.class).containHighSensitiveWord(pText)) {
            Logger.info("containHighSensitiveWord", pText);
            CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUserId(), "52601", "0005");
            view.toast(R.string.im_str_forbid_send_with_sensitive_word);
            return false;
        }

        return true;
    }

    public void onTextChanged(String pText) {
        return;
    }

    public boolean canSendVoice() {
        return false;
    }

    public void onMessageSent(T message, String sendMessage) {
        return;
    }

    public void onMediaSelected(String pPath, MediaFilter.MediaInfo pMedia) {
        return;
    }

    /**
     * Returns null here, so callers must handle a missing message.
     */
    public T buildMessage(MediaFilter.MediaInfo pMedia) {
        return null;
    }

    public void onStart() {
        return;
    }

    public void onVisibilityChanged(boolean pIsVisible) {
        return;
    }

    public void onMessageClick(T pMessage, int pPosition) {
        return;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    public boolean isLiving() {
        return living;
    }

    /**
     * Navigates with the ids from the last updateLiveStatus that showed the indicator, then
     * reports liveType as "key1". For example, mType 1 is reported as "1".
     */
    public void reportLiveEnter() {
        ImNavigationUtils.toChannel(view.getContext(), topCid, subCid, "12010");
        Property property = new Property();
        property.putString("key1", String.valueOf(liveType));
        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUserId(), "52401", "0003", property);

    }

    /**
     * Disables image, air ticket, group ticket and voice on the shared RichTextManager singleton.
     * The change therefore reaches every user of that instance, not only this chat.
     */
    public void disableRichTextFeatures() {
        RichTextManager.getInstance().disable(RichTextManager.Feature.IMAGE);
        RichTextManager.getInstance().disable(RichTextManager.Feature.CHANNELAIRTICKET);
        RichTextManager.getInstance().disable(RichTextManager.Feature.GROUPTICKET);
        RichTextManager.getInstance().disable(RichTextManager.Feature.VOICE);
    }

    /**
     * In login mode this reconnects IM only when the last login account has a non-zero userId.
     * Otherwise it does nothing.
     */
    public void openNetworkSettings() {
        if (isLoginMode) {
            LastLoginAccountInfo info = ICoreManagerBase.getAuthCore().getLastLoginAccountInfo();
            if (info != null && info.userId != 0L) {
                ImLoginCore.getInstance().connect();
            }
        } else {
            // Tries the wireless settings component first and falls back to the general settings
            // screen when no activity resolves it. The try/catch still guards startActivity if the
            // fallback cannot launch either.
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
            i.setAction("android.intent.action.VIEW");
            if (view.getContext().getPackageManager().resolveActivity(i, 0) == null) {
                Logger.info(this, "resolveActivity null --" + i);
                i = new Intent(Settings.ACTION_SETTINGS);
            }
            try {
                view.getContext().startActivity(i);
            } catch (ActivityNotFoundException e) {
                Logger.logException(this, e);
            }
        }
    }

    public void onGroupTicketClick(ChannelLinkParser.GroupTicketEvent event) {
        ImGroupInfo info = CoreFactory.getCore(IImGroupCore.class).getAvailableGroupInfo(event.ticketId);
        // An unknown ticket or a group that no longer exists opens the group detail page by ticket
        // id, with every other argument set to zero or null.
        if (info == null || !CoreFactory.getCore(IImGroupCore.class).isGroupExist(info.groupId, info.folderId)) {
            ImNavigationUtils.toGroupDetailInfo(view.getContext(), 0, 0, event.ticketId, 0, 0, 0, null, 0);
        } else {
            // Finishes the current group chat before opening the target, so a second group chat
            // screen does not stack on top. The cast on the next line requires the view's context
            // to be an Activity.
            if (view.getContext() instanceof GroupChatActivity)
                view.finish();
            ImNavigationUtils.toGroupChat((Activity) view.getContext(), info.groupId, info.folderId, 0);
        }
    }

    public void updateLiveStatus(boolean signVisible, DirectSeedingRoomStatusInfo valueId) {
        Logger.info(this, "dev -- initSignVisible flag " + signVisible + " valueid " + valueId);
        // The indicator is shown only when status info is present, signVisible is true and mType
        // is non-zero. For example, mType 2 with mTopCid 123 shows "正在频道【123】里玩耍，你也一起来吧!". Any
        // non-zero type other than 1 or 2 gets the generic live text.
        if (valueId != null && signVisible && valueId.mType != 0) {
            String channelText;
            switch (valueId.mType) {
                case 1:
                    channelText = "正在看：" + valueId.mTitle + "，点击进入";
                    break;
                case 2:
                    channelText = "正在频道【" + valueId.mTopCid + "】里玩耍，你也一起来吧!";
                    break;
                default:
                    channelText = "正在开播，点击进入";
                    break;
            }
            subCid = valueId.mSubCid;
            topCid = valueId.mTopCid;
            liveType = valueId.mType;
            living = true;
            view.setChannelIndicator(true, channelText);
        } else {
            living = false;
            view.setChannelIndicator(false, "");
        }
    }

    public void loadMyUserInfo() {
        // A missing profile or one without a head photo is replaced by a placeholder that carries
        // only the user id, and full details are requested. The view is then updated later by
        // onRequestImDetailUserInfo instead of here.
        myUserInfo = FriendInfoConverter.convert(CoreFactory.getCore(IImFriendCore.class).getFriendInfo(LoginUtil.getLoginUserId()));
        if (!Logger.isLogLevelAboveDebug())
            Logger.debug("devuser", "myUserInfo = " + myUserInfo);
        if (myUserInfo == null || TextUtils.isEmpty(myUserInfo.headPhotoUrl)) {
            myUserInfo = new ImFriendInfo();
            myUserInfo.id = LoginUtil.getLoginUserId();

            CoreFactory.getCore(IImFriendCore.class).requestDetailUserInfo(LoginUtil.getLoginUserId());
        } else {
            view.updateFriendInfo(myUserInfo);
        }
    }

    public Map<String, T> getMessages() {
        return messages;
    }

    public void setMessages(Map<String, T> messageHashMap) {
        messages = messageHashMap;
    }

    /**
     * Stops the live-status subscription, then unregisters both the chat adapter and this
     * presenter so no core events arrive afterwards, then empties the message map.
     */
    public void release() {
        CoreFactory.getCore(IDirectSeedingRoomStatusCore.class).stopSubscribe();
        ICoreManagerBase.unregisterCoreClient(view.getChatAdapter());
        ICoreManagerBase.unregisterCoreClient(this);
        messages.clear();
    }

    //-----------ImLoginCore 事件----begin------//

    @CoreEvent(value = IImLoginClient.class)
    public void onImStateChange(IImLoginClient.ImState state) {
        Logger.info(this, "onImStateChange = " + state);
        // Every login callback passes living along, so the view can update its status while
        // keeping the live indicator in mind.
        view.onImStateChanged(living, state);
    }

    @CoreEvent(value = IImLoginClient.class)
    public void onImLoginSucceed(long uid) {
        Logger.info(this, "onImLoginSucceed = " + uid);
        // Success, failure, logout and kick-off all collapse to a single connected or disconnected
        // flag for the view.
        view.updateNetworkStatus(living, true);
    }

    @CoreEvent(value = IImLoginClient.class)
    public void onImLoginFail(CoreError error) {
        Logger.info(this, "onImLoginFail = " + error);
        view.updateNetworkStatus(living, false);
    }

    @CoreEvent(value = IImLoginClient.class)
    public void onImLogout() {
        Logger.info(this, "onImLogout");
        view.updateNetworkStatus(living, false);
    }

    @CoreEvent(value = IImLoginClient.class)
    public void onImKickOff() {
        Logger.info(this, "onImKickOff");

        view.updateNetworkStatus(living, false);
    }
    //-----------ImLoginCore 事件----end------//

    @CoreEvent(value = IImFriendClient.class)
    public void onRequestImDetailUserInfo(ImFriendInfo imFriendInfo, CoreError exception) {

        // Only responses for the logged-in user are used, and detail responses for other users are
        // ignored.
        if (LoginUtil.getLoginUserId() == imFriendInfo.id) {
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug("devuser", "userId = " + imFriendInfo.id + "; ImFriendInfo = " + imFriendInfo);
            // An empty main photo URL falls back to the 100x100 URL, so the view gets an avatar
            // whenever either one is set.
            if (TextUtils.isEmpty(imFriendInfo.headPhotoUrl))
                imFriendInfo.headPhotoUrl = imFriendInfo.headPhotoUrl_100_100;
            myUserInfo = imFriendInfo;
            view.updateFriendInfo(myUserInfo);
        }
    }

    @CoreEvent(value = IImFriendClient.class)
    public void onDeleteFriendNotify(long friendId, CoreError exception) {
        if (!Logger.isLogLevelAboveDebug())
            Logger.debug(this, "ImFriendCoreImpl onDeleteFriendNotify");
        // Closes the screen only when the delete succeeded, carries a non-zero id and that id
        // equals myUserInfo.id. While myUserInfo is null nothing happens.
        if (exception == null &&
                friendId != 0L &&
                myUserInfo != null &&
                myUserInfo.id == friendId) {
            view.finish();
        }
    }

    @CoreEvent(value = IMineMessageClient.class)
    public void onQuerySecureWap(int resultCode) {
        if (!Logger.isLogLevelAboveVerbose())
            Logger.verbose("dev--", "onQuerySecureWap resultCode " + resultCode + " getScroll() " + scroll);
        // The adapter is refreshed only while scroll is false, so a refresh never lands in the
        // middle of a scroll the view has flagged through setScroll.
        if (!scroll) {
            view.refreshAdapter();
        }
    }

}
