// Stand-in for the host's photo view helper: its tap callback.
package com.yy.mobile.ui.widget.photoView;

import android.view.View;

public class PhotoViewHelper {

    public interface OnPhotoTapListener {
        /** x and y as fractions (0..1) of the view's size. */
        void onPhotoTap(View view, float x, float y);
    }
}
