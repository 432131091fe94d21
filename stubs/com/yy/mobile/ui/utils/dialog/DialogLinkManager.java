// Stand-in for the host's dialog manager: shows one dialog at a time over its activity, built from plain views.
package com.yy.mobile.ui.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.yy.mobile.ui.widget.dialog.ButtonItem;

import java.util.List;

public class DialogLinkManager {

    public interface OkCancelDialogListener {
        void onOk();

        void onCancel();
    }

    public interface OkCancelMessageDialogListener {
        void onOk(String message, String extraMessage);

        void onCancel();
    }

    public interface OkDialogListener extends com.yy.mobile.ui.utils.dialog.OkDialogListener {
    }

    private final Context context;
    private Dialog dialog;

    public DialogLinkManager(Context context) {
        this.context = context;
    }

    private boolean canShow() {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    /** Shows a new dialog in place of the current one, then lets the BaseDialog fill it. */
    public void showDialog(BaseDialog baseDialog) {
        if (!canShow()) {
            return;
        }
        dismissDialog();
        dialog = new Dialog(context);
        dialog.show();
        baseDialog.setupDialog(dialog);
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public boolean isShowing() {
        return isDialogShowing();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void dismiss() {
        dismissDialog();
    }

    public void show(String message) {
        showProgressDialog(message);
    }

    public void showProgressDialog(String message) {
        showDialog(new ProgressDialog(message, true, false, null));
    }

    public void showOkCancelDialog(String message, boolean cancelable, OkCancelDialogListener listener) {
        showTitledOkCancelDialog(null, message, "确定", "取消", cancelable, cancelable, listener);
    }

    public void showOkCancelDialog(String message, String okText, String cancelText, OkCancelDialogListener listener) {
        showTitledOkCancelDialog(null, message, okText, cancelText, true, true, listener);
    }

    public void showOkCancelDialog(String message, String okText, String cancelText, boolean cancelable,
                                   boolean canceledOnTouchOutside, OkCancelDialogListener listener) {
        showTitledOkCancelDialog(null, message, okText, cancelText, cancelable, canceledOnTouchOutside, listener);
    }

    public void showOkCancelDialog(String title, String message, String okText, String cancelText, boolean cancelable,
                                   boolean canceledOnTouchOutside, OkCancelDialogListener listener) {
        showTitledOkCancelDialog(title, message, okText, cancelText, cancelable, canceledOnTouchOutside, listener);
    }

    public void showTitledOkCancelDialog(final String title, final String message, final String okText,
                                         final String cancelText, final boolean cancelable,
                                         final boolean canceledOnTouchOutside, final OkCancelDialogListener listener) {
        showDialog(new BaseDialog() {
            @Override
            public void setupDialog(Dialog dialog) {
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                DialogViews views = new DialogViews(dialog, title, message);
                views.addButton(okText, 0, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onOk();
                        }
                    }
                });
                views.addButton(cancelText, 1, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
                views.show();
            }
        });
    }

    public void showTitledOkDialog(final String title, final String message, final boolean cancelable,
                                   final boolean canceledOnTouchOutside,
                                   final com.yy.mobile.ui.utils.dialog.OkDialogListener listener) {
        showDialog(new BaseDialog() {
            @Override
            public void setupDialog(Dialog dialog) {
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                DialogViews views = new DialogViews(dialog, title, message);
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
        });
    }

    /** A titled column of buttons with a last cancel button; every list form of the host ends here. */
    public void showButtonDialog(final String title, final List<ButtonItem> items, final ButtonItem cancelItem,
                                 final boolean cancelable, final boolean canceledOnTouchOutside) {
        showDialog(new BaseDialog() {
            @Override
            public void setupDialog(Dialog dialog) {
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                DialogViews views = new DialogViews(dialog, title, null);
                if (items != null) {
                    for (ButtonItem item : items) {
                        addItem(views, item, item.style);
                    }
                }
                if (cancelItem != null) {
                    addItem(views, cancelItem, 1);
                }
                views.show();
            }
        });
    }

    private static void addItem(DialogViews views, final ButtonItem item, int style) {
        views.addButton(item.text, style, new Runnable() {
            @Override
            public void run() {
                if (item.listener != null) {
                    item.listener.onClick();
                }
            }
        });
    }

    public void showButtonListDialog(String title, List<ButtonItem> items, ButtonItem cancelItem,
                                     boolean cancelable, boolean canceledOnTouchOutside) {
        showButtonDialog(title, items, cancelItem, cancelable, canceledOnTouchOutside);
    }

    public void showCommonPopupDialog(String title, List<ButtonItem> items, ButtonItem cancelItem,
                                      boolean cancelable, boolean canceledOnTouchOutside) {
        showButtonDialog(title, items, cancelItem, cancelable, canceledOnTouchOutside);
    }

    public void showPopupDialogWithCancelItem(String title, List<ButtonItem> items, ButtonItem cancelItem,
                                              boolean cancelable, boolean canceledOnTouchOutside) {
        showButtonDialog(title, items, cancelItem, cancelable, canceledOnTouchOutside);
    }

    public void showButtonItemsDialog(List<ButtonItem> items, ButtonItem cancelItem, boolean cancelable,
                                      boolean canceledOnTouchOutside) {
        showButtonDialog(null, items, cancelItem, cancelable, canceledOnTouchOutside);
    }

    public void showCommonPopupDialog(String title, List<ButtonItem> items, String cancelText,
                                      boolean cancelable, boolean canceledOnTouchOutside) {
        showButtonDialog(title, items, new ButtonItem(cancelText, 1, null), cancelable, canceledOnTouchOutside);
    }

    public void showPopupDialog(String title, List<ButtonItem> items, String cancelText,
                                boolean cancelable, boolean canceledOnTouchOutside) {
        showButtonDialog(title, items, new ButtonItem(cancelText, 1, null), cancelable, canceledOnTouchOutside);
    }

    public void showPopupMenu(String title, List<ButtonItem> items, String cancelText,
                              boolean cancelable, boolean canceledOnTouchOutside) {
        showButtonDialog(title, items, new ButtonItem(cancelText, 1, null), cancelable, canceledOnTouchOutside);
    }
}
