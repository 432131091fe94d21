// Stand-in for the host app's JSON parser (com.yy.mobile.util.json), over Gson.
package com.yy.mobile.util.json;

public class JsonParser {

    public static <T> T fromJson(String json, Class<T> type) {
        return JsonHelper.parser.fromJson(json, type);
    }

    public static String toJson(Object o) {
        return JsonHelper.parser.toJson(o);
    }
}
