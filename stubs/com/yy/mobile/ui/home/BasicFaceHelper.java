// Stand-in for the host's basic face loader (another spelling of FaceHelperFactory.loadFace).
package com.yy.mobile.ui.home;

import android.widget.ImageView;

import com.yy.mobile.image.ImageOptions;

public class BasicFaceHelper {

    public static void loadFace(String url, int index, FaceHelperFactory.FaceType type, ImageView view, ImageOptions options, int defaultRes) {
        FaceHelperFactory.loadFace(url, index, type, view, options, defaultRes);
    }
}
