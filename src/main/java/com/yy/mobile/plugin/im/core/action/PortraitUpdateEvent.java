/*
 * Action carrying one user's uid and a map of portrait urls; the map is kept as passed, not
 * copied.
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;

import java.util.Map;

/**
 * New portrait urls of a user, keyed by size ("100*100", ...).
 */
public final class PortraitUpdateEvent implements Action {

    private final long uid;
    private final Map<String, String> portraitUrls;

    public PortraitUpdateEvent(long uid, Map<String, String> portraitUrls) {
        this.uid = uid;
        this.portraitUrls = portraitUrls;
    }

    public long getUid() {
        return uid;
    }

    public Map<String, String> getPortraitUrls() {
        return portraitUrls;
    }

    /**
     * The returned name is fixed text, so it stays the same even if this class is renamed or
     * moved.
     */
    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.PortraitUpdateEvent";
    }
}
