// Stand-in for the host app's immutable store state (host framework): each state is made by a Builder.
package com.yy.mobile.model.store;

import android.support.annotation.NonNull;

public abstract class State {

    protected State(Builder<?> builder) {
    }

    public abstract static class Builder<T extends State> {
        public Builder() {
        }

        /** Starts from a previous state; the subclass copies its fields. */
        public Builder(T previous) {
        }

        @NonNull
        public abstract State build();
    }
}
