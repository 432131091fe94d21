// Stand-in for the host app's JSON utils (com.yy.mobile.util.json), over Gson.
package com.yy.mobile.util.json;

import com.google.gson.Gson;

public class JsonUtils {

    public static final Gson GSON = JsonHelper.parser;

    public static <T> T parseJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
