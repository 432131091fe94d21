// Stand-in for the host app's state-store reducer (host framework): makes the next state from an action of its class.
package com.yy.mobile.model;

import android.support.annotation.NonNull;

import com.yy.mobile.model.store.State;

public interface Reducer<S extends State, A extends Action> {
    @NonNull
    S reduce(A action, S state);

    @NonNull
    Class<A> getActionClass();
}
