// Stand-in for the host's link filter base: sets a list of spans over a range; its ClickSpan reports clicks to the link click listener.
package com.yy.mobile.ui.profile.anchor;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;

import com.yy.mobile.richtext.BaseRichTextFilter;

import java.util.List;

public abstract class RichTextFilter extends BaseRichTextFilter {

    public abstract void applyUrlSpans(Context context, Spannable spannable, int flag, Object param);

    protected void setSpans(List<Object> spans, Spannable spannable, int start, int end, int flags) {
        for (Object span : spans) {
            spannable.setSpan(span, start, end, flags);
        }
    }

    public class ClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if (linkClickListener != null) {
                linkClickListener.onSpanClicked(widget, this);
            }
        }
    }
}
