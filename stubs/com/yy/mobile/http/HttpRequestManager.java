// Stand-in for the host app's HTTP client (com.yy.mobile.http): java.net requests on a worker pool, answers on the main thread.
package com.yy.mobile.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestManager {

    private static final HttpRequestManager INSTANCE = new HttpRequestManager();
    private static final int DEFAULT_TIMEOUT_MS = 10000;

    /** Host setting: a host ending in a key is reached at its value (scheme://host:port) instead. */
    private static final Map<String, String> routes = new ConcurrentHashMap<>();

    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Handler main = new Handler(Looper.getMainLooper());

    public static HttpRequestManager getInstance() {
        return INSTANCE;
    }

    public static HttpRequestManager instance() {
        return INSTANCE;
    }

    public static void route(String hostSuffix, String base) {
        routes.put(hostSuffix, base);
    }

    /** url as the host setting sends it: its scheme, host and port replaced by its host's route, if it has one. */
    public static String routed(String url) {
        try {
            URL u = new URL(url);
            for (Map.Entry<String, String> e : routes.entrySet()) {
                if (u.getHost().endsWith(e.getKey())) {
                    return e.getValue() + u.getFile();
                }
            }
        } catch (MalformedURLException e) {
            // not a URL: left as it is
        }
        return url;
    }

    /** GET url with the params as its query; the answer body as a string. */
    public void request(String url, MultipartParams params, HttpResponseListener<String> listener, ErrorListener errorListener) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        submit(new Request(sb.toString(), null), listener, errorListener, null, null);
    }

    public void submitUploadRequest(String url, MultipartParams params, HttpResponseListener<String> listener, ErrorListener errorListener) {
        submit(new Request(url, params), listener, errorListener, null, null);
    }

    public void submitMultipartRequest(String url, MultipartParams params, HttpResponseListener<String> listener,
                                       ErrorListener errorListener, HttpProgressListener progressListener) {
        submit(new Request(url, params), listener, errorListener, progressListener, null);
    }

    public void submitMultipartRequestWithProgress(String url, MultipartParams params, HttpResponseListener<String> listener,
                                                   ErrorListener errorListener, HttpProgressListener progressListener,
                                                   ProgressListener retryPolicy) {
        submit(new Request(url, params), listener, errorListener, progressListener, retryPolicy);
    }

    /** Saves url's body at savePath (resuming a partial file when continueDownload); the answer is savePath. */
    public void submitDownloadRequest(final String url, final String savePath, final HttpResponseListener<String> listener,
                                      final ErrorListener errorListener, final HttpProgressListener progressListener,
                                      final boolean continueDownload) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(savePath);
                    long have = continueDownload && file.exists() ? file.length() : 0;
                    HttpURLConnection c = open(url, DEFAULT_TIMEOUT_MS);
                    if (have > 0) {
                        c.setRequestProperty("Range", "bytes=" + have + "-");
                    }
                    int code = c.getResponseCode();
                    if (code / 100 != 2) {
                        throw new RequestError("HTTP " + code + " " + url, null);
                    }
                    boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                    long total = (append ? have : 0) + c.getContentLengthLong();
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                        copy(in, out, append ? have : 0, total, progressListener);
                    }
                    deliver(listener, savePath);
                } catch (Exception e) {
                    fail(errorListener, e);
                }
            }
        });
    }

    private void submit(final Request request, final HttpResponseListener<String> listener, final ErrorListener errorListener,
                        final HttpProgressListener progressListener, final ProgressListener retryPolicy) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        deliver(listener, execute(request, retryPolicy == null ? DEFAULT_TIMEOUT_MS : retryPolicy.getTimeoutMs(), progressListener));
                        return;
                    } catch (Exception e) {
                        RequestError error = e instanceof RequestError ? (RequestError) e : new RequestError(e.toString(), e);
                        try {
                            if (retryPolicy == null) {
                                throw error;
                            }
                            retryPolicy.retry(request, error);
                        } catch (RequestError last) {
                            fail(errorListener, last);
                            return;
                        }
                    }
                }
            }
        });
    }

    /** A POST of the params as multipart/form-data, or a GET when there are none. */
    private String execute(Request request, int timeoutMs, HttpProgressListener progressListener) throws IOException {
        HttpURLConnection c = open(request.url, timeoutMs);
        if (request.params != null) {
            String boundary = UUID.randomUUID().toString();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            long total = 0;
            for (MultipartParams.FilePart part : request.params.getFiles().values()) {
                total += part.file.length();
            }
            try (OutputStream out = c.getOutputStream()) {
                for (Map.Entry<String, String> e : request.params.getParams().entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                            + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                long sent = 0;
                for (Map.Entry<String, MultipartParams.FilePart> e : request.params.getFiles().entrySet()) {
                    MultipartParams.FilePart part = e.getValue();
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                            + part.fileName + "\"\r\nContent-Type: " + part.mimeType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    try (InputStream in = new FileInputStream(part.file)) {
                        sent = copy(in, out, sent, total, progressListener);
                    }
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        if (code / 100 != 2) {
            throw new RequestError("HTTP " + code + " " + request.url, null);
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body, 0, 0, null);
            return body.toString("UTF-8");
        }
    }

    private static HttpURLConnection open(String url, int timeoutMs) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(routed(url)).openConnection();
        c.setConnectTimeout(timeoutMs);
        c.setReadTimeout(timeoutMs);
        return c;
    }

    private long copy(InputStream in, OutputStream out, long done, final long total, final HttpProgressListener progressListener)
            throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            done += n;
            if (progressListener != null && total > 0) {
                final HttpProgressInfo info = new HttpProgressInfo(done, total);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        progressListener.onProgress(info);
                    }
                });
            }
        }
        return done;
    }

    private void deliver(final HttpResponseListener<String> listener, final String response) {
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(response);
                }
            });
        }
    }

    private void fail(final ErrorListener errorListener, Exception e) {
        final RequestError error = e instanceof RequestError ? (RequestError) e : new RequestError(e.toString(), e);
        if (errorListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    errorListener.onErrorResponse(error);
                }
            });
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
