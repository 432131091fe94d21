package com.yy.mobile.plugin.im.ui;

import android.view.View;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.widget.StatusLayout;

/**
 * Base of the plug-in's fragments: the host fragment base (core-client registration, handler,
 * dialog manager, page status, toasts) plus the login check and a no-data page with a button.
 */
public class BaseFragment extends BaseLinkFragment {

    public boolean isLogined() {
        return LoginUtil.isLogined();
    }

    public void showNoDataWithBtn(int drawableRes, String text, String buttonText, View.OnClickListener listener) {
        StatusLayout status = getStatusLayout();
        if (status != null) {
            status.showNoData(drawableRes, text, buttonText, listener);
        }
    }
}
