// Stand-in for the host SDK adapter's settings (com.yy.mobile.sdkwrapper.yylive.sdkadapt).
package com.yy.mobile.sdkwrapper.yylive.sdkadapt;

public class SdkAdaptConfig {

    public static final String LOG_TAG = "SdkAdapt";
}
