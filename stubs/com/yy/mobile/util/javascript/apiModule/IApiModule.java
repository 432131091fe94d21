// Stand-in for the host app's JS API module contract (com.yy.mobile.util.javascript.apiModule).
package com.yy.mobile.util.javascript.apiModule;

import android.content.Context;

public interface IApiModule {

    interface IApiMethod {

        String methodName();

        String invoke(String args, IJSCallback callback, Context context);
    }

    interface IJSCallback {

        void invokeCallback(String result);
    }
}
