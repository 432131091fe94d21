// Stand-in for the host's dialog core implementation: one DialogLinkManager per activity, for the one in front (HostUi).
package com.yy.mobile.ui.dialog;

import android.app.Activity;

import com.garvato.core.AbstractBaseCore;
import com.yy.mobile.ui.HostUi;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;

import java.util.Map;
import java.util.WeakHashMap;

public class DialogLinkManagerCoreImpl extends AbstractBaseCore implements IDialogLinkManagerCore {
    private final Map<Activity, DialogLinkManager> managers = new WeakHashMap<>();

    @Override
    public synchronized DialogLinkManager getDialogLinkManager() {
        Activity activity = HostUi.currentActivity();
        if (activity == null) {
            return null;
        }
        DialogLinkManager manager = managers.get(activity);
        if (manager == null) {
            manager = new DialogLinkManager(activity);
            managers.put(activity, manager);
        }
        return manager;
    }

    @Override
    public DialogLinkManager createLinkManager() {
        Activity activity = HostUi.currentActivity();
        return activity == null ? null : new DialogLinkManager(activity);
    }
}
