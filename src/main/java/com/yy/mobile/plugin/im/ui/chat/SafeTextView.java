/*
 * An EditText that logs which constructor built it and wraps the platform long-click handling. Any
 * Throwable raised by super.performLongClick is logged instead of propagating, and the long click
 * is then reported as not handled.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.yy.mobile.util.log.Logger;

public class SafeTextView extends EditText {

    private static final String TAG = "SafeEditText";

    public SafeTextView(Context context) {
        super(context);

        Logger.d(TAG, "SafeEditText1 ");
    }

    public SafeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Logger.d(TAG, "SafeEditText2");
    }

    public SafeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Logger.d(TAG, "SafeEditText3");
    }

    @TargetApi(21)
    public SafeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        Logger.d(TAG, "SafeEditText4");
    }

    @Override
    public boolean performLongClick() {

        // Stays false when the super call throws, so callers see an unhandled long click.
        boolean result = false;
        try {
            Logger.d(TAG, "performLongClick");
            result = super.performLongClick();
        } catch (Throwable e) {
            Logger.logException(this, e);
        }

        return result;
    }
}
