// Stand-in for the host's back-key listener a page can push on its activity.
package com.yy.mobile.ui.home;

public interface BackHandledListener {
    void onBackPressed();
}
