// Stand-in for the host's title bar with a text button on the right.
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class SimpleRightTextTitleBar extends SimpleTitleBar {
    private final TextView rightText;

    public SimpleRightTextTitleBar(Context context) {
        this(context, null);
    }

    public SimpleRightTextTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightText = new TextView(context);
        rightText.setTextSize(16);
        rightText.setTextColor(Color.DKGRAY);
        rightText.setGravity(Gravity.CENTER);
        rightText.setPadding(24, 0, 24, 0);
    }

    public void setRightTextBtn(String text, OnClickListener listener) {
        rightText.setText(text);
        rightText.setOnClickListener(listener);
        setRightView(rightText);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }
}
