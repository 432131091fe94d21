// Stand-in for the host app's state-store action (host framework).
package com.yy.mobile.model;

public interface Action {
    String getActionTypeName();
}
