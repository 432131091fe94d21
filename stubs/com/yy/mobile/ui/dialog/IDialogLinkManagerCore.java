// Stand-in for the host's dialog core: the dialog manager of the activity in front.
package com.yy.mobile.ui.dialog;

import com.garvato.core.IBaseCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;

public interface IDialogLinkManagerCore extends IBaseCore {
    /** The dialog manager of the activity in front (the same one while that activity lives), or null with none. */
    DialogLinkManager getDialogLinkManager();

    /** A new dialog manager over the activity in front. */
    DialogLinkManager createLinkManager();
}
