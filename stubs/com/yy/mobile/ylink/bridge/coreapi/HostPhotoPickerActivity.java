// Stand-in for the host app's photo picker screen: the gallery (or the camera) picks, each picture is copied into the host's photo folder, and the answer is their paths under "portrait_clip_key".
package com.yy.mobile.ylink.bridge.coreapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.yy.mobile.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class HostPhotoPickerActivity extends Activity {

    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_COUNT = "count";

    private File shot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int count = getIntent().getIntExtra(EXTRA_COUNT, 1);
        if (getIntent().getIntExtra(EXTRA_SOURCE, 3) == 1) {
            shot = newPhotoFile(".jpg");
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(shot)), 1);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && shot != null) {
            paths.add(shot.getPath());
        } else if (resultCode == RESULT_OK && data != null) {
            List<Uri> picked = new ArrayList<>();
            for (int i = 0; data.getClipData() != null && i < data.getClipData().getItemCount(); i++) {
                picked.add(data.getClipData().getItemAt(i).getUri());
            }
            if (picked.isEmpty() && data.getData() != null) {
                picked.add(data.getData());
            }
            for (Uri uri : picked.subList(0, Math.min(picked.size(), getIntent().getIntExtra(EXTRA_COUNT, 1)))) {
                String extension = FileUtils.getFileExtension(String.valueOf(uri.getLastPathSegment()));
                File copy = newPhotoFile(extension.isEmpty() ? ".jpg" : extension);
                try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    paths.add(copy.getPath());
                } catch (Exception e) {
                    copy.delete();
                }
            }
        }
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK,
                new Intent().putExtra("portrait_clip_key", paths.toArray(new String[0])));
        finish();
    }

    private File newPhotoFile(String extension) {
        File dir = new File(getCacheDir(), "photos");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "-" + dir.list().length + extension);
    }
}
