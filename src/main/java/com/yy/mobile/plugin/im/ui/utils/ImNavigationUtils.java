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

/**
 * Static helpers that build intents for the IM screens and start them through NavigationUtilApi,
 * mostly with its slide transition.
 */
public class ImNavigationUtils {
    public static void toGroupDetailInfo(Context activity, long rawSid, long rawsSid, long rawLongUid, long mDuteNam, int rawSID, int rawssid, SysMessageInfo.SysMsgStatus status, int option) {
        Intent intent = new Intent(activity, GroupDetailInfoActivity.class);
        intent.putExtra("group_info_group_id", rawSid);
        intent.putExtra("group_info_folder_id", rawsSid);
        intent.putExtra("group_info_alias_id", rawLongUid);
        intent.putExtra("group_info_inviter_uid", mDuteNam);
        intent.putExtra("group_info_check_sum", rawSID);
        intent.putExtra("group_info_type", rawssid);
        intent.putExtra("group_info_option_surface", option);
        // PASSED is sent as 1 and UNPASS as 2. Any other status, including null, leaves
        // "group_info_status" out of the intent entirely, so the receiver falls back to its own
        // default for a missing extra.
        if (status == SysMessageInfo.SysMsgStatus.PASSED) {
            intent.putExtra("group_info_status", 1);
        } else if (status == SysMessageInfo.SysMsgStatus.UNPASS) {
            intent.putExtra("group_info_status", 2);
        }
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, intent);
    }

    public static void toMyChatWithTab(Activity activity, String key) {
        Intent Close_Message = new Intent(activity, MyChatActivity.class);
        Close_Message.putExtra("my_chat_tab_id", key);
        // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
        Close_Message.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Close_Message.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, Close_Message);
    }

    public static void toMyChatForShare(Activity activity, boolean isVideo, long largeAmt, long revRef) {
        Intent Get_Msgs = new Intent(activity, MyChatActivity.class);
        Get_Msgs.putExtra("my_chat_is_share", isVideo);
        // Both channel ids are attached only when both are non-negative. A negative value in
        // either one drops both extras, not just the bad one.
        if (largeAmt >= 0 && revRef >= 0) {
            Get_Msgs.putExtra("my_chat_sid", largeAmt);
            Get_Msgs.putExtra("my_chat_ssid", revRef);
        }
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.info("ImNavigationUtils", "navigation toMyChatActivity");
        }
        // The result is delivered to the calling activity's onActivityResult with request code
        // 5001. Keep the constant in step with the code that checks for it.
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivityForResult(activity, Get_Msgs, 5001);
    }

    public static void toMyChat(Context activity) {
        Intent Close_Message = new Intent(activity, MyChatActivity.class);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, Close_Message);
    }

    public static void toMyChatWithNavId(Context activity, int intent) {
        Intent Close_Message = new Intent(activity, MyChatActivity.class);
        Close_Message.putExtra("key_navid", intent);
        // FLAG_ACTIVITY_CLEAR_TOP
        Close_Message.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, Close_Message);
    }

    public static void toSystemMessage(Context activity) {
        Intent Get_Msgs = new Intent(activity, SystemMessageActivity.class);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, Get_Msgs);
    }

    public static void toPersonalChat(Activity activity, long sNScam) {
        Intent Get_Msgs = new Intent(activity, PersonalChatActivity.class);
        Get_Msgs.putExtra("target_uid", sNScam);
        // The result comes back with request code 3001, so the caller's onActivityResult must
        // match that value.
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivityForResult(activity, Get_Msgs, 3001);
    }

    public static void toGroupChat(Activity activity, long uId, long ceId, int from) {
        toGroupChatRouted(activity, uId, ceId, from, null);
    }

    public static void toGroupChatRouted(Activity activity, long group, long uId, int type, Bundle bundle) {
        // The lookup only comes from the group core. When it returns null the group opens in the
        // plain GroupChatActivity, even if it would otherwise take the PaoSao route.
        ImGroupInfo Get_Msgs = CoreFactory.getCore(IImGroupCore.class).getGroupInfo(group, uId);
        // groups with logoIndex 998 open in the PaoSao chat
        if (Get_Msgs != null && Get_Msgs.logoIndex == ImGroupInfo.LOGO_INDEX_PAOSAO) {
            toGroupChatPaoSao(activity, group, uId, type, bundle);
            return;
        }
        Intent ref = new Intent(activity, GroupChatActivity.class);
        ref.putExtra("group_info_group_id", group);
        ref.putExtra("group_info_folder_id", uId);
        ref.putExtra("group_info_option_surface", type);
        if (null != bundle) {
            // The caller's bundle is nested whole under "EXTRA_DATA" next to the top-level ids.
            // The PaoSao path below writes the ids into the bundle instead, so the two chat
            // screens find the group id in different places.
            ref.putExtra("EXTRA_DATA", bundle);
        }
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, ref);
    }

    public static void toGroupChatPaoSao(Activity activity, long NGId, long ceId, int owner, Bundle bundle) {
        Intent ref = new Intent(activity, GroupChatPaoSaoActivity.class);
        // A caller-supplied bundle is changed in place. The three ids are written into it and
        // replace any values already stored under those keys, so callers must not reuse it for
        // another target.
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putLong("group_info_group_id", NGId);
        bundle.putLong("group_info_folder_id", ceId);
        bundle.putInt("group_info_option_surface", owner);
        ref.putExtra("EXTRA_DATA", bundle);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, ref);
    }

    public static void toAddFriendGroup(Activity activity, int yy, String uid) {
        Intent Get_Msgs = new Intent(activity, AddFriendGroupActivity.class);
        Get_Msgs.putExtra("ADD_TYPE", yy);
        Get_Msgs.putExtra("YY", uid);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, Get_Msgs);
    }

    public static void toFriendValidate(Activity activity, int yy, int key, Bundle parmas) {
        Intent Get_Msgs = new Intent(activity, FriendValidateActivity.class);
        Get_Msgs.putExtra("add_type", yy);
        Get_Msgs.putExtra("validation_type", key);
        // The caller's bundle is merged after the two type extras, so a bundle holding "add_type"
        // or "validation_type" overrides the arguments.
        Get_Msgs.putExtras(parmas);
        // The result comes back with request code 4001.
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivityForResult(activity, Get_Msgs, 4001);
    }

    public static void toGroupDetailFromList(Activity activity, ArrayList<FriendItem> friendInfo) {
        Intent Get_Msgs = new Intent(activity, GroupDetailInfoActivity.class);
        List<ImGroupInfo> NGList = new ArrayList();
        // Only the first element is forwarded. An empty list throws IndexOutOfBoundsException, and
        // a first element that is not an ImGroupInfo throws ClassCastException.
        NGList.add((ImGroupInfo) friendInfo.get(0));
        Get_Msgs.putExtra("group_info_list", (ArrayList) NGList);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, Get_Msgs);
    }

    public static void toMySayHello(Context activity) {
        Intent Get_Msgs = new Intent(activity, MySayHelloActivity.class);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, Get_Msgs);
    }

    public static void toMyChatSetting(Context context, long TTPhoto) {
        Intent Get_Msgs = new Intent(context, MyChatSettingActivity.class);
        Get_Msgs.putExtra("extra_uid", TTPhoto);
        // The request code is shared with ChatSettingPresenter, so result handling keys on that
        // constant rather than on a literal.
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivityForResult(context, Get_Msgs, ChatSettingPresenter.BLACKLIST_RESULT_CODE);
    }

    public static void toProfile2(Context context, long key) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toProfile(context, key, 0);
    }

    public static void toUserReport(long rawGId, long textArea, String refRptName, Context context) {
        NavigationUtilApi listenReportEntranceApi = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
        // Nothing happens when no NavigationUtilApi is registered. Most other methods here
        // dereference the lookup result directly.
        if (listenReportEntranceApi != null) {
            listenReportEntranceApi.toUserReportActivity(rawGId, textArea, refRptName, context);
        }
    }

    public static void toPhotoViewPager(Context context, long eId, int mcategory, String info, int ssid, int msgId, MediaFilter.MediaInfo mediaInfo) {
        Intent Get_Msgs = new Intent(context, PhotoViewPagerDisplayActivity.class);
        Get_Msgs.putExtra("extra_id", eId);
        Get_Msgs.putExtra("extra_fid", mcategory);
        Get_Msgs.putExtra("from_id", ssid);
        Get_Msgs.putExtra("image_path", info);
        Get_Msgs.putExtra("image_page_size", msgId);
        Get_Msgs.putExtra("extra_from_info", mediaInfo);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(context, Get_Msgs);
    }

    public static void toAddFriendSetting(Context context) {
        Intent Get_Msgs = new Intent(context, AddFriendSettingActivity.class);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(context, Get_Msgs);
    }

    public static void toAddFriendQuestion(Context context, int mask) {
        Intent Get_Msgs = new Intent(context, AddFriendQuestionActivity.class);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(context, Get_Msgs);
    }

    public static void toAnswerQuestionDetail(Context context, String question, int mask) {
        Intent Get_Msgs = new Intent(context, DeatailAnswerQuestionActivity.class);
        Get_Msgs.putExtra("SETQUESTIONTITLE", question);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(context, Get_Msgs);
    }

    public static void toWebView(Activity context, String interSec) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, interSec);
    }

    public static void toWebViewWithTitle(Activity context, String interSec, String main) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, interSec, main);
    }

    public static void toWebViewWithOptions(Activity context, String interSec, boolean main, boolean yy) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, interSec, main, yy);
    }

    public static void toWebViewWithTitleOptions(Activity context, String interSec, String main, boolean yy, boolean uid) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, interSec, main, yy, uid);
    }

    public static void toWebViewWithAllOptions(Activity context, String interSec, String main, boolean yy, boolean uid, boolean voice) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, interSec, main, yy, uid, voice);
    }

    public static void toWebViewWithType(Activity context, String interSec, int main, boolean yy, boolean uid) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, interSec, main, yy, uid);
    }

    public static void toWebViewWithTypeAndExtra(Activity context, String interSec, int main, boolean yy, boolean uid, String voice) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(context, interSec, main, yy, uid, voice);
    }

    public static void toOrdinalWebView(Activity activity, String url) {
        // A null activity is logged and the navigation is skipped, with no exception.
        if (activity == null) {
            Logger.error("toGenaralWebView", "context is null");
            return;
        }
        Intent Get_Msgs = new Intent(activity, WebViewOridinalActivity.class);
        // The url is passed through HttpsParser before it is stored, so the screen receives the
        // parsed form rather than the raw argument.
        Get_Msgs.putExtra("ordinal_url", HttpsParser.parseUrl(url));
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(activity, Get_Msgs);
    }

    public static void startLiveRoomAfterTicket(Context context, String sid, String fromSid, String fromMCLType, Handler handler) {
        Intent intent = new Intent("START_ACTION_LIVE_ROOM");
        intent.putExtra("KEY", "toChannelAfterTicket");
        intent.putExtra("cid", sid);
        intent.putExtra("sid", fromSid);
        intent.putExtra("fromKey", fromMCLType);
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        // Note the keys: the sid argument is stored as "cid" and fromSid as "sid".
        Small.startAction(intent, (Activity) context);
    }

    public static void toChannel2(Context activity, long rawTap, long num2, String Items) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toChannel(activity, rawTap, num2, Items);
    }

    public static void toGameVoiceChannel2(Context activity, long orgIds, long isFounder, String isSupervisor, String noAuth, String owner) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toGameVoiceChannel(activity, orgIds, isFounder, isSupervisor, noAuth, owner);
    }

    public static void toLivePluginRoom(Context activity, long mainEntryUid, String planId, int roomType) {
        // When no live plugin core is registered the call does nothing. Only mainEntryUid is
        // handed to the navigator.
        if (ICoreManagerBase.getCore(ILivePluginCore.class) != null) {
            ICoreManagerBase.getCore(ILivePluginCore.class).getNavigator().toLiveRoom(activity, mainEntryUid, null);
        }
    }

    public static void toBindPhoneNumber(Context context) {
        // A non-Activity context is ignored silently, because the target screen needs an Activity.
        if (context instanceof Activity) {
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toBindPhoneNumberNewActivity((Activity) context);
        }
    }

    public static void toNewPersonPage(Context activity, long locationY) {
        // Defaults are false for the flag and 0 for the from type.
        toNewPersonPageWithOptions(activity, locationY, false, 0);
    }

    public static void toNewPersonPageWithOptions(Context context, long locationY, boolean horizontalValueSet, int fromType) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toNewPersonPageActivity(context, locationY, horizontalValueSet, fromType);
    }

    public static void toNearbyTab2(Activity activity) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toNearbyTab(activity);
    }

    public static void toBlackListSetting(Context context) {
        Intent Get_Msgs = new Intent(context, BlackListSettingActivity.class);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(context, Get_Msgs);
    }

    public static void toMyChatMessage2(Activity activity, String mask) {
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toMyChatMessage(activity, mask);
    }

    public static void toRedPacketResultDetails(Activity act, String rpId, long grabValue) {
        Intent Get_Msgs = new Intent(act, RedPacketResultDetailsActivity.class);
        Get_Msgs.putExtra("key_extra_rp_id", rpId);
        Get_Msgs.putExtra("key_extra_grab_value", grabValue);
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).slideStartActivity(act, Get_Msgs);
    }
}
