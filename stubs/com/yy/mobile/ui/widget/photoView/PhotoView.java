// Stand-in for the host's zoomable photo view: an ImageView with scale limits and a tap callback (no pinch zoom).
package com.yy.mobile.ui.widget.photoView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private float mediumScale = 1.75f;
    private float maximumScale = 3f;
    private PhotoViewHelper.OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public void setOnPhotoTapListener(PhotoViewHelper.OnPhotoTapListener listener) {
        this.photoTapListener = listener;
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && photoTapListener != null && getWidth() > 0 && getHeight() > 0) {
            photoTapListener.onPhotoTap(this, event.getX() / getWidth(), event.getY() / getHeight());
        }
        return super.onTouchEvent(event);
    }
}
