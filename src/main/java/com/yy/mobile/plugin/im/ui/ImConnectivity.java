package com.yy.mobile.plugin.im.ui;

/**
 * IM connection state as the home screen's title shows it.
 */
public enum ImConnectivity {
    Offline("(未连接)"),
    Connecting("(连接中)"),
    Invisible("(隐身)"),
    Online("(在线)");

    private final String displayName;

    ImConnectivity(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
