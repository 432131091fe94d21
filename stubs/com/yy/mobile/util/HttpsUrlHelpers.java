// Stand-in for the host app's http->https URL helper (com.yy.mobile.util).
package com.yy.mobile.util;

public class HttpsUrlHelpers {

    public static String toHttpsUrl(String url) {
        return url != null && url.startsWith("http://") ? "https://" + url.substring(7) : url;
    }

    public static String toHttps(String url) {
        return toHttpsUrl(url);
    }

    public static String convertToHttps(String url) {
        return toHttpsUrl(url);
    }
}
