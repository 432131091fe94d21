/*
 * Shows a verification-code dialog whose OK button is enabled only while the code field has text
 * and the dialog link manager reports a dialog showing. The caller supplies a VerifyController
 * subclass. The send button starts a 60-second countdown and calls onSendCode. OK passes the typed
 * code to onSubmit. Cancel hides the keyboard, dismisses, stops the countdown, clears listeners
 * and calls onCancel. The controller pushes tip visibility back into the dialog through
 * dispatchEvent, keyed by the tips view id that setupDialog registers. Most callbacks first check
 * isCoreAvailable and do nothing when it is false.
 */
package com.yy.mobile.plugin.im.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.mobile.plugin.im.R;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.BaseDialog;
import com.yy.mobile.util.CollectionUtils;
import com.garvato.core.ICoreManagerBase;

import java.util.HashMap;

/**
 * 验证码弹框
 */
public class VerifyCodeDialog2 implements BaseDialog {
    private CharSequence message;
    private String confirmText;
    private String cancelText;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    private VerifyController controller;

    /**
     * @param message              显示的文本消息
     * @param confirmText          "确定"按钮文字
     * @param cancelText           "取消"按钮文字
     * @param cancelable           点返回键取消窗口
     * @param canceledOnTouchOutside 触摸窗口外时是否取消
     * @param controller           验证码对话框控制器
     */
    public VerifyCodeDialog2(CharSequence message, String confirmText, String cancelText, boolean cancelable, boolean canceledOnTouchOutside, VerifyController controller) {
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.controller = controller;
    }

