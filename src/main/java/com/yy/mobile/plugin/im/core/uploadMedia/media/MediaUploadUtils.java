/*
 * Uploads a local media file as a multipart request and derives the matching download URL from the
 * file path with UrlGenerator. uploadScreenshot takes uid and cookie from the caller, posts to a
 * host chosen from the md5 in the path, and reports only whether a request was submitted.
 * uploadByHttp takes uid and cookie from the logged-in session, posts to a fixed endpoint, and
 * returns the locally computed download URL. uploadByHttpDefault is uploadByHttp without the
 * second progress listener.
 */
package com.yy.mobile.plugin.im.core.uploadMedia.media;

import android.text.TextUtils;
import android.util.Pair;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.http.MultipartParams;
import com.yy.mobile.http.MultipartParamsImpl;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.HttpProgressListener;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpResponseListener;
import com.yy.mobile.http.ProgressListener;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.ICoreManagerBase;

import java.io.File;

public class MediaUploadUtils {

    public static boolean uploadScreenshot(final String path, UrlGenerator.MediaType mediaType, String uid, String cookie) {
        // suc stays false unless the file exists; it is set right after the request is submitted,
        // so true does not mean the server accepted the upload.
        final boolean[] suc = new boolean[1];
        if (FileUtils.isFileExists(path)) {
            // The host comes from the md5 in the path; getUploadUrl returns null when that cannot
            // be built.
            String post = UrlGenerator.getUploadUrl(path, mediaType);
            MultipartParams params = new MultipartParamsImpl();
            params.put("uid", uid);
            params.put("cookie", cookie);
            File file = new File(path);
            // When no md5 can be read from the path, both parts are empty strings and the file is
            // still attached under an empty name.
            Pair<String, String> downPair = UrlGenerator.buildDownloadUrl(path, mediaType);
            String downloadUrl = downPair.first;
            String filename = downPair.second;
            // Every media type is sent in the field "screenshot" with content type image/jpg.
            params.putFile("screenshot", new MultipartParams.FilePart(file, filename, "image/jpg"));
            HttpRequestManager.getInstance().submitUploadRequest(post, params, new HttpResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.info("jdoe", " upload photo response = " + response + ", path = " + path);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(RequestError requestError) {
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug("jdoe", "error = " + requestError);
                    }
                }
            });
            suc[0] = true;
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug("jdoe", "downloadUrl = " + downloadUrl + "; post = " + post);
            }
        }

        return suc[0];
    }

    /**
     * Uploads the file over HTTP and returns its download URL, or an empty string if nothing was uploaded.
     */
    public static String uploadByHttp(String path, UrlGenerator.MediaType mediaType, HttpResponseListener<String> listener,
                                      ErrorListener errorListener, HttpProgressListener progressListener, ProgressListener progressListener1) {

        // Starts empty, so a missing file and an empty post URL both return an empty string.
        String downloadUrl = "";
        if (FileUtils.isFileExists(path)) {
            String post = UrlGenerator.getPostUrl(mediaType);
            MultipartParams params = new MultipartParamsImpl();
            params.put("uid", String.valueOf(LoginUtil.getUid()));
            params.put("cookie", ICoreManagerBase.getAuthCore().getCookie());
            File file = new File(path);
            Pair<String, String> downPair = UrlGenerator.buildDownloadUrl(path, mediaType);
            // The URL is computed from the path before any request is made; it is not taken from
            // the server response.
            downloadUrl = downPair.first;
            String filename = downPair.second;

            params.putFile("screenshot", new MultipartParams.FilePart(file, filename, "image/jpg"));

            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug("UploadMediaUtils", "downloadUrl = " + downloadUrl + "; post = " + post + "; fileName = " + filename + "; param = " + params);
            }

            // With no second progress listener the plain multipart submit is used; otherwise the
            // variant that takes both listeners is used.
            if (!TextUtils.isEmpty(post)) {
                if (progressListener1 == null) {
                    HttpRequestManager.getInstance().submitMultipartRequest(post, params, listener, errorListener, progressListener);
                } else {
                    HttpRequestManager.getInstance().submitMultipartRequestWithProgress(post, params, listener, errorListener, progressListener, progressListener1);
                }
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug("UploadMediaUtils", "downloadUrl = " + downloadUrl);
                }

            } else {
                downloadUrl = "";
            }
        } else {
            Logger.error("UploadMediaUtils", "uploadByHttp path error: " + path);
        }

        return downloadUrl;
    }

    /**
     * Delegates with the second progress listener set to null, so the plain multipart submit is
     * always chosen.
     */
    public static String uploadByHttpDefault(String path, UrlGenerator.MediaType mediaType, HttpResponseListener<String> listener,
                                             ErrorListener errorListener, HttpProgressListener progressListener) {
        return uploadByHttp(path, mediaType, listener, errorListener, progressListener, null);
    }

}
