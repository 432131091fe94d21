// Stand-in for the host app's soft-keyboard helper (com.yy.mobile.util), over InputMethodManager.
package com.yy.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            hideSoftInput(activity, activity.getCurrentFocus());
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity != null) {
            hideSoftInput(activity, view);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (view != null) {
            imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view, int flags) {
        view.requestFocus();
        imm(context).showSoftInput(view, flags);
    }

    public static void showKeyboard(Context context, View view, int flags) {
        showSoftInput(context, view, flags);
    }

    public static void showKeyboardDelayed(final Context context, final View view, long delay) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(context, view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delay);
    }
}
