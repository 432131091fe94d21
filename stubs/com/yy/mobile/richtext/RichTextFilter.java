// Stand-in for the host's rich-text filter: its span click listener.
package com.yy.mobile.richtext;

import android.view.View;

public class RichTextFilter {

    public interface OnSpanClickListener {
        void onSpanClick(View view, Object data);
    }
}
