/*
 * Static helpers that show the prompts around adding a friend through a DialogLinkManager. Each
 * one returns without showing anything when the manager or the context is null. Only the
 * verify-code dialog sends requests; the request-limit prompt opens the friend setting page on OK,
 * and the other two are OK dialogs with no listener.
 */
package com.yy.mobile.plugin.im.ui;

import android.content.Context;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.ui.dialog.VerifyCodeDialog2;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;

/**
 * 加好友相关的提示弹框
 */
public class ImDialogUtil {

    /**
     * 好友请求过多：引导去设置好友验证方式
     */
    public static void showFriendRequestLimitDialog(DialogLinkManager dialogLinkManager, final Context context) {
        if (dialogLinkManager == null || context == null) {
            return;
        }
        dialogLinkManager.showOkCancelDialog("收到的好友请求较多，可以设置好友验证方式", "去设置", "取消",
                new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onOk() {
                        // The context is captured as final so that the OK handler can still open
                        // the setting page after this method returns.
                        ImNavigationUtils.toAddFriendSetting(context);
                    }

                    // Cancel has no action here.
                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * 加好友操作过于频繁
     */
    public static void showTooFrequentDialog(DialogLinkManager dialogLinkManager, Context context) {
        if (dialogLinkManager == null || context == null) {
            return;
        }
        // With a null title and a null listener, only the text shows and OK runs nothing from
        // here.
        dialogLinkManager.showTitledOkDialog(null, "操作过于频繁，请稍后再试", true, true, null);
    }

    /**
     * 加好友需要短信验证码：发送验证码与提交验证码都是带验证码的加好友验证请求，结果见onReqAddBuddyVerifyResSms
     */
    public static void showVerifyCodeDialog(DialogLinkManager dialogLinkManager, Context context, final long uid) {
        if (dialogLinkManager == null || context == null) {
            return;
        }
        dialogLinkManager.showDialog(new VerifyCodeDialog2("添加好友需要短信验证", "确定", "取消", true, false,
                new VerifyCodeDialog2.VerifyController() {
                    @Override
                    public void onSendCode() {
                        // Requesting a code and submitting one both call requestAddBuddyVerify
                        // with the same uid and 1; only the last argument differs, empty here and
                        // the typed code on submit.
                        ICoreManagerBase.getCore(IImFriendCore.class).requestAddBuddyVerify(uid, 1, "", "", "");
                    }

                    @Override
                    public void onSubmit(String code) {
                        // The typed code goes in unchanged; the reply does not come back through
                        // this controller.
                        ICoreManagerBase.getCore(IImFriendCore.class).requestAddBuddyVerify(uid, 1, "", "", code);
                    }

                    @Override
                    public void onCancel() {
                    }
                }));
    }

    /**
     * 今天加好友的次数已达上限
     */
    public static void showAddFriendLimitDialog(DialogLinkManager dialogLinkManager, Context context) {
        if (dialogLinkManager == null || context == null) {
            return;
        }
        // Same form as the too-frequent prompt: no title, no listener, only the text.
        dialogLinkManager.showTitledOkDialog(null, "今天添加好友的次数已达上限，请明天再试", true, true, null);
    }
}
