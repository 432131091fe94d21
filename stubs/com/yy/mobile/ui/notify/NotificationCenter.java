// Stand-in for the host's notification centre under another name (same id as NotifyCenter).
package com.yy.mobile.ui.notify;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationCenter {
    private static final NotificationCenter INSTANCE = new NotificationCenter();

    public final AtomicInteger notificationId = NotifyCenter.LAST_ID;

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }
}
