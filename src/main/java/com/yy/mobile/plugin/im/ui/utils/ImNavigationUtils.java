/*
 * Static helpers that open IM screens and related app destinations from any caller. Most build an
 * explicit Intent for an IM activity, store arguments as extras under string keys the target reads
 * back, and pass it to NavigationUtilApi from CoreApiManager through slideStartActivity or
 * slideStartActivityForResult. The rest forward their arguments to a bridge method, to the live
 * plugin core's navigator, or to Small.startAction. The class holds no fields, so no state is
 * shared and the methods can be called in any order.
 */
package com.yy.mobile.plugin.im.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.yy.android.small.Small;
import com.yy.mobile.http.httpsparser.HttpsParser;
import com.yy.mobile.plugin.im.core.FriendItem;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.core.SysMessageInfo;
import com.yy.mobile.plugin.im.ui.GroupDetailInfoActivity;
import com.yy.mobile.plugin.im.ui.MyChatActivity;
import com.yy.mobile.plugin.im.ui.MyChatSettingActivity;
import com.yy.mobile.plugin.im.ui.MySayHelloActivity;
import com.yy.mobile.plugin.im.ui.SystemMessageActivity;
import com.yy.mobile.plugin.im.ui.ChatSettingPresenter;
import com.yy.mobile.plugin.im.ui.addfriend.AddFriendGroupActivity;
import com.yy.mobile.plugin.im.ui.addfriend.FriendValidateActivity;
import com.yy.mobile.plugin.im.ui.chat.GroupChatActivity;
import com.yy.mobile.plugin.im.ui.chat.GroupChatPaoSaoActivity;
import com.yy.mobile.plugin.im.ui.chat.PersonalChatActivity;
import com.yy.mobile.plugin.im.ui.chat.PhotoViewPagerDisplayActivity;
import com.yy.mobile.plugin.im.ui.chat.WebViewOridinalActivity;
import com.yy.mobile.plugin.im.ui.chatpaosao.RedPacketResultDetailsActivity;
import com.yy.mobile.plugin.im.ui.setting.AddFriendQuestionActivity;
import com.yy.mobile.plugin.im.ui.setting.AddFriendSettingActivity;
import com.yy.mobile.plugin.im.ui.setting.BlackListSettingActivity;
import com.yy.mobile.plugin.im.ui.setting.DeatailAnswerQuestionActivity;
import com.yy.mobile.richtext.media.MediaFilter;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.ILivePluginCore;

import java.util.ArrayList;
import java.util.List;

public class ImNavigationUtils {
    /**
     * Opens the group detail screen with the IDs and flags as top-level extras. Only two statuses
     * are encoded: PASSED becomes 1 and UNPASS becomes 2 under "group_info_status". For any other
     * status, including null, the extra is left out, so the receiver sees the key as absent.
     */
    public static void toGroupDetailInfo(Context activity, long groupId, long folderId, long aliasId, long inviterUid, int checkSum, int type, SysMessageInfo.SysMsgStatus status, int option) {
        Intent intent = new Intent(activity, GroupDetailInfoActivity.class);
        intent.putExtra("group_info_group_id", groupId);
        intent.putExtra("group_info_folder_id", folderId);
        intent.putExtra("group_info_alias_id", aliasId);
        intent.putExtra("group_info_inviter_uid", inviterUid);
        intent.putExtra("group_info_check_sum", checkSum);
        intent.putExtra("group_info_type", type);
        intent.putExtra("group_info_option_surface", option);
        if (status == SysMessageInfo.SysMsgStatus.PASSED) {
            intent.putExtra("group_info_status", 1);
        } else if (status == SysMessageInfo.SysMsgStatus.UNPASS) {
            intent.putExtra("group_info_status", 2);
        }
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP makes Android reuse an existing MyChatActivity in the task and
     * finish the activities above it. That instance receives the tab id as a new intent rather
     * than being created again.
     */
    public static void toMyChatWithTab(Activity activity, String tabId) {
        Intent intent = new Intent(activity, MyChatActivity.class);
        intent.putExtra("my_chat_tab_id", tabId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, intent);
    }

    /**
     * The result returns to the caller's onActivityResult under request code 5001.
     */
    public static void toMyChatForShare(Activity activity, boolean isShare, long sid, long ssid) {
        Intent intent = new Intent(activity, MyChatActivity.class);
        intent.putExtra("my_chat_is_share", isShare);
        // The channel IDs are sent only as a pair and only when both are non-negative. For
        // example, sid 10 with ssid -1 sends neither, so the receiver must treat absent keys as
        // "no channel".
        if (sid >= 0 && ssid >= 0) {
            intent.putExtra("my_chat_sid", sid);
            intent.putExtra("my_chat_ssid", ssid);
        }
        // The guard skips building the log call unless debug logging is enabled.
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.info("ImNavigationUtils", "navigation toMyChatActivity");
        }
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivityForResult(activity, intent, 5001);
    }

