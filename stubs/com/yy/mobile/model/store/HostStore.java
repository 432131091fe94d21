// Stand-in for the host app's own store (host framework): holds HostState; UpdatePresenceAction sets the online state, the last account's too.
package com.yy.mobile.model.store;

import android.support.annotation.NonNull;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.LastLoginAccountInfo;
import com.yy.mobile.model.Reducer;
import com.yy.mobile.model.action.UpdatePresenceAction;

public class HostStore extends Store<HostState> {
    public static final HostStore INSTANCE = new HostStore();

    private HostStore() {
        init(new HostState.Builder(null).build(), new Reducer<HostState, UpdatePresenceAction>() {
            @NonNull
            @Override
            public HostState reduce(UpdatePresenceAction action, HostState state) {
                LastLoginAccountInfo lastAccount = ICoreManagerBase.getAuthCore().getLastLoginAccount();
                if (lastAccount != null) {
                    lastAccount.onlineState = action.getOnlineState();
                }
                return new HostState.Builder(state).setOnlineState(action.getOnlineState()).build();
            }

            @NonNull
            @Override
            public Class<UpdatePresenceAction> getActionClass() {
                return UpdatePresenceAction.class;
            }
        });
    }
}
