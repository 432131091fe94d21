// Stand-in for the host app's save-a-copy request (com.yy.mobile.file.data): copies a local file or an http(s) resource to the target.
package com.yy.mobile.file.data;

import android.content.Context;

import com.yy.mobile.file.FileRequest;
import com.yy.mobile.file.FileRequestException;
import com.yy.mobile.http.HttpRequestManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class SaveFileRequest extends FileRequest<FileSaveResult> {

    private final Context context;
    private final FileRequestConfig target;
    private final String source;

    public SaveFileRequest(Context context, FileRequestConfig target, String source) throws FileRequestException {
        if (source == null || source.length() == 0) {
            throw new FileRequestException("no source to save", null);
        }
        this.context = context;
        this.target = target;
        this.source = source;
    }

    @Override
    protected FileSaveResult perform() throws Exception {
        File out = target.targetFile(context);
        try (InputStream in = new File(source).exists() ? new FileInputStream(source) : new URL(HttpRequestManager.routed(source)).openStream();
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        return new FileSaveResult(out);
    }
}
