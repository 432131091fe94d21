// Stand-in for the host's progress dialog: a spinner and a message.
package com.yy.mobile.ui.utils.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

public class ProgressDialog implements BaseDialog {
    private final String message;
    private final boolean cancelable;
    private final boolean canceledOnTouchOutside;
    private final DialogInterface.OnDismissListener dismissListener;

    public ProgressDialog(String message, boolean cancelable, boolean canceledOnTouchOutside,
                          DialogInterface.OnDismissListener dismissListener) {
        this.message = message;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.dismissListener = dismissListener;
    }

    @Override
    public void setupDialog(Dialog dialog) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnDismissListener(dismissListener);
        DialogViews views = new DialogViews(dialog, null, message);
        views.root.addView(new ProgressBar(dialog.getContext()), 0);
        views.show();
    }
}
