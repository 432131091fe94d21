// Stand-in for the host app's version helper (com.yy.mobile.util): the package's version name, channel meta-data, dotted-version compare.
package com.yy.mobile.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppVersionUtils {

    public static Version get(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Version v = parse(pm.getPackageInfo(context.getPackageName(), 0).versionName);
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            v.channel = ai.metaData == null ? "" : ai.metaData.getString("channel", "");
            return v;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Version getVersionInfo(Context context) {
        return get(context);
    }

    public static Version parse(String versionName) {
        return new Version(versionName == null ? "" : versionName);
    }

    public static class Version {

        private final String name;
        private String channel = "";

        Version(String name) {
            this.name = name;
        }

        public String getVersionName() {
            return name;
        }

        public String getChannel() {
            return channel;
        }

        /** Compares the dotted numbers part by part; a missing or non-numeric part counts as 0. */
        public boolean isNewerThan(Version other) {
            String[] a = name.split("\\.");
            String[] b = other.name.split("\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? StringUtils.toIntSafe(a[i]) : 0;
                int y = i < b.length ? StringUtils.toIntSafe(b[i]) : 0;
                if (x != y) {
                    return x > y;
                }
            }
            return false;
        }
    }
}
