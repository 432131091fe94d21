// Stand-in for the host's title bar: a left button, a centre title (or a centre view) and a right area for a view, a layout or an icon button.
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SimpleTitleBar extends RelativeLayout {
    private final ImageView leftButton;
    private final FrameLayout centerLayout;
    private final TextView titleView;
    private final FrameLayout rightLayout;

    public SimpleTitleBar(Context context) {
        this(context, null);
    }

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(height);
        leftButton = new ImageView(context);
        leftButton.setScaleType(ImageView.ScaleType.CENTER);
        leftButton.setVisibility(GONE);
        LayoutParams left = new LayoutParams(height, height);
        left.addRule(ALIGN_PARENT_LEFT);
        left.addRule(CENTER_VERTICAL);
        addView(leftButton, left);

        centerLayout = new FrameLayout(context);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        centerLayout.addView(titleView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        center.addRule(CENTER_IN_PARENT);
        addView(centerLayout, center);

        rightLayout = new FrameLayout(context);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        right.addRule(CENTER_VERTICAL);
        addView(rightLayout, right);
    }

    public void setTitlte(String title) {
        centerLayout.removeAllViews();
        centerLayout.addView(titleView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        titleView.setText(title);
    }

    public void setCenterView(View view) {
        centerLayout.removeAllViews();
        centerLayout.addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setLeftImageBtn(int drawableRes, OnClickListener listener) {
        leftButton.setImageResource(drawableRes);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(VISIBLE);
    }

    public void setLeftBtn(int drawableRes, OnClickListener listener) {
        setLeftImageBtn(drawableRes, listener);
    }

    public void setLeftButton(int drawableRes, OnClickListener listener) {
        setLeftImageBtn(drawableRes, listener);
    }

    public void setRightView(View view) {
        rightLayout.removeAllViews();
        rightLayout.addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void setRightLayout(int layoutRes) {
        setRightView(LayoutInflater.from(getContext()).inflate(layoutRes, rightLayout, false));
    }

    public void setRightImageResource(int drawableRes, OnClickListener listener) {
        ImageView button = new ImageView(getContext());
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setImageResource(drawableRes);
        button.setOnClickListener(listener);
        int size = leftButton.getLayoutParams().width;
        rightLayout.removeAllViews();
        rightLayout.addView(button, new FrameLayout.LayoutParams(size, size, Gravity.CENTER_VERTICAL));
    }

    public void setRightIcon(int drawableRes, OnClickListener listener) {
        setRightImageResource(drawableRes, listener);
    }

    public void setRightAction(int drawableRes, OnClickListener listener) {
        setRightImageResource(drawableRes, listener);
    }
}
