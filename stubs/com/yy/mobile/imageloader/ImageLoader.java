// Stand-in for the host's image loader: a drawable, a local file or an http(s) image (to the hosts the HTTP stand-in's setting names) into an ImageView (http in the background, kept in a memory cache), else the placeholder.
package com.yy.mobile.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.image.ImageOptions;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {
    private static final LruCache<String, Bitmap> cache = new LruCache<>(64);
    private static final ExecutorService network = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<Runnable> paused = new ArrayList<>();
    private static boolean pausedLoads;
    /** The image each view waits for, so a late download does not land in a recycled view. */
    private static final Map<ImageView, String> wanted = new WeakHashMap<>();

    public static void loadImage(int drawableRes, ImageView view, ImageOptions options) {
        wanted.remove(view);
        view.setImageResource(drawableRes);
    }

    public static void loadResource(int drawableRes, ImageView view, ImageOptions options) {
        loadImage(drawableRes, view, options);
    }

    public static void loadImage(String url, ImageView view, ImageOptions options, int placeholderRes, int errorRes) {
        load(view, url, placeholderRes, errorRes);
    }

    public static void displayImage(String url, ImageView view, ImageOptions options, int placeholderRes, int errorRes) {
        load(view, url, placeholderRes, errorRes);
    }

    public static void loadImageWithOptions(String url, ImageView view, ImageOptions options, int placeholderRes, int errorRes) {
        load(view, url, placeholderRes, errorRes);
    }

    public static void loadImage(ImageView view, String url, int placeholderRes) {
        load(view, url, placeholderRes, placeholderRes);
    }

    public static void loadImage(ImageView view, String url) {
        load(view, url, 0, 0);
    }

    public static void loadLocalImage(ImageView view, String path, int placeholderRes) {
        load(view, path, placeholderRes, placeholderRes);
    }

    public static boolean isLocalPath(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("/") || url.startsWith("file://"));
    }

    public static boolean isLocalUrl(String url) {
        return isLocalPath(url);
    }

    public static boolean isImageCached(String url) {
        return getCachedBitmap(url) != null;
    }

    public static Bitmap getCachedBitmap(String url) {
        return TextUtils.isEmpty(url) ? null : cache.get(url);
    }

    public static Bitmap findInCache(String url) {
        return getCachedBitmap(url);
    }

    public static boolean isGif(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase(Locale.US).endsWith(".gif");
    }

    public static boolean isJpg(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    }

    /** Holds http loads back until resume (while a list scrolls). */
    public static void pause() {
        pausedLoads = true;
    }

    public static void resume() {
        List<Runnable> loads;
        synchronized (paused) {
            pausedLoads = false;
            loads = new ArrayList<>(paused);
            paused.clear();
        }
        for (Runnable load : loads) {
            network.execute(load);
        }
    }

    private static void setPlaceholder(ImageView view, int res) {
        if (res != 0) {
            view.setImageResource(res);
        } else {
            view.setImageDrawable(null);
        }
    }

    private static void load(final ImageView view, final String url, int placeholderRes, final int errorRes) {
        wanted.put(view, url);
        Bitmap cached = getCachedBitmap(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (isLocalPath(url)) {
            String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            Bitmap bitmap = new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
            if (bitmap != null) {
                cache.put(url, bitmap);
                view.setImageBitmap(bitmap);
            } else {
                setPlaceholder(view, errorRes);
            }
            return;
        }
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            setPlaceholder(view, errorRes);
            return;
        }
        setPlaceholder(view, placeholderRes);
        Runnable download = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(HttpRequestManager.routed(url)).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            cache.put(url, result);
                        }
                        if (url.equals(wanted.get(view))) {
                            if (result != null) {
                                view.setImageBitmap(result);
                            } else {
                                setPlaceholder(view, errorRes);
                            }
                        }
                    }
                });
            }
        };
        synchronized (paused) {
            if (pausedLoads) {
                paused.add(download);
                return;
            }
        }
        network.execute(download);
    }
}
