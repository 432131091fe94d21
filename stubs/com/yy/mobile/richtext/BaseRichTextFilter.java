// Stand-in for the host's base rich-text filter: the listener its link spans report clicks to.
package com.yy.mobile.richtext;

import android.view.View;

public class BaseRichTextFilter {

    public interface OnSpanClickListener {
        void onSpanClicked(View view, Object data);
    }

    protected OnSpanClickListener linkClickListener;

    public void setLinkClickListener(OnSpanClickListener listener) {
        this.linkClickListener = listener;
    }
}
