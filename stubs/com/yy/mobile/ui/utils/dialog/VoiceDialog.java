// Stand-in for the host's voice-recording hint dialog (e.g. "release to cancel").
package com.yy.mobile.ui.utils.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

public class VoiceDialog implements BaseDialog {
    private final String message;
    private final boolean cancelable;
    private final DialogInterface.OnDismissListener dismissListener;

    public VoiceDialog(String message, boolean cancelable, DialogInterface.OnDismissListener dismissListener) {
        this.message = message;
        this.cancelable = cancelable;
        this.dismissListener = dismissListener;
    }

    @Override
    public void setupDialog(Dialog dialog) {
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(dismissListener);
        new DialogViews(dialog, null, message).show();
    }
}
