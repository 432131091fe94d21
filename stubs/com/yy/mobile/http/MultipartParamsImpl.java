// Stand-in for the host app's multipart form parameters (com.yy.mobile.http): ordered maps of fields and files.
package com.yy.mobile.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class MultipartParamsImpl implements MultipartParams {

    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, FilePart> files = new LinkedHashMap<>();

    @Override
    public void put(String key, String value) {
        params.put(key, value);
    }

    @Override
    public void putFile(String key, FilePart file) {
        files.put(key, file);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, FilePart> getFiles() {
        return files;
    }

    @Override
    public String toString() {
        return params + " files=" + files.keySet();
    }
}
