// Stand-in for the host's media folders: the voice cache folder and an image store that reads a picture file's bytes.
package com.yy.mobile.richtext.media;

import com.yy.mobile.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaPathManager {
    private static final MediaPathManager INSTANCE = new MediaPathManager();
    private final ImageStore imageStore = new ImageStore();

    public static MediaPathManager getInstance() {
        return INSTANCE;
    }

    public File getVoiceCacheDir() {
        File dir = new File(AppConfig.getInstance().getContext().getCacheDir(), "im_voice");
        dir.mkdirs();
        return dir;
    }

    public ImageStore getImageStore() {
        return imageStore;
    }

    public static class ImageStore {
        /** The picture at a local path; its bytes are null when it cannot be read. */
        public Image getImage(String path) {
            byte[] bytes = null;
            File file = path == null ? null : new File(path.startsWith("file://") ? path.substring(7) : path);
            if (file != null && file.isFile()) {
                try {
                    FileInputStream in = new FileInputStream(file);
                    try {
                        bytes = new byte[(int) file.length()];
                        int read = 0;
                        while (read < bytes.length) {
                            int n = in.read(bytes, read, bytes.length - read);
                            if (n < 0) {
                                break;
                            }
                            read += n;
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    bytes = null;
                }
            }
            return new Image(bytes);
        }
    }

    public static class Image {
        public final byte[] bytes;

        Image(byte[] bytes) {
            this.bytes = bytes;
        }
    }
}
