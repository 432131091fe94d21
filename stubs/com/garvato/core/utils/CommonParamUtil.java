// Stand-in for the host app's common request parameters (com.garvato.core.utils): who asks, from which app version.
package com.garvato.core.utils;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.MultipartParams;
import com.yy.mobile.http.MultipartParamsImpl;
import com.yy.mobile.util.AppVersionUtils;

public class CommonParamUtil {

    public static MultipartParams getCommonParams() {
        MultipartParams params = new MultipartParamsImpl();
        params.put("uid", String.valueOf(LoginUtil.getUid()));
        params.put("version", AppVersionUtils.get(AppConfig.getInstance().getContext()).getVersionName());
        return params;
    }
}
