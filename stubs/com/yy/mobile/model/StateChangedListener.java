// Stand-in for the host app's state-store listener (host framework): told after a store applies an action of an interesting class.
package com.yy.mobile.model;

import java.util.List;

public interface StateChangedListener<S> {
    List<Class<? extends Action>> getInterestedActions();

    void onStateChanged(EventWrapper<S> wrapper);
}
