/*
 * Fills a BaseDialog's window with the picture captcha layout. The constructor stores texts, a
 * length cap, the bitmap and a callback, and setupDialog applies them, keeping the layout's own
 * title and button text where a string is null or empty. Confirm dismisses the dialog and then
 * hands the dialog and input field to onConfirm. Cancel and dismiss are forwarded as well, each
 * guarded against a null callback.
 */
package com.yy.mobile.plugin.im.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.mobile.plugin.im.R;
import com.yy.mobile.ui.utils.dialog.BaseDialog;

/**
 * 图片验证码弹框：显示服务端给的验证码图片，用户输入后确认
 */
public class VerifyCodeDialog implements BaseDialog {
    private String title;
    private String message;
    private String confirmText;
    /**
     * Zero or a negative value leaves the input without a length filter.
     */
    private int maxLength;
    private Bitmap captcha;
    private VerifyCodeCallback callback;

    /**
     * @param title       标题，空则用布局里的
     * @param message     提示文字，空则不显示
     * @param confirmText 确定按钮文字，空则用布局里的
     * @param maxLength   输入长度上限，0 不限
     * @param captcha     验证码图片
     * @param callback    回调
     */
    public VerifyCodeDialog(String title, String message, String confirmText, int maxLength, Bitmap captcha, VerifyCodeCallback callback) {
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.maxLength = maxLength;
        this.captcha = captcha;
        this.callback = callback;
    }

    @Override
    public void setupDialog(final Dialog dialog) {
        Window window = dialog.getWindow();
        window.setContentView(R.layout.im_layout_pic_login_dialog);
        // TextUtils.isEmpty is true for both null and "", so either case keeps the layout's title.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.pic_login_title)).setText(title);
        }
        TextView messageView = (TextView) window.findViewById(R.id.pic_login_fail_msg);
        // The message view is only ever made visible here. When message is empty its visibility
        // stays as the layout declares it.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        ((ImageView) window.findViewById(R.id.pic_login_image)).setImageBitmap(captcha);
        final EditText input = (EditText) window.findViewById(R.id.pic_login_input);
        if (maxLength > 0) {
            // setFilters replaces any filters from the layout with this single LengthFilter; for
            // example, maxLength 4 stops input after four characters.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        TextView confirmView = (TextView) window.findViewById(R.id.pic_login_button);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then onConfirm gets the same dialog and the
                // EditText so it can read the typed code.
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm(dialog, input);
                }
            }
        });
        // Android's cancel (back key or outside touch) also dismisses, so onCancel is followed by
        // onDismiss, while confirm yields onDismiss without onCancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onDismiss(dialog);
                }
            }
        });
    }

    /**
     * onDismiss is reached both after confirm and after cancel, making it the one place both paths
     * share.
     */
    public interface VerifyCodeCallback {
        void onConfirm(Dialog dialog, EditText editText);

        void onCancel();

        void onDismiss(Dialog dialog);
    }
}
