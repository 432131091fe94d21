/*
 * Derives upload and download locations for media files from an md5 embedded in the file name,
 * taken between the first '-' and the first '.' of the path. The md5's last characters pick a host
 * character, one of eight screenshot buckets and three directory levels. MediaType.number()
 * indexes the per-type directory and upload-path tables. getPostUrl instead uses a fixed base, and
 * the name helpers join a length or uid to an md5 with '-'.
 */
package com.yy.mobile.plugin.im.core.uploadMedia.media;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.HttpsUrlHelpers;
import com.yy.mobile.util.Md5Helper;
import com.yy.mobile.util.log.Logger;

import java.io.File;

public class UrlGenerator {

    public final static int DOMAIN_DX = 0;
    public final static int DOMAIN_WT = 1;

    private static final String IMSS_BASE_URL = "https://imss.example";
    private static final String HTTP_PREFIX = "http://";
    /**
     * The slots are, in order: host char, bucket, type dir, three two-char directory levels, then
     * the file name.
     */
    private static final String URL_TEMPLATE = HTTP_PREFIX + "%c.dx%s/%s_%c%c/%c%c/%c%c/%s";

    private static final int PORT = 80;
    private static final String SEPARATOR = "-";
    /**
     * Indexed by MediaType.number(), so it holds entries only for IMAGE, SMILE and AUDIO.
     */
    private static final String[] TYPE_DIRS = {"upl", "sml", "snd"};
    private final static SparseArray<String> DOMAIN_NAME = new SparseArray<>();
    private final static SparseArray<String> UPLOAD_PATHS = new SparseArray<>();
    private final static SparseArray<String> DIR_PATHS = new SparseArray<>();

    static {
        DOMAIN_NAME.put(DOMAIN_DX, ".dx");
        DOMAIN_NAME.put(DOMAIN_WT, ".wt");

        UPLOAD_PATHS.put(MediaType.IMAGE.number(), "/user_upl.php");
        UPLOAD_PATHS.put(MediaType.SMILE.number(), "/user_sml.php");
        UPLOAD_PATHS.put(MediaType.AUDIO.number(), "/user_snd.php");

        DIR_PATHS.put(MediaType.IMAGE.number(), "/upl");
        DIR_PATHS.put(MediaType.SMILE.number(), "/sml");
        DIR_PATHS.put(MediaType.AUDIO.number(), "/snd");
    }


    public enum MediaType {
        IMAGE(0), SMILE(1), AUDIO(2), VIDEO(3);

        private int number;

        MediaType(int number) {
            this.number = number;
        }

        public int number() {
            return number;
        }
    }


    // Returns the download URL and the file name used for the upload.
    public static Pair<String, String> buildDownloadUrl(String sourcePath, MediaType mediaType) {
        // md5 must be at least 32 characters, because charAt(24..31) throws on a shorter value. A
        // path with no extractable md5, or with a shorter one, yields ("", "").
        String md5 = extractMd5(sourcePath);
        if (md5 == null || md5.length() < 32) {
            return new Pair<>("","");
        }
        String bucket = getBucket(md5.charAt(31));

        String fileName = buildFileName(sourcePath, md5);

        // Here "cdnone" in the bucket host is swapped for "cdntwo"; the upload host from
        // buildHostUrl keeps the bucket as is.
        String url = HttpsUrlHelpers.toHttpsUrl(
                String.format(URL_TEMPLATE,
                md5.charAt(30), bucket.replace("cdnone", "cdntwo"), TYPE_DIRS[mediaType.number()],
                md5.charAt(28), md5.charAt(29), md5.charAt(26), md5.charAt(27), md5.charAt(24),
                md5.charAt(25), fileName));
        return new Pair<>(url, fileName);
    }


    // return uploadUrl.
    public static String getUploadUrl(String sourcePath, MediaType mediaType) {
        StringBuilder sb = new StringBuilder();
        String uploadUrl = null;
        // Any failure, such as a null md5 from extractMd5 or one shorter than 32 characters inside
        // buildHostUrl, is logged and leaves the result null.
        try {
            String md5 = extractMd5(sourcePath);
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug("jdoe", "md5 = " + md5 + ";path = " + sourcePath);
            }
            uploadUrl = HttpsUrlHelpers.toHttpsUrl(
                    sb.append(buildHostUrl(md5, DOMAIN_DX)).append(UPLOAD_PATHS.get(mediaType.number())).toString());
        } catch (Exception e) {
            Logger.logException("UrlGenerator", e);
        }
        return uploadUrl;
    }

    public static String getPostUrl(MediaType mediaType) {
        // Fixed base plus the per-type path; unlike getUploadUrl, it does not depend on the file.
        return IMSS_BASE_URL + UPLOAD_PATHS.get(mediaType.number());
    }

    private static String buildHostUrl(String md5, int domain) {
        char hi = md5.charAt(30);
        String domainName = DOMAIN_NAME.get(domain);
        String bucket = getBucket(md5.charAt(31));
        StringBuilder sb = new StringBuilder();
        sb.append(HTTP_PREFIX);
        sb.append(hi);
        sb.append(domainName);
        sb.append(bucket);
        return sb.toString();
    }

    private static final String[] SCREENSHOT_BUCKETS = new String[] {"imscreenshot1.im.cdnone.example", "imscreenshot2.im.cdnone.example", "imscreenshot3.im.cdnone.example",
            "imscreenshot4.im.cdnone.example", "imscreenshot5.im.cdnone.example", "imscreenshot6.im.cdnone.example", "imscreenshot7.im.cdnone.example",
            "imscreenshot8.im.cdnone.example"};

    /**
     * Reads ch as one hex digit and takes it modulo the bucket count: 'f' gives 15 % 8 = 7 and '2'
     * gives 2. A non-hex char throws, is logged, and falls back to index 0.
     */
    private static String getBucket(char ch) {
        int index = 0;
        try {
            index = Integer.valueOf(String.valueOf(ch), 16) % SCREENSHOT_BUCKETS.length;
        } catch (Throwable th) {
            Logger.logException("UrlGenerator", th);
        }
        return SCREENSHOT_BUCKETS[index];
    }

    public static String buildFileName(String path, String md5) {
        // File.length() is 0 for a missing file, so the name then starts with "0-".
        File file = new File(path);
        StringBuilder sb = new StringBuilder();
        sb.append(file.length()).append(SEPARATOR).append(md5).append(FileUtils.getFileExtension(path));
        return sb.toString();
    }

    /**
     * Length + "-" + md5 of the path, as buildFileName names a file, without the extension.
     */
    public static String generateFileName(long length, String path) {
        return length + SEPARATOR + Md5Helper.md5(path);
    }

    /**
     * Uses the first '-' and first '.' anywhere in the path, directories included:
     * "/sdcard/100-abc.jpg" gives "abc", while "/a.b/100-abc.jpg" gives null because its first '.'
     * comes before the '-'.
     */
    private static String extractMd5(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.indexOf(SEPARATOR) + 1 > 0 && path.indexOf(".") > 0 && path.indexOf(".") > path.indexOf(SEPARATOR) + 1)
        return path.substring(path.indexOf(SEPARATOR) + 1, path.indexOf("."));
        return null;
    }

    /**
     * Joins the uid and the md5 of the given string with '-'; the argument is hashed again even
     * though it is named md5.
     */
    public static String buildUidKey(long uid, String md5) {
        return uid +SEPARATOR+Md5Helper.md5(md5);
    }


}
