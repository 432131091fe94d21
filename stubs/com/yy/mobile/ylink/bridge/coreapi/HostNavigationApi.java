// Stand-in for the host app's navigator: plug-in screens start as given; a host screen starts as an Intent with action HOST_ACTION_PREFIX + its name and the call's arguments as extras "arg0".."argN".
package com.yy.mobile.ylink.bridge.coreapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

public class HostNavigationApi implements NavigationUtilApi, PhotoPickerApi, WebViewFragmentApi {

    public static final String HOST_ACTION_PREFIX = "com.yy.mobile.host.";

    private static void host(Context context, String screen, Object... args) {
        Intent intent = new Intent(HOST_ACTION_PREFIX + screen);
        for (int i = 0; i < args.length; i++) {
            intent.putExtra("arg" + i, String.valueOf(args[i]));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void slideStartActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void slideStartActivityForResult(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            slideStartActivity(context, intent);
        }
    }

    @Override
    public void takePhoto(Activity activity, int requestCode, int source, int count) {
        activity.startActivityForResult(new Intent(activity, HostPhotoPickerActivity.class)
                .putExtra(HostPhotoPickerActivity.EXTRA_SOURCE, source).putExtra(HostPhotoPickerActivity.EXTRA_COUNT, count), requestCode);
    }

    @Override
    public void attachWebDialogToActivity(FragmentActivity activity, String url) {
        toJSSupportedWebView(activity, url);
    }

    @Override
    public void toJSSupportedWebView(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void toJSSupportedWebView(Activity activity, String url, String title) {
        toJSSupportedWebView(activity, url);
    }

    @Override
    public void toJSSupportedWebView(Activity activity, String url, boolean showTitle, boolean withToken) {
        toJSSupportedWebView(activity, url);
    }

    @Override
    public void toJSSupportedWebView(Activity activity, String url, String title, boolean showTitle, boolean withToken) {
        toJSSupportedWebView(activity, url);
    }

    @Override
    public void toJSSupportedWebView(Activity activity, String url, String title, boolean showTitle, boolean withToken, boolean voice) {
        toJSSupportedWebView(activity, url);
    }

    @Override
    public void toJSSupportedWebView(Activity activity, String url, int type, boolean showTitle, boolean withToken) {
        toJSSupportedWebView(activity, url);
    }

    @Override
    public void toJSSupportedWebView(Activity activity, String url, int type, boolean showTitle, boolean withToken, String extra) {
        toJSSupportedWebView(activity, url);
    }

    @Override
    public void toProfile(Context context, long uid, int from) {
        host(context, "profile", uid, from);
    }

    @Override
    public void toUserReportActivity(long uid, long targetId, String thumbPath, Context context) {
        host(context, "report", uid, targetId, thumbPath);
    }

    @Override
    public void toChannel(Context context, long topSid, long subSid, String from) {
        host(context, "channel", topSid, subSid, from);
    }

    @Override
    public void toGameVoiceChannel(Context context, long topSid, long subSid, String a, String b, String c) {
        host(context, "gameVoiceChannel", topSid, subSid, a, b, c);
    }

    @Override
    public void toBindPhoneNumberNewActivity(Activity activity) {
        host(activity, "bindPhone");
    }

    @Override
    public void toNewPersonPageActivity(Context context, long uid, boolean flag, int fromType) {
        host(context, "personPage", uid, flag, fromType);
    }

    @Override
    public void toNearbyTab(Activity activity) {
        host(activity, "nearby");
    }

    @Override
    public void toMyChatMessage(Activity activity, String tab) {
        host(activity, "myChatMessage", tab);
    }

    @Override
    public void toRechargeActivity(Activity activity, boolean flag) {
        host(activity, "recharge", flag);
    }

    @Override
    public void toLogin(Activity activity, boolean a, boolean b) {
        host(activity, "login", a, b);
    }
}
