// Stand-in for the host's hold-to-talk button: press, slide out (cancel) or back in, release; told to its listener (two listener vocabularies of the host).
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class ImTouchVoiceButton extends Button {

    public interface VoiceListener {
        void onTouchDown();

        /** isCanceling: released while slid out of the button. */
        void onTouchUp(boolean isCanceling);

        void onMoveOut();

        void onMoveBack();
    }

    public interface OnVoiceTouchListener {
        void onTouchDown();

        void onTouchUp(boolean isCanceling);

        void onMoveOut();

        void onMoveIn();
    }

    private VoiceListener listener;
    private boolean pressed;
    private boolean out;

    public ImTouchVoiceButton(Context context) {
        super(context);
    }

    public ImTouchVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(VoiceListener listener) {
        this.listener = listener;
    }

    public void setListener(final OnVoiceTouchListener listener) {
        setListener(new VoiceListener() {
            @Override
            public void onTouchDown() {
                listener.onTouchDown();
            }

            @Override
            public void onTouchUp(boolean isCanceling) {
                listener.onTouchUp(isCanceling);
            }

            @Override
            public void onMoveOut() {
                listener.onMoveOut();
            }

            @Override
            public void onMoveBack() {
                listener.onMoveIn();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                out = false;
                setPressed(true);
                if (listener != null) {
                    listener.onTouchDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    boolean nowOut = event.getX() < 0 || event.getY() < 0 || event.getX() > getWidth() || event.getY() > getHeight();
                    if (nowOut != out && listener != null) {
                        if (nowOut) {
                            listener.onMoveOut();
                        } else {
                            listener.onMoveBack();
                        }
                    }
                    out = nowOut;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(out || event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void release(boolean canceling) {
        if (pressed) {
            pressed = false;
            setPressed(false);
            if (listener != null) {
                listener.onTouchUp(canceling);
            }
        }
    }

    /** Ends a press in progress as the finger's release there would (canceling only when slid out). */
    public void forceRelease() {
        release(out);
    }

    /** Resets the button after recording stopped, without a callback. */
    public void setStop() {
        pressed = false;
        out = false;
        setPressed(false);
    }
}
