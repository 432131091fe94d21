package com.yy.mobile.plugin.im.ui;

import com.garvato.core.CoreError;
import com.yy.mobile.plugin.im.core.ImGroupInfo;

/**
 * View contract of the group detail screen (GroupDetailInfoActivity) for GroupDetailPresenter.
 */
public interface GroupDetailPageView extends BaseView {
    void finish();

    boolean isFinishing();

    void showGroupInfo(int groupType, ImGroupInfo groupInfo, boolean isMyGroup, long invitationId, int status);

    void onMsgRcvModeSet(long groupId, long myUid, ImGroupInfo.GroupMsgRcvMode rcvMode, CoreError coreError);
}
