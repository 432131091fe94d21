/*
 * View contract that the chat settings presenter calls back into. It mixes Activity methods
 * (handler, intent, result, finish) with screen updates for follow state, subscription results,
 * user details, names, and the add-friend and blacklist controls.
 */
package com.yy.mobile.plugin.im.ui;

import android.content.Intent;
import android.os.Handler;

import com.garvato.core.foundation.LbsTime;
import com.garvato.core.user.UserInfo;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;

/**
 * View contract of the per-user chat settings screen (MyChatSettingActivity) for ChatSettingPresenter.
 */
public interface ChatSettingActivity extends BaseView {
    Handler getHandler();

    /**
     * Callers can test this before touching the screen after an asynchronous reply.
     */
    boolean checkActivityValid();

    void finish();

    Intent getIntent();

    void setResult(int resultCode, Intent data);

    void toast(String text);

    void setFollowState(boolean isFollowed);

    void onSubscribeResult(boolean success, boolean isUnsubscribe, String errorMsg);

    void onUnsubscribeResult(boolean success);

    void setCommonInfo(String commonInfo);

    void onLbsTimeResp(LbsTime lbsTime);

    void onUserDetailResp(ImUserInfo userInfo);

    void onRequestDetailUserInfo(UserInfo userInfo);

    /**
     * The remark and the username arrive separately, and the view decides how to show them.
     */
    void setUsername(String remarks, String username);

    void setAddFriendVisible(boolean isNotFriend);

    void setBlackListVisible(boolean isNotBlackList);

    void onRemoveBlackListSuccess();
}
