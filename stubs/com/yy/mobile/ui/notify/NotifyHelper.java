// Stand-in for the host's notification helper under another name (same id as NotifyCenter).
package com.yy.mobile.ui.notify;

import java.util.concurrent.atomic.AtomicInteger;

public class NotifyHelper {
    private static final NotifyHelper INSTANCE = new NotifyHelper();

    public final AtomicInteger notificationId = NotifyCenter.LAST_ID;

    public static NotifyHelper getInstance() {
        return INSTANCE;
    }
}
