// Stand-in for the host's swipe-back helper: fed the activity's touch events, it calls onSwipeLeft/onSwipeRight on a mostly horizontal swipe.
package com.yy.mobile.ui.widget;

import android.view.MotionEvent;

public class BackHandler {
    private static final float MIN_SWIPE_PX = 200;
    private float downX;
    private float downY;

    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) >= MIN_SWIPE_PX && Math.abs(dx) > 2 * Math.abs(dy)) {
                    return dx > 0 ? onSwipeRight() : onSwipeLeft();
                }
                return false;
            default:
                return false;
        }
    }

    public boolean onSwipeLeft() {
        return true;
    }

    public boolean onSwipeRight() {
        return true;
    }
}
