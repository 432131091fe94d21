// Stand-in for the host app's write-bytes request (com.yy.mobile.file.data): writes getImageBytes() to the target.
package com.yy.mobile.file.data;

import android.content.Context;

import com.yy.mobile.file.FileRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public abstract class BytesFileRequest extends FileRequest<FileSaveResult> {

    private final Context context;
    private final FileRequestConfig target;

    public BytesFileRequest(Context context, FileRequestConfig target) {
        this.context = context;
        this.target = target;
    }

    public abstract byte[] getImageBytes();

    @Override
    protected FileSaveResult perform() throws Exception {
        File out = target.targetFile(context);
        try (OutputStream os = new FileOutputStream(out)) {
            os.write(getImageBytes());
        }
        return new FileSaveResult(out);
    }
}
