// Stand-in for the host app's state-store event (host framework): the action a store has just applied.
package com.yy.mobile.model;

public class EventWrapper<S> {
    /** The applied action, under both names the callers read. */
    public final Action action;
    public final Action payload;

    public EventWrapper(Action action) {
        this.action = action;
        this.payload = action;
    }
}
