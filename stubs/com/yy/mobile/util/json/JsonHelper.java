// Stand-in for the host app's JSON helper (com.yy.mobile.util.json), over Gson.
package com.yy.mobile.util.json;

import com.google.gson.Gson;

public class JsonHelper {

    public static final Gson parser = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return parser.fromJson(json, type);
    }
}
