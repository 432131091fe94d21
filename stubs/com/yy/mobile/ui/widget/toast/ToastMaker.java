// Stand-in for the host's toast maker: plain toasts, and a span toast (a short-lived popup at the bottom whose text part [start, end) is clickable).
package com.yy.mobile.ui.widget.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

public class ToastMaker {
    private static final long SPAN_TOAST_MILLIS = 3500;

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static PopupWindow makeSpanToast(Activity activity, String text, int start, int end,
                                            final SpanClickCallback callback) {
        TextView view = new TextView(activity);
        view.setBackgroundColor(0xCC000000);
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 16, 24, 16);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (callback.onClick(widget)) {
                    popup.dismiss();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                callback.updateDrawState(ds);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        View anchor = activity.getWindow().getDecorView();
        popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, SPAN_TOAST_MILLIS);
        return popup;
    }
}
