// Stand-in for the host's custom dialog contract: fills a shown Dialog (DialogLinkManager.showDialog).
package com.yy.mobile.ui.utils.dialog;

import android.app.Dialog;

public interface BaseDialog {
    void setupDialog(Dialog dialog);
}
