// Stand-in for the host's popup component of a channel page: a support DialogFragment with login and network checks.
package com.yy.mobile.ui.basicchanneltemplate.component;

import android.support.v4.app.DialogFragment;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.BaseLinkFragment;

public class BasePopupComponent extends DialogFragment {

    public void dismissPopup() {
        dismissAllowingStateLoss();
    }

    public boolean isNetworkAvailable() {
        return BaseLinkFragment.isNetworkAvailable(getContext());
    }

    public boolean isLoggedIn() {
        return LoginUtil.isLogined();
    }
}
