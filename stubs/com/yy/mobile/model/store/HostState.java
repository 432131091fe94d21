// Stand-in for the host app's own store state (host framework): the signed-in account and its online state.
package com.yy.mobile.model.store;

import android.support.annotation.NonNull;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.AuthCoreImpl;
import com.garvato.core.user.UserInfo;
import com.yy.mobile.bizmodel.login.Account;

public class HostState extends State {
    private final UserInfo.OnlineState onlineState;

    private HostState(Builder builder) {
        super(builder);
        onlineState = builder.onlineState;
    }

    /** The account the host sign-in holds; null when nobody is signed in. */
    public Account getAccount() {
        return ((AuthCoreImpl) ICoreManagerBase.getAuthCore()).getAccount();
    }

    public UserInfo.OnlineState getOnlineState() {
        return onlineState;
    }

    public static class Builder extends State.Builder<HostState> {
        private UserInfo.OnlineState onlineState;

        public Builder(HostState previous) {
            super(previous);
            if (previous != null) {
                onlineState = previous.onlineState;
            }
        }

        public Builder setOnlineState(UserInfo.OnlineState onlineState) {
            this.onlineState = onlineState;
            return this;
        }

        @NonNull
        @Override
        public HostState build() {
            return new HostState(this);
        }
    }
}
