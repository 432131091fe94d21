/*
 * Builds and shows the two clear-messages confirmation popups, each with one action button wired
 * to the caller's listener plus a cancel label. Both fetch the shared DialogLinkManager from
 * IDialogLinkManagerCore at call time and show nothing if it is null, so callers get no signal
 * that no dialog appeared.
 */
package com.yy.mobile.plugin.im.ui;

import android.content.Context;

import com.yy.mobile.plugin.im.R;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.garvato.core.ICoreManagerBase;

import java.util.ArrayList;
import java.util.List;

public class ClearMessageDialogs {


    public static void showClearConfirmDialog(Context context, ButtonItem.OnClickListener listener){
        List<ButtonItem> buttonItems = new ArrayList<>();
        buttonItems.add(new ButtonItem(context.getString(R.string.im_str_my_message_clear_confirm_clear), listener));
        DialogLinkManager linkManager = ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager();

        if (linkManager != null) {
            linkManager.showPopupDialog(context.getString(R.string.im_str_my_message_clear_confirm_title),buttonItems,context.getString(R.string.im_str_cancel), true, true);
        }
    }

    public static void showClearRecordDialog(Context context, ButtonItem.OnClickListener listener){
        List<ButtonItem> buttonItems = new ArrayList<>();
        // This button uses the ButtonItem constructor that takes an extra int, passed as 2, where
        // the confirm dialog's button does not; titles and labels come from different string
        // resources.
        buttonItems.add(new ButtonItem(context.getString(R.string.im_str_my_message_clear_record), 2, listener));
        DialogLinkManager linkManager = ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager();

        if (linkManager != null) {
            linkManager.showPopupDialog(context.getString(R.string.im_str_my_message_clear_record_confirm_title),buttonItems,context.getString(R.string.im_str_cancel), true, true);
        }
    }
}
