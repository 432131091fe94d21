// Stand-in for the host app's disk cache (com.yy.mobile.cache): one file a key in the folder, oldest dropped past maxSize bytes.
package com.yy.mobile.cache;

import com.yy.mobile.util.Md5Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {

    private final File dir;
    private final long maxSize;

    private DiskCache(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
    }

    /** The cache in dir, or null when the folder can't be made. */
    public static DiskCache open(File dir, long maxSize) {
        return dir.isDirectory() || dir.mkdirs() ? new DiskCache(dir, maxSize) : null;
    }

    public synchronized void put(String key, String value) {
        try (OutputStream out = new FileOutputStream(new File(dir, Md5Helper.md5(key)))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        File[] files = dir.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long size = 0;
        for (File f : files) {
            size += f.length();
            if (size > maxSize) {
                f.delete();
            }
        }
    }

    /** The value stored under key, or null. */
    public synchronized String get(String key) throws IOException {
        File f = new File(dir, Md5Helper.md5(key));
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }
}
