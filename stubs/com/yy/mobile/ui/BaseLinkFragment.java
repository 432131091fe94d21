// Stand-in for the host's base fragment: core-client registration, handler, dialog manager, page status (StatusLayout), toasts, network checks.
package com.yy.mobile.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.StatusLayout;

public class BaseLinkFragment extends Fragment {
    private Handler handler;
    private DialogLinkManager dialogLinkManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICoreManagerBase.addClient(this);
    }

    @Override
    public void onDestroy() {
        ICoreManagerBase.removeClient(this);
        if (dialogLinkManager != null) {
            dialogLinkManager.dismissDialog();
        }
        super.onDestroy();
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** The activity's manager from the host's dialog core, as the host's fragment uses. */
    public DialogLinkManager getLinkDialogManager() {
        if (dialogLinkManager == null && getActivity() != null) {
            dialogLinkManager = ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager();
        }
        return dialogLinkManager;
    }

    /** What a tap on the no-data view does; none by default. */
    public View.OnClickListener getLoadListener() {
        return null;
    }

    /** Called by a host pager when scrolling to this page ends. */
    public void onPageScrollComplete(int position) {
    }

    protected StatusLayout getStatusLayout() {
        return StatusLayout.find(getView());
    }

    public void showLoading() {
        StatusLayout status = getStatusLayout();
        if (status != null) {
            status.showLoading();
        }
    }

    public void showNoData() {
        showNoData(0, 0);
    }

    public void showNoData(int drawableRes, int stringRes) {
        StatusLayout status = getStatusLayout();
        if (status != null && getContext() != null) {
            status.showNoData(drawableRes, stringRes == 0 ? "暂无数据" : getContext().getString(stringRes), null,
                    getLoadListener());
        }
    }

    public void hideStatus() {
        StatusLayout status = getStatusLayout();
        if (status != null) {
            status.hideStatus();
        }
    }

    public void toast(String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public void toast(String text, int duration) {
        if (getContext() != null) {
            Toast.makeText(getContext(), text, duration).show();
        }
    }

    public boolean checkActivityValid() {
        return getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable(getContext());
    }

    /** False, with a toast, when there is no network. */
    public boolean checkNetToast() {
        if (!isNetworkAvailable()) {
            toast("网络不给力，请检查网络");
            return false;
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
