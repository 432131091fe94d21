// Stand-in for the host's popup component of a channel page: a support DialogFragment registered for its @CoreEvent callbacks while it lives, with login and network checks.
package com.yy.mobile.ui.basicchanneltemplate.component;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.BaseLinkFragment;

public class BasePopupComponent extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICoreManagerBase.addClient(this);
    }

    @Override
    public void onDestroy() {
        ICoreManagerBase.removeClient(this);
        super.onDestroy();
    }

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
