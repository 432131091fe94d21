/*
 * Presenter for the chat home screen. It holds a share-mode flag and a display state, drives the
 * ChatSettingView from connectivity, IM login and unread-count changes, and starts IM reconnects.
 * setView must come before any callback that touches the view, and register and unregister add and
 * remove this object as a core client so that the @CoreEvent login handler is delivered. In share
 * mode it reports a dialog as showing, and when it is given a dialog listener it shows a confirm
 * dialog for the channel ids read from the hosting activity's intent.
 */
package com.yy.mobile.plugin.im.ui;

import android.app.Activity;
import android.content.Intent;

import com.yy.mobile.bizmodel.login.ILoginCore;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImLoginClient;
import com.yy.mobile.plugin.im.core.IMineMessageCore;
import com.yy.mobile.plugin.im.core.ImLoginCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.LastLoginAccountInfo;
import com.garvato.core.user.UserInfo;
import com.garvato.core.utils.IConnectivityCore;

/**
 * 我的聊天首页（MyChatActivity）的业务逻辑：分享模式、当前页、连接状态、未读数
 */
public class ChatPresenterImpl implements OkCancelDialogHolder {

    private static final String TAG = "ChatPresenterImpl";

    /**
     * Set only through setView and used without a null check, so every handler below needs it set
     * first.
     */
    private ChatSettingView view;

    /** 分享频道模式：点选好友或群后弹确认框 */
    private boolean shareMode;

    /**
     * An int that this class only stores and returns.
     */
    private int displayState;

    public void setView(ChatSettingView view) {
        this.view = view;
    }

    public void setActive(boolean shareMode) {
        this.shareMode = shareMode;
    }

    /**
     * Share mode doubles as the showing flag: this is true whenever share mode is on, whether or
     * not a dialog is on screen.
     */
    @Override
    public boolean isDialogShowing() {
        return shareMode;
    }

    /**
     * A share target was picked: confirm the share of the channel the page was opened with.
     */
    @Override
    public void setDialogListener(DialogLinkManager.OkCancelMessageDialogListener listener) {
        // The view's context is cast to Activity, so the view must belong to an activity; missing
        // extras default to 0 for both sid and ssid.
        Intent intent = ((Activity) view.getContext()).getIntent();
        long sid = intent.getLongExtra("my_chat_sid", 0L);
        long ssid = intent.getLongExtra("my_chat_ssid", 0L);
        view.showConfirmDialog(sid, ssid, "", listener);
    }

    public void setDisplayState(int displayState) {
        this.displayState = displayState;
    }

    public int getDisplayState() {
        return displayState;
    }

    public void register() {
        ICoreManagerBase.addClient(this);
    }

    public void unregister() {
        ICoreManagerBase.removeClient(this);
    }

    public void onConnectivityChanged(IConnectivityCore.ConnectivityState from, IConnectivityCore.ConnectivityState to) {
        // Losing the network shows the online bar and a toast. Any other target state shows the
        // bar only while IM is not logged in.
        if (to == IConnectivityCore.ConnectivityState.NetworkUnavailable) {
            view.setOnlineVisible(true);
            view.showToast(R.string.im_internet_connect_normal);
        } else {
            view.setOnlineVisible(!ImLoginCore.getInstance().isImLoggedIn());
        }
    }

    /**
     * 状态栏点击：未登录IM时重连
     */
    public void handleLoginAction() {
        // Reconnects only when not logged in, so taps while logged in start no new connection.
        if (!ImLoginCore.getInstance().isImLoggedIn()) {
            Logger.info(TAG, "reconnect im from status bar");
            ImLoginCore.getInstance().connect();
        }
    }

    public void refreshUnreadCount() {
        CoreFactory.getCore(IMineMessageCore.class).refreshUnreadCount();
    }

    /**
     * 消息页签的红点跟随未读数
     */
    public void onUnreadCountChanged(int strongCount, int weakCount) {
        // The sum of both counts decides: strong 2 and weak 0 give 2 > 0, so true; 0 and 0 give
        // false.
        view.setLoading(strongCount + weakCount > 0);
    }

    /**
     * Delivered through the core client registration, so this fires only between register and
     * unregister.
     */
    @CoreEvent(value = IImLoginClient.class)
    public void onImStateChange(IImLoginClient.ImState state) {
        switch (state) {
            case Logined:
                view.setOnlineVisible(false);
                // Shows Invisible only when a last-login account exists and its online state is
                // Invisible; a null account or any other state shows Online.
                LastLoginAccountInfo account = ICoreManagerBase.getCore(ILoginCore.class).getLastLoginAccount();
                view.showConnectivity(account != null && account.onlineState == UserInfo.OnlineState.Invisible
                        ? ImConnectivity.Invisible : ImConnectivity.Online);
                break;
            // All four in-progress states map to Connecting and leave the online bar as it is.
            case Connecting:
            case Logining:
            case AutoRelogin:
            case TryAutoRelogin:
                view.showConnectivity(ImConnectivity.Connecting);
                break;
            // Any other ImState value counts as offline and shows the bar.
            default:
                view.setOnlineVisible(true);
                view.showConnectivity(ImConnectivity.Offline);
                break;
        }
    }
}
