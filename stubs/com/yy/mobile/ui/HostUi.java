// Stand-in for the host app's UI setup: adds the host's resources (host-res.apk, package id 0x24, and host-app-res.apk, the host app's own 0x7f) to the app's asset manager, as a host adds a plug-in's apk, and follows the activity in front for the host's UI services.
package com.yy.mobile.ui;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.os.Bundle;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;

public class HostUi {
    private static Activity current;
    private static Application attachedTo;

    /** Once an application, when the host starts: its resources, then activity tracking. */
    public static synchronized void attach(Application app) {
        if (attachedTo == app) {
            return;
        }
        current = null;
        for (String name : new String[]{"host-res.apk", "host-app-res.apk"}) {
            try {
                URL apk = HostUi.class.getClassLoader().getResource(name);
                if (apk == null) {
                    throw new IllegalStateException(name + " is not on the class path");
                }
                AssetManager assets = app.getAssets();
                Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
                addAssetPath.invoke(assets, new File(apk.toURI()).getPath());
            } catch (Exception e) {
                throw new IllegalStateException("cannot add the host resources " + name, e);
            }
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                current = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                current = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (current == activity) {
                    current = null;
                }
            }
        });
        attachedTo = app;
    }

    /** The activity last created or resumed and not yet destroyed, or null. */
    public static Activity currentActivity() {
        return current;
    }
}
