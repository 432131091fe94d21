// Stand-in for the host app's preferences (com.yy.mobile.util.pref), over the app's SharedPreferences.
package com.yy.mobile.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.mobile.config.AppConfig;

public class PrefHelper {

    private static PrefHelper instance;

    private final SharedPreferences prefs;

    protected PrefHelper(String name) {
        prefs = AppConfig.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized PrefHelper getInstance() {
        if (instance == null) {
            instance = new PrefHelper("host_pref");
        }
        return instance;
    }

    public static PrefHelper instance() {
        return getInstance();
    }

    public static PrefHelper getDefault() {
        return getInstance();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
