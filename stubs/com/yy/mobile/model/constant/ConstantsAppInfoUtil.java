// Stand-in for the host app's build constants (host framework): whether this host build hides the say-hello feature.
package com.yy.mobile.model.constant;

public class ConstantsAppInfoUtil {
    private static final boolean SAY_HELLO_HIDDEN = false;

    public static boolean isSayHelloHidden() {
        return SAY_HELLO_HIDDEN;
    }

    public static boolean isSayHiHidden() {
        return SAY_HELLO_HIDDEN;
    }
}
