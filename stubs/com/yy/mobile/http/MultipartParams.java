// Stand-in for the host app's multipart form parameters (com.yy.mobile.http).
package com.yy.mobile.http;

import java.io.File;
import java.util.Map;

public interface MultipartParams {

    void put(String key, String value);

    void putFile(String key, FilePart file);

    Map<String, String> getParams();

    Map<String, FilePart> getFiles();

    class FilePart {

        public final File file;
        public final String fileName;
        public final String mimeType;

        public FilePart(File file, String fileName, String mimeType) {
            this.file = file;
            this.fileName = fileName;
            this.mimeType = mimeType;
        }
    }
}
