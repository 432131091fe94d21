/*
 * Lets callers check whether an OK/cancel dialog is showing and attach its listener.
 */
package com.yy.mobile.plugin.im.ui;

import com.yy.mobile.ui.utils.dialog.DialogLinkManager;

public interface OkCancelDialogHolder {
    public boolean isDialogShowing();
    public void setDialogListener(DialogLinkManager.OkCancelMessageDialogListener okCancelMessageDialogListener);
}
