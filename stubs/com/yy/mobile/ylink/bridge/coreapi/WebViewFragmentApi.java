// Stand-in for the host app's web dialog API (ylink coreapi).
package com.yy.mobile.ylink.bridge.coreapi;

import android.support.v4.app.FragmentActivity;

public interface WebViewFragmentApi {

    void attachWebDialogToActivity(FragmentActivity activity, String url);
}
