// Stand-in for the host app's URL normaliser (com.yy.mobile.http.httpsparser): http URLs are served over https.
package com.yy.mobile.http.httpsparser;

import com.yy.mobile.util.HttpsUrlHelpers;

public class HttpsParser {

    public static String parseUrl(String url) {
        return HttpsUrlHelpers.toHttpsUrl(url);
    }
}
