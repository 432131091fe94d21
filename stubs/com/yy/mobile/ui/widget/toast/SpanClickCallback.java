// Stand-in for the host's callback of the clickable part of a span toast.
package com.yy.mobile.ui.widget.toast;

import android.text.TextPaint;
import android.view.View;

public interface SpanClickCallback {
    boolean onClick(View view);

    void updateDrawState(TextPaint ds);
}
