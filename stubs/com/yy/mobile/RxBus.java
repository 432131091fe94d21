// Stand-in for the host app's Rx bus (host framework): the same bus as EventCenter's default one.
package com.yy.mobile;

public class RxBus {
    public static EventCenter getInstance() {
        return EventCenter.getDefault();
    }
}
