// Stand-in for the host's page status container: over its content it shows a loading spinner or a no-data picture, text and button, until hideStatus.
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StatusLayout extends FrameLayout {
    private View statusView;

    public StatusLayout(Context context) {
        super(context);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The first StatusLayout in a view tree (the view itself included), or null. */
    public static StatusLayout find(View view) {
        if (view instanceof StatusLayout) {
            return (StatusLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                StatusLayout found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The status view goes into one holder that stays a child once added: a page may switch its
     * status while this layout measures its children (an adapter's getCount does), and removing a
     * child then would break the measure loop.
     */
    private void setStatusView(View view) {
        hideStatus();
        if (statusView == null) {
            statusView = new FrameLayout(getContext());
            addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        ((FrameLayout) statusView).addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        statusView.setVisibility(VISIBLE);
    }

    public void showLoading() {
        LinearLayout box = box();
        box.addView(new ProgressBar(getContext()));
        setStatusView(box);
    }

    public void showNoData(int drawableRes, CharSequence text, String buttonText, View.OnClickListener listener) {
        LinearLayout box = box();
        if (drawableRes != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(drawableRes);
            box.addView(image);
        }
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.GRAY);
        box.addView(textView);
        if (!TextUtils.isEmpty(buttonText)) {
            Button button = new Button(getContext());
            button.setText(buttonText);
            button.setOnClickListener(listener);
            box.addView(button);
        }
        if (listener != null) {
            box.setOnClickListener(listener);
        }
        setStatusView(box);
    }

    public void hideStatus() {
        if (statusView != null) {
            ((FrameLayout) statusView).removeAllViews();
            statusView.setVisibility(GONE);
        }
    }

    private LinearLayout box() {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.WHITE);
        box.setClickable(true);
        return box;
    }
}
