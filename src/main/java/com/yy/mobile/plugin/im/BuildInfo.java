/*
 * Compile-time constants identifying this plugin build: package, debug flag, build type, flavor
 * and version.
 */
package com.yy.mobile.plugin.im;

public final class BuildInfo {

    public static final String packageName = "com.yy.mobile.plugin.im";

    /**
     * Being a compile-time constant, this value is inlined into callers when they are compiled.
     */
    public static final boolean debug = false;

    public static final String buildType = "release";

    public static final String flavor = "";

    public static final int versionCode = 1260;

    public static final String versionName = "87.1.1";

}
