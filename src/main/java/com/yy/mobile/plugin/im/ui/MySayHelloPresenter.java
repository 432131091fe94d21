/*
 * Drives the greeting list screen. start registers this object for core callbacks, shows the
 * receive-switch state and asks the message core for the greeting list; stop unregisters it. The
 * core answers through the annotated event methods, which pass results to the view and keep the
 * last successful list in messages. A delete answer triggers a new query, so the list reloads
 * after each deletion. messages also survives recreation through saveState and restoreState, and a
 * task id ties switch-change answers to this presenter's own request.
 */
package com.yy.mobile.plugin.im.ui;

import android.app.Activity;
import android.os.Bundle;

import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.foundation.ICommonConcernClient;
import com.garvato.core.foundation.ICommonConcernCore;
import com.garvato.core.foundation.LbsTime;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.core.IImFriendClient;
import com.yy.mobile.plugin.im.core.IMineMessageClient;
import com.yy.mobile.plugin.im.core.IMineMessageCore;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.MyMessageInfo;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.util.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 打招呼列表的p层：查询陌生人的打招呼消息，删除、清空，接收开关，距离与共同关注
 */
public class MySayHelloPresenter {
    private static final String TAG = "MySayHelloPresenter";
    private static final String KEY_SAY_HELLO_LIST = "KEY_SAY_HELLO_LIST";
    private static final String KEY_RECEIVE_SWITCH = "RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH";

    private IMySayHelloView view;
    private ArrayList<MyMessageInfo> messages = new ArrayList<MyMessageInfo>();
    /**
     * Id of the last switch request, stored as int and compared with the taskId of setting-update
     * callbacks.
     */
    private int switchTaskId;

    public MySayHelloPresenter(IMySayHelloView view) {
        this.view = view;
    }

    private IMineMessageCore messageCore() {
        return ICoreManagerBase.getCore(IMineMessageCore.class);
    }

    /**
     * 每次页面可见时注册回调并重新查询
     */
    public void start() {
        ICoreManagerBase.addClient(this);
        view.setCenterImageVisible(isReceiveSayHelloEnabled());
        messageCore().querySayHelloList();
    }

    public void stop() {
        ICoreManagerBase.removeClient(this);
    }

    public void saveState(Bundle state) {
        state.putParcelableArrayList(KEY_SAY_HELLO_LIST, messages);
    }

    public void restoreState(Bundle state) {
        ArrayList<MyMessageInfo> saved = state.getParcelableArrayList(KEY_SAY_HELLO_LIST);
        if (saved != null) {
            messages = saved;
        }
    }

    public List<MyMessageInfo> getMessages() {
        return messages;
    }

    /**
     * 删除全部打招呼会话
     */
    public void deleteMessages() {
        // Works on a snapshot of the current list and sends one delete per conversation id; each
        // delete answer then triggers a fresh query.
        for (MyMessageInfo info : new ArrayList<MyMessageInfo>(messages)) {
            messageCore().deleteMineMessage(info.id);
        }
    }

    /**
     * 清空全部打招呼会话的聊天记录
     */
    public void clearAllMessages() {
        // Sends one clear request per conversation id in a snapshot of the current list.
        for (MyMessageInfo info : new ArrayList<MyMessageInfo>(messages)) {
            messageCore().clearMineMessage(info.id);
        }
    }

    public boolean isReceiveSayHelloEnabled() {
        return messageCore().getUserMsgSetting(KEY_RECEIVE_SWITCH);
    }

    public void setReceiveSwitch(long taskId, String key, boolean on) {
        // The long id is cast to int, so values above Integer.MAX_VALUE keep only their low 32
        // bits, e.g. 4294967297L becomes 1. The callback match compares against this narrowed
        // value.
        switchTaskId = (int) taskId;
        messageCore().setUserMsgSetting(switchTaskId, key, on);
    }

    public void onMessageClicked(MyMessageInfo info) {
        // Clears the unread count before opening the private chat with the sender.
        // view.getContext() must be an Activity, or the cast throws.
        messageCore().clearUnReadCount(info.id);
        ImNavigationUtils.toPersonalChat((Activity) view.getContext(), info.senderUid);
    }

    public void deleteMessage(MyMessageInfo info) {
        messageCore().deleteMineMessage(info.id);
    }

    /**
     * 查询发送者的共同关注与距离
     */
    public void concernUsers(List<Long> uids) {
        // A null or empty uid list sends no request.
        if (uids == null || uids.isEmpty()) {
            return;
        }
        ICommonConcernCore core = ICoreManagerBase.getCore(ICommonConcernCore.class);
        // Two separate requests; their answers come back through onReceiveCommonConcernResp and
        // onReceiveLbsTimeResp.
        core.queryCommonConcern(uids);
        core.queryLbsTime(uids);
    }

    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onQueryAllMineSayHelloList(int result, List<MyMessageInfo> sayHelloList) {
        // Builds the log string only when debug logging is on.
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "onQueryAllMineSayHelloList result = " + result);
        }
        // The view compares the new list with the presenter's before the presenter keeps it.
        view.onMineMessagesLoaded(result, sayHelloList);
        // Result 0 is taken as success. Any other result or a null list keeps the previous list.
        if (result == 0 && sayHelloList != null) {
            messages = new ArrayList<MyMessageInfo>(sayHelloList);
        }
    }

    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onDeleteMineMessage(int result, long id) {
        // Any delete result, success or not, reloads the list.
        messageCore().querySayHelloList();
    }

    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onUpdateUserMsgSettingState(int taskId, long uid, int resCode) {
        // Only the answer to this presenter's own request for the logged-in user refreshes the
        // icon. resCode is not checked; the state is read again from the stored setting.
        if (taskId == switchTaskId && uid == LoginUtil.getUid()) {
            view.setCenterImageVisible(isReceiveSayHelloEnabled());
        }
    }

    @CoreEvent(coreClientClass = ICommonConcernClient.class)
    public void onReceiveLbsTimeResp(Map<Long, LbsTime> lbsTimeMap) {
        view.updateDistances(lbsTimeMap);
    }

    @CoreEvent(coreClientClass = ICommonConcernClient.class)
    public void onReceiveCommonConcernResp(Map<Long, List<Long>> commonConcern, Map<Long, String> userInfo) {
        view.updateUserInfo(commonConcern, userInfo);
    }

    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onRequestUnFriendListToUI(List<ImFriendInfo> unFriendList, CoreError error) {
        // Only a successful answer asks the view to redraw the list.
        if (error == null) {
            view.refreshList();
        }
    }
}
