/*
 * Every IM plug-in activity extends this class. Its lifecycle methods come in pairs: onCreate
 * registers the activity with ICoreManagerBase and onDestroy removes it, and onResume and onPause
 * set and clear the active flag. The handler and the dialog manager are built only when first
 * asked for. Each status helper looks for a StatusLayout first and does nothing when none is
 * found.
 */
package com.yy.mobile.plugin.im;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.StatusLayout;

/**
 * Base of the plug-in's activities. It registers the activity for its @CoreEvent callbacks while
 * it lives, and offers a handler, a dialog manager, the page status (a StatusLayout in the
 * content), the soft keyboard, toasts and network and validity checks.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Built on first getHandler call and bound to the main looper, so anything posted through it
     * runs on the UI thread whichever thread posts it.
     */
    private Handler handler;
    /**
     * Stays null until getDialogLinkManager is first called; that is why onDestroy checks it
     * before dismissing.
     */
    private DialogLinkManager dialogLinkManager;
    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICoreManagerBase.addClient(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume and cleared before super.onPause, so isActive is true only
        // while the activity is fully resumed.
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with addClient in onCreate; without it this activity would stay registered with
        // ICoreManagerBase after it is destroyed.
        ICoreManagerBase.removeClient(this);
        if (dialogLinkManager != null) {
            dialogLinkManager.dismissDialog();
        }
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    /** True while the activity is in front (between onResume and onPause). */
    public boolean isActive() {
        return active;
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public DialogLinkManager getDialogLinkManager() {
        if (dialogLinkManager == null) {
            dialogLinkManager = new DialogLinkManager(this);
        }
        return dialogLinkManager;
    }

    public void showLoadingDialog() {
        getDialogLinkManager().showProgressDialog(getString(R.string.im_loading));
    }

    public void hideIME() {
        // getCurrentFocus is null when no view has focus; hideIME(View) then does nothing.
        hideIME(getCurrentFocus());
    }

    public void hideIME(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showIME(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            // Focus is requested first because showSoftInput acts on the view that holds input
            // focus.
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private StatusLayout getStatusLayout() {
        // Searches the whole window from its decor view, so a StatusLayout anywhere in the content
        // is found; a null result makes showLoading, showNoData and hideStatus do nothing.
        return StatusLayout.find(getWindow().getDecorView());
    }

    public void showLoading() {
        StatusLayout status = getStatusLayout();
        if (status != null) {
            status.showLoading();
        }
    }

    public void showNoData() {
        // Passes 0 as the drawable, and showNoData(int, int) hands it to StatusLayout unchanged.
        showNoData(0, R.string.im_no_data);
    }

    public void showNoData(int drawableRes, int stringRes) {
        StatusLayout status = getStatusLayout();
        if (status != null) {
            status.showNoData(drawableRes, getString(stringRes), null, null);
        }
    }

    public void hideStatus() {
        StatusLayout status = getStatusLayout();
        if (status != null) {
            status.hideStatus();
        }
    }

    public void toast(String text) {
        showTip(text, Toast.LENGTH_SHORT);
    }

    public void toast(int stringRes) {
        toast(getString(stringRes));
    }

    public void showTip(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    public boolean isNetworkAvailable() {
        return BaseLinkFragment.isNetworkAvailable(this);
    }

    /** False, with a toast, when there is no network. */
    public boolean checkNetToast() {
        if (!isNetworkAvailable()) {
            toast(R.string.im_str_network_not_capable);
            return false;
        }
        return true;
    }

    public boolean checkActivityValid() {
        // Valid means neither finishing nor destroyed; isActivityAlive returns exactly this value.
        return !isFinishing() && !isDestroyed();
    }

    public boolean isActivityAlive() {
        return checkActivityValid();
    }

    /** True when the activity was opened with the data it shows (intent extras). */
    public boolean isDataReady() {
        return getIntent() != null && getIntent().getExtras() != null;
    }
}