    @Override
    public void setupDialog(final Dialog dialog) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.im_layout_im_verify_dialog);
        final TextView confirmView = (TextView) window.findViewById(R.id.dialog_ok_txt);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        TextView messageView = (TextView) window.findViewById(R.id.verify_msg);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the code field take input-method focus so the
        // keyboard requested next can appear.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //弹出软键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // OK starts disabled; the text watcher below enables it once the field has text.
        confirmView.setEnabled(false);

        final TextView tipsView = (TextView) window.findViewById(R.id.verify_tips);
        // The controller calls dispatchEvent with the tips view id and EVENT_SHOW_TIPS or
        // EVENT_HIDE_TIPS to toggle the tip; other event values are ignored. INVISIBLE keeps the
        // tip's space in the layout.
        VerifyEventListener listener = new VerifyEventListener() {
            @Override
            public void onEvent(int event, String data) {
                if (isCoreAvailable()) {
                    if (tipsView != null) {
                        if (event == VerifyController.EVENT_SHOW_TIPS) {
                            tipsView.setVisibility(View.VISIBLE);
                        } else if (event == VerifyController.EVENT_HIDE_TIPS) {
                            tipsView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        };
        // setListener replaces any earlier listener under the same id, so a controller reused
        // across dialogs drives only the newest tips view.
        controller.setListener(R.id.verify_tips, listener);

        final EditText codeEdit = (EditText) window.findViewById(R.id.input_verify_code);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // When CollectionUtils.isEmpty judges the text empty, or isCoreAvailable is false,
                // OK is disabled. The tip is hidden only on the transition from enabled to
                // disabled, not on every keystroke.
                if (CollectionUtils.isEmpty(text) || !isCoreAvailable()) {
                    if (confirmView.isEnabled()) {
                        confirmView.setEnabled(false);
                        if (tipsView != null)
                            tipsView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (!confirmView.isEnabled()) {
                        confirmView.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });

        final Button sendButton = (Button) window.findViewById(R.id.send_verify_code);
        // The button's tag holds the seconds left. Each tick decrements it, updates the label and
        // reposts itself one second later. Example: tag 60 becomes 59 with label 59S重新发送. After 59
        // more ticks newCd reaches 0, and the button is re-enabled with label 发送验证码 and the blue
        // color. The chain stops early once isCoreAvailable is false.
        final Runnable countdownTask = new Runnable() {
            @Override
            public void run() {
                if (isCoreAvailable()) {
                    if (sendButton != null) {
                        // Unboxing requires the tag to be an Integer; the click handler sets it
                        // before posting the first tick.
                        int cd = (int) sendButton.getTag();
                        int newCd = cd - 1;
                        if (newCd == 0) {
                            sendButton.setEnabled(true);
                            sendButton.setText("发送验证码");
                            sendButton.setTextColor(Color.parseColor("#74C7FF"));
                        } else {
                            sendButton.setText(newCd + "S重新发送");
                            sendButton.setTag(newCd);
                            sendButton.postDelayed(this, 1000);
                        }
                    }
                }
            }
        };
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendButton != null && controller != null) {
                    // The button is disabled, greyed and seeded at 60, so the first tick one
                    // second later shows 59. The code request is made only after the countdown has
                    // started.
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(Color.parseColor("#BBBBBB"));
                    sendButton.setText("60S重新发送");
                    sendButton.setTag(60);
                    sendButton.postDelayed(countdownTask, 1000);
                    controller.onSendCode();
                }
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (controller != null) {
                    // OK only forwards the typed code; it neither dismisses the dialog nor stops
                    // the countdown.
                    controller.onSubmit(codeEdit.getText().toString());
                }
            }
        });

        TextView cancelTxt = (TextView) window.findViewById(R.id.dialog_cancel_txt);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelTxt.setText(cancelText);
        }
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The keyboard is hidden explicitly because the window asked for it to be visible.
                if (window != null && codeEdit != null) {
                    InputMethodManager imm = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                }
                dialog.dismiss();

                // The pending tick is removed only while isCoreAvailable is true; otherwise the
                // next tick exits on its own check.
                if (isCoreAvailable()) {
                    if (sendButton != null && countdownTask != null)
                        sendButton.removeCallbacks(countdownTask);
                }

                if (controller != null) {
                    // Listeners are cleared before onCancel, so tip events dispatched from
                    // onCancel no longer reach this dismissed dialog.
                    controller.clearListeners();
                    controller.onCancel();
                }
            }
        });
    }

    /**
     * True only when the dialog link manager core and its manager both exist and the manager
     * reports a dialog showing; any missing piece yields false. The core is looked up afresh on
     * each call.
     */
    private boolean isCoreAvailable() {
        return ICoreManagerBase.getCore(IDialogLinkManagerCore.class)!= null
                && ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager()!= null? ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager().isDialogShowing() : false;
    }

    // 验证码对话框控制器
    abstract public static class VerifyController {
        /**
         * Event codes passed through dispatchEvent; the dialog's listener acts only on these two.
         */
        public static int EVENT_SHOW_TIPS = 1;
        public static int EVENT_HIDE_TIPS = 2;
        /**
         * One listener per id; the dialog registers under its tips view id.
         */
        private HashMap<Integer, VerifyEventListener> listeners = new HashMap<>();

        // 发送验证码
        abstract public void onSendCode();

        // 提交
        abstract public void onSubmit(String code);

        // 取消
        abstract public void onCancel();

        // 控制器派发事件
        public void dispatchEvent(int listenerId, int event) {
            // Unknown ids are ignored, and data is always passed as null.
            if (listeners.containsKey(listenerId)) {
                VerifyEventListener listener = listeners.get(listenerId);
                listener.onEvent(event, null);
            }
        }

        // 外部向控制器注册事件监听器
        public void setListener(int listenerId, VerifyEventListener listener) {
            listeners.put(listenerId, listener);
        }

        // 及时清理事件监听器
        public void clearListeners() {
            // Called by the dialog's Cancel handler before onCancel.
            listeners.clear();
        }
    }

    // 验证码对话框内部事件监听器
    public interface VerifyEventListener {
        // 自定义事件
        void onEvent(int event, String data);
    }
}
