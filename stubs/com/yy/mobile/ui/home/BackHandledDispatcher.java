// Stand-in for the host's activity contract that hands the back key to pushed listeners first.
package com.yy.mobile.ui.home;

public interface BackHandledDispatcher {
    void pushBackPressedListener(BackHandledListener listener);

    /** Removes the listener with this hash code. */
    void popBackPressedListener(int hashCode);
}
