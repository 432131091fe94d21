// Stand-in for the host's IM notification centre: the id of the last chat notification it posted.
package com.yy.mobile.ui.notify;

import java.util.concurrent.atomic.AtomicInteger;

public class NotifyCenter {
    /** Shared by the host's other spellings (NotificationCenter, NotifyHelper). */
    static final AtomicInteger LAST_ID = new AtomicInteger();

    private static final NotifyCenter INSTANCE = new NotifyCenter();

    public final AtomicInteger notifyId = LAST_ID;

    public static NotifyCenter getInstance() {
        return INSTANCE;
    }
}
