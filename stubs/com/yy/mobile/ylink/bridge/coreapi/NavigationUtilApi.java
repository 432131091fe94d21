// Stand-in for the host app's navigation API (ylink coreapi): starts plug-in screens and the host's own.
package com.yy.mobile.ylink.bridge.coreapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface NavigationUtilApi {

    void slideStartActivity(Context context, Intent intent);

    void slideStartActivityForResult(Context context, Intent intent, int requestCode);

    void toProfile(Context context, long uid, int from);

    void toUserReportActivity(long uid, long targetId, String thumbPath, Context context);

    void toJSSupportedWebView(Activity activity, String url);

    void toJSSupportedWebView(Activity activity, String url, String title);

    void toJSSupportedWebView(Activity activity, String url, boolean showTitle, boolean withToken);

    void toJSSupportedWebView(Activity activity, String url, String title, boolean showTitle, boolean withToken);

    void toJSSupportedWebView(Activity activity, String url, String title, boolean showTitle, boolean withToken, boolean voice);

    void toJSSupportedWebView(Activity activity, String url, int type, boolean showTitle, boolean withToken);

    void toJSSupportedWebView(Activity activity, String url, int type, boolean showTitle, boolean withToken, String extra);

    void toChannel(Context context, long topSid, long subSid, String from);

    void toGameVoiceChannel(Context context, long topSid, long subSid, String a, String b, String c);

    void toBindPhoneNumberNewActivity(Activity activity);

    void toNewPersonPageActivity(Context context, long uid, boolean flag, int fromType);

    void toNearbyTab(Activity activity);

    void toMyChatMessage(Activity activity, String tab);

    void toRechargeActivity(Activity activity, boolean flag);

    void toLogin(Activity activity, boolean a, boolean b);
}
