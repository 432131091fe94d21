// Stand-in for the host's dialog button: a text, a style (0 plain, 1 cancel, 2 warning) and a click callback.
package com.yy.mobile.ui.widget.dialog;

public class ButtonItem {

    public interface OnClickListener {
        void onClick();
    }

    public final String text;
    public final int style;
    public final OnClickListener listener;

    public ButtonItem(String text, OnClickListener listener) {
        this(text, 0, listener);
    }

    public ButtonItem(String text, int style, OnClickListener listener) {
        this.text = text;
        this.style = style;
        this.listener = listener;
    }
}
