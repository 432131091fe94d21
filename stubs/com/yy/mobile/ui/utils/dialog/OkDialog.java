// Stand-in for the host's OK-only message dialog.
package com.yy.mobile.ui.utils.dialog;

import android.app.Dialog;

public class OkDialog implements BaseDialog {
    private final String message;
    private final boolean cancelable;
    private final OkDialogListener listener;

    public OkDialog(String message, boolean cancelable, OkDialogListener listener) {
        this.message = message;
        this.cancelable = cancelable;
        this.listener = listener;
    }

    @Override
    public void setupDialog(final Dialog dialog) {
        dialog.setCancelable(cancelable);
        DialogViews views = new DialogViews(dialog, null, message);
        views.addButton("确定", 0, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
        views.show();
    }
}