    public static void toMyChat(Context activity) {
        Intent intent = new Intent(activity, MyChatActivity.class);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, intent);
    }

    /**
     * Sets only CLEAR_TOP, unlike toMyChatWithTab. Activities above an existing MyChatActivity are
     * finished, but SINGLE_TOP is not requested.
     */
    public static void toMyChatWithNavId(Context activity, int navId) {
        Intent intent = new Intent(activity, MyChatActivity.class);
        intent.putExtra("key_navid", navId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, intent);
    }

    public static void toSystemMessage(Context activity) {
        Intent intent = new Intent(activity, SystemMessageActivity.class);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, intent);
    }

    /**
     * The personal chat is opened for a result, with request code 3001.
     */
    public static void toPersonalChat(Activity activity, long targetUid) {
        Intent intent = new Intent(activity, PersonalChatActivity.class);
        intent.putExtra("target_uid", targetUid);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivityForResult(activity, intent, 3001);
    }

    /**
     * Delegates with no extra bundle, so the chosen chat screen gets only the IDs and the from
     * value as its option surface.
     */
    public static void toGroupChat(Activity activity, long groupId, long folderId, int from) {
        toGroupChatRouted(activity, groupId, folderId, from, null);
    }

    /**
     * Picks between two chat screens using the group info cached in IImGroupCore. A group the core
     * does not know (null info) falls through to the ordinary GroupChatActivity.
     */
    public static void toGroupChatRouted(Activity activity, long groupId, long folderId, int type, Bundle bundle) {
        ImGroupInfo groupInfo = CoreFactory.getCore(IImGroupCore.class).getGroupInfo(groupId, folderId);
        // groups with logoIndex 998 open in the PaoSao chat
        if (groupInfo != null && groupInfo.logoIndex == ImGroupInfo.LOGO_INDEX_PAOSAO) {
            toGroupChatPaoSao(activity, groupId, folderId, type, bundle);
            return;
        }
        // The ordinary chat reads the IDs as top-level extras and finds any caller bundle nested
        // under "EXTRA_DATA". The PaoSao path instead puts the IDs inside that bundle, so the two
        // receivers read them from different places.
        Intent intent = new Intent(activity, GroupChatActivity.class);
        intent.putExtra("group_info_group_id", groupId);
        intent.putExtra("group_info_folder_id", folderId);
        intent.putExtra("group_info_option_surface", type);
        if (null != bundle) {
            intent.putExtra("EXTRA_DATA", bundle);
        }
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, intent);
    }

    /**
     * Every value travels inside one bundle under "EXTRA_DATA", and a new bundle is made when none
     * is given. A caller's bundle is written into directly, so that same object gains these three
     * keys, and any entries it already had under those names are replaced.
     */
    public static void toGroupChatPaoSao(Activity activity, long groupId, long folderId, int type, Bundle bundle) {
        Intent intent = new Intent(activity, GroupChatPaoSaoActivity.class);
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putLong("group_info_group_id", groupId);
        bundle.putLong("group_info_folder_id", folderId);
        bundle.putInt("group_info_option_surface", type);
        intent.putExtra("EXTRA_DATA", bundle);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, intent);
    }

    public static void toAddFriendGroup(Activity activity, int addType, String uid) {
        Intent intent = new Intent(activity, AddFriendGroupActivity.class);
        intent.putExtra("ADD_TYPE", addType);
        intent.putExtra("YY", uid);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, intent);
    }

    /**
     * putExtras runs after the two type extras, so a key of the same name in params replaces them.
     * The screen is opened for a result with request code 4001.
     */
    public static void toFriendValidate(Activity activity, int addType, int validationType, Bundle params) {
        Intent intent = new Intent(activity, FriendValidateActivity.class);
        intent.putExtra("add_type", addType);
        intent.putExtra("validation_type", validationType);
        intent.putExtras(params);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivityForResult(activity, intent, 4001);
    }

    /**
     * Only element 0 is used. The list must be non-empty, and that element must really be an
     * ImGroupInfo, or the get or the cast throws before anything starts.
     */
    public static void toGroupDetailFromList(Activity activity, ArrayList<FriendItem> friendInfo) {
        Intent intent = new Intent(activity, GroupDetailInfoActivity.class);
        List<ImGroupInfo> groupInfoList = new ArrayList();
        groupInfoList.add((ImGroupInfo) friendInfo.get(0));
        // The declared type is List, which is not Serializable. The cast to ArrayList selects the
        // Serializable overload of putExtra, so the receiver reads a one-item list under
        // "group_info_list".
        intent.putExtra("group_info_list", (ArrayList) groupInfoList);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, intent);
    }

    public static void toMySayHello(Context activity) {
        Intent intent = new Intent(activity, MySayHelloActivity.class);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, intent);
    }

    /**
     * The request code is ChatSettingPresenter.BLACKLIST_RESULT_CODE, so the caller must match its
     * result against that same constant.
     */
    public static void toMyChatSetting(Context context, long uid) {
        Intent intent = new Intent(context, MyChatSettingActivity.class);
        intent.putExtra("extra_uid", uid);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivityForResult(context, intent, ChatSettingPresenter.BLACKLIST_RESULT_CODE);
    }

    /**
     * Forwards to the bridge with a fixed third argument of 0.
     */
    public static void toProfile(Context context, long uid) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toProfile(context, uid, 0);
    }

    /**
     * Unlike most helpers here, this one checks the bridge API for null and does nothing when it
     * is missing.
     */
    public static void toUserReport(long uid, long targetId, String thumbPath, Context context) {
        NavigationUtilApi listenReportEntranceApi = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
        if (listenReportEntranceApi != null) {
            listenReportEntranceApi.toUserReportActivity(uid, targetId, thumbPath, context);
        }
    }

    /**
     * Every argument is stored under its own key for the photo viewer. The media info goes under
     * "extra_from_info", and the page size goes under "image_page_size".
     */
    public static void toPhotoViewPager(Context context, long id, int fid, String imagePath, int fromId, int pageSize, MediaFilter.MediaInfo mediaInfo) {
        Intent intent = new Intent(context, PhotoViewPagerDisplayActivity.class);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_fid", fid);
        intent.putExtra("from_id", fromId);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("image_page_size", pageSize);
        intent.putExtra("extra_from_info", mediaInfo);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(context, intent);
    }

    public static void toAddFriendSetting(Context context) {
        Intent intent = new Intent(context, AddFriendSettingActivity.class);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(context, intent);
    }

    public static void toAddFriendQuestion(Context context, int mask) {
        Intent intent = new Intent(context, AddFriendQuestionActivity.class);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(context, intent);
    }

    /**
     * The question text is passed under "SETQUESTIONTITLE".
     */
    public static void toAnswerQuestionDetail(Context context, String question, int mask) {
        Intent intent = new Intent(context, DeatailAnswerQuestionActivity.class);
        intent.putExtra("SETQUESTIONTITLE", question);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(context, intent);
    }

    /**
     * Each toWebView variant forwards to a toJSSupportedWebView overload on the bridge. The
     * argument types decide which overload runs: an int type, for example, selects a different
     * overload than a String title.
     */
    public static void toWebView(Activity context, String url) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, url);
    }

    public static void toWebViewWithTitle(Activity context, String url, String title) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, url, title);
    }

    public static void toWebViewWithOptions(Activity context, String url, boolean showTitle, boolean withToken) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, url, showTitle, withToken);
    }

    public static void toWebViewWithTitleOptions(Activity context, String url, String title, boolean showTitle, boolean withToken) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, url, title, showTitle, withToken);
    }

    public static void toWebViewWithAllOptions(Activity context, String url, String title, boolean showTitle, boolean withToken, boolean voice) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, url, title, showTitle, withToken, voice);
    }

    public static void toWebViewWithType(Activity context, String url, int type, boolean showTitle, boolean withToken) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, url, type, showTitle, withToken);
    }

    public static void toWebViewWithTypeAndExtra(Activity context, String url, int type, boolean showTitle, boolean withToken, String extra) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, url, type, showTitle, withToken, extra);
    }

    /**
     * A null activity is logged and ignored rather than crashing.
     */
    public static void toOrdinalWebView(Activity activity, String url) {
        if (activity == null) {
            Logger.error("toGenaralWebView", "context is null");
            return;
        }
        Intent intent = new Intent(activity, WebViewOridinalActivity.class);
        // The URL is passed through HttpsParser.parseUrl before it is stored, so the web view
        // receives the parsed form under "ordinal_url".
        intent.putExtra("ordinal_url", HttpsParser.parseUrl(url));
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, intent);
    }

    /**
     * Sends an implicit action intent through Small.startAction instead of naming a class. The
     * context must be an Activity, or the cast throws ClassCastException.
     */
    public static void startLiveRoomAfterTicket(Context context, String sid, String fromSid, String fromMCLType, Handler handler) {
        Intent intent = new Intent("START_ACTION_LIVE_ROOM");
        intent.putExtra("KEY", "toChannelAfterTicket");
        // Note the key mapping: the sid argument is stored under "cid", and fromSid is stored
        // under "sid".
        intent.putExtra("cid", sid);
        intent.putExtra("sid", fromSid);
        intent.putExtra("fromKey", fromMCLType);
        Small.startAction(intent, (Activity) context);
    }

    public static void toChannel(Context activity, long topSid, long subSid, String from) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toChannel(activity, topSid, subSid, from);
    }

    public static void toGameVoiceChannel(Context activity, long topSid, long subSid, String isSupervisor, String noAuth, String owner) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toGameVoiceChannel(activity, topSid, subSid, isSupervisor, noAuth, owner);
    }

    /**
     * Does nothing when the live plugin core cannot be obtained. Otherwise it asks that core's
     * navigator to open the room for mainEntryUid, passing null as the third argument.
     */
    public static void toLivePluginRoom(Context activity, long mainEntryUid, String planId, int roomType) {
        if (ICoreManagerBase.getCore(ILivePluginCore.class) != null) {
            ICoreManagerBase.getCore(ILivePluginCore.class).getNavigator().toLiveRoom(activity, mainEntryUid, null);
        }
    }

    /**
     * Only an Activity can start the bind-phone flow, so other contexts, such as an application
     * context, make this a silent no-op.
     */
    public static void toBindPhoneNumber(Context context) {
        if (context instanceof Activity) {
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toBindPhoneNumberNewActivity((Activity) context);
        }
    }

    /**
     * Uses the defaults false and 0 for the horizontal flag and the from type.
     */
    public static void toNewPersonPage(Context activity, long uid) {
        toNewPersonPageWithOptions(activity, uid, false, 0);
    }

    public static void toNewPersonPageWithOptions(Context context, long uid, boolean horizontalValueSet, int fromType) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toNewPersonPageActivity(context, uid, horizontalValueSet, fromType);
    }

    public static void toNearbyTab(Activity activity) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toNearbyTab(activity);
    }

    public static void toBlackListSetting(Context context) {
        Intent intent = new Intent(context, BlackListSettingActivity.class);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(context, intent);
    }

    public static void toMyChatMessage(Activity activity, String tab) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toMyChatMessage(activity, tab);
    }

    /**
     * The red packet id and the grabbed value are passed under "key_extra_rp_id" and
     * "key_extra_grab_value" for the details screen.
     */
    public static void toRedPacketResultDetails(Activity act, String rpId, long grabValue) {
        Intent intent = new Intent(act, RedPacketResultDetailsActivity.class);
        intent.putExtra("key_extra_rp_id", rpId);
        intent.putExtra("key_extra_grab_value", grabValue);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(act, intent);
    }
}
