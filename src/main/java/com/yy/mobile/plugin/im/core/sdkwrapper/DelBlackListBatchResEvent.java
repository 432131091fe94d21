package com.yy.mobile.plugin.im.core.sdkwrapper;

/**
 * Reply to a batch removal from the blacklist, carrying its task id.
 */
final class DelBlackListBatchResEvent extends CodeHolder {

    DelBlackListBatchResEvent(int taskId) {
        super(taskId);
    }
}
