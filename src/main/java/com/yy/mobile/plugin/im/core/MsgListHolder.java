/*
 * Bundles a primary and a secondary list of ImMsgSyncResult, with a lookup over the primary list
 * only.
 */
package com.yy.mobile.plugin.im.core;

import java.util.List;

public class MsgListHolder {
	private final List<ImMsgSyncResult> primaryList;
    private final List<ImMsgSyncResult> secondaryList;

    public MsgListHolder(List<ImMsgSyncResult> primaryList, List<ImMsgSyncResult> secondaryList) {
        this.primaryList = primaryList;
        this.secondaryList = secondaryList;
    }

    public List<ImMsgSyncResult> getPrimaryList() {
        return primaryList;
    }

    /**
     * Scans the list in order, comparing seq with getSyncTime(), and returns the first match or
     * null.
     */
    public ImMsgSyncResult findBySeqId(long seq) {
        for (ImMsgSyncResult r : primaryList) {
            if (r.getSyncTime() == seq) {
                return r;
            }
        }
        return null;
    }

    public List<ImMsgSyncResult> getSecondaryList() {
        return secondaryList;
    }
}
