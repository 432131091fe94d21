// Stand-in for the host app's configuration (host framework): the application context the host sets at start, and its data folder.
package com.yy.mobile.config;

import android.content.Context;

import com.garvato.core.ICoreManagerBase;

import java.io.File;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private Context context;

    public static AppConfig getInstance() {
        return instance;
    }

    /** Called by the host when it starts. */
    public void setContext(Context context) {
        this.context = context;
        ICoreManagerBase.appContext = context;
    }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context;
    }

    public File getDataDir() {
        return context == null ? null : context.getDataDir();
    }
}
