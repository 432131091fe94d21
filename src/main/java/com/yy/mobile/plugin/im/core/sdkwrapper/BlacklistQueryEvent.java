package com.yy.mobile.plugin.im.core.sdkwrapper;

import java.util.List;

/**
 * One page of the blacklist, carrying the task id of its query.
 */
final class BlacklistQueryEvent extends CodeHolder {

    private final List<Long> uidList;

    BlacklistQueryEvent(int taskId, List<Long> uidList) {
        super(taskId);
        this.uidList = uidList;
    }

    public List<Long> getUidList() {
        return uidList;
    }
}
