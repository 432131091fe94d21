/*
 * View contract for the greetings list. It receives loaded messages with an error code, distances
 * per uid, common concerns and user info, and it controls its empty state, its center image and
 * its list refresh.
 */
package com.yy.mobile.plugin.im.ui;

import android.os.Handler;

import com.garvato.core.foundation.LbsTime;
import com.yy.mobile.plugin.im.core.MyMessageInfo;

import java.util.List;
import java.util.Map;

/**
 * View contract of the greetings list (MySayHelloFragment) for MySayHelloPresenter.
 */
public interface IMySayHelloView extends BaseView {
    void showEmptyIfNeeded();

    Handler getHandler();

    void setCenterImageVisible(boolean visible);

    void onMineMessagesLoaded(int error, List<MyMessageInfo> messages);

    void updateDistances(Map<Long, LbsTime> uidDistance);

    void updateUserInfo(Map<Long, List<Long>> commonConcern, Map<Long, String> userInfo);

    void refreshList();
}
