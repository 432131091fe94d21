// Stand-in for the host app's photo picker API (ylink coreapi).
package com.yy.mobile.ylink.bridge.coreapi;

import android.app.Activity;

public interface PhotoPickerApi {

    /** Opens the gallery (source 3) or the camera (source 1) for up to count photos; the result comes to requestCode. */
    void takePhoto(Activity activity, int requestCode, int source, int count);
}
