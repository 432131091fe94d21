/*
 * Contract for a chat-settings screen: show connectivity, loading and toasts, raise a confirm
 * dialog built from target uid, blacklist task id and remark, toggle online visibility, and report
 * whether the screen is active.
 */
package com.yy.mobile.plugin.im.ui;

import android.support.annotation.StringRes;

import com.yy.mobile.ui.utils.dialog.DialogLinkManager;

public interface ChatSettingView extends BaseView {

    void showConnectivity(ImConnectivity connectivity);

    void setLoading(boolean isLoading);

    void showToast(@StringRes int resId);

    void showConfirmDialog(long targetUid, long blacklistTaskId, String remarkName, DialogLinkManager.OkCancelMessageDialogListener listener);

    void setOnlineVisible(boolean visible);

    boolean isActive();
}
