// Stand-in for the host app's own store (host framework): holds HostState; UpdatePresenceAction sets the online state, kept as the last account's.
package com.yy.mobile.model.store;

import android.support.annotation.NonNull;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.model.Reducer;
import com.yy.mobile.model.action.UpdatePresenceAction;

public class HostStore extends Store<HostState> {
    public static final HostStore INSTANCE = new HostStore();

    private HostStore() {
        init(new HostState.Builder(null).build(), new Reducer<HostState, UpdatePresenceAction>() {
            @NonNull
            @Override
            public HostState reduce(UpdatePresenceAction action, HostState state) {
                ICoreManagerBase.getAuthCore().getLastLoginAccount().onlineState = action.getOnlineState();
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
