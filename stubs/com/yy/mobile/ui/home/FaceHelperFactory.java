// Stand-in for the host's face (avatar) loader: a face url through the image loader, else the default picture.
package com.yy.mobile.ui.home;

import android.text.TextUtils;
import android.widget.ImageView;

import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;

public class FaceHelperFactory {

    public enum FaceType {
        FriendFace, GroupFace
    }

    /** url: a face picture; index: the host's built-in face number, which this stand-in draws as the default. */
    public static void loadFace(String url, int index, FaceType type, ImageView view, ImageOptions options, int defaultRes) {
        if (TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(defaultRes, view, options);
        } else {
            ImageLoader.loadImage(url, view, options, defaultRes, defaultRes);
        }
    }

    public static void setFace(String url, int index, FaceType type, ImageView view, ImageOptions options, int defaultRes) {
        loadFace(url, index, type, view, options, defaultRes);
    }
}
