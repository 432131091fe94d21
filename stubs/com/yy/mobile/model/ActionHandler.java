// Stand-in for the host app's state-store middleware (host framework): turns an accepted action into further actions.
package com.yy.mobile.model;

import io.reactivex.Observable;

public interface ActionHandler {
    boolean accepts(Action action);

    Observable<? extends Action> handle(Action action);
}
