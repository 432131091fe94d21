/*
 * Drives a chat-settings screen for one target user, whose uid comes from the launch extras. Each
 * action sends a request to a core service, such as profile, friend, blacklist, subscribe or
 * common-concern. Results come back later through the @CoreEvent methods. Those methods drop
 * events that are not about targetUid, update a few shared fields (isFollowed, remarkName,
 * blackListTaskId, deleting, screenShotSent) and push the outcome into the ChatSettingActivity.
 * Call the constructor first, since it registers the presenter, then loadUserData, and finally
 * destroy to unregister. A profile response starts the follow-state query, and that query's result
 * decides what toggleFollow does next.
 */
package com.yy.mobile.plugin.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.core.IImFriendClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.IMineMessageCore;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.plugin.im.ui.addfriend.AddFriendStrategyManager;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.report.utils.ReportScreenShot;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.blackList.IImBlackListClient;
import com.garvato.core.blackList.IImBlackListCore;
import com.garvato.core.foundation.ICommonConcernClient;
import com.garvato.core.foundation.ICommonConcernCore;
import com.garvato.core.foundation.LbsTime;
import com.garvato.core.im.TaskIDUtil;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.report.IReportClient;
import com.garvato.core.report.IReportCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.subscribe.IAttentionFriendClient;
import com.garvato.core.subscribe.ISubscribeClient;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatSettingPresenter {
    private static final String TAG = "MyChatSettingPresenter";
    /**
     * Passed to setResult when a blacklist add succeeds, so the page that opened this screen can
     * tell why it closed.
     */
    public static int BLACKLIST_RESULT_CODE = 10;//拉入黑名单后 返回外面页面使用
    public static final String EXTRA_UID = "extra_uid";
    private ChatSettingActivity view;
    /**
     * Target user's uid, or 0 when the extras lack it. Several callbacks check for 0 before
     * acting.
     */
    private long targetUid;
    /**
     * Filled in by the follow-state query, set by a successful subscribe, cleared by a successful
     * unsubscribe or blacklist add, and read by toggleFollow to choose its branch.
     */
    private boolean isFollowed;
    private String remarkName;
    /**
     * Task id of the latest removeFromBlackList call, or 0 before any call. The batch result is
     * acted on only when its task id matches this one.
     */
    private int blackListTaskId = 0;
    /**
     * Set only by deleteFriend, so the success toast shows only for deletes started from this
     * screen. A delete notice for the same uid from elsewhere still closes the view.
     */
    private boolean deleting = false;//标识删除好友中
    

    // 确保在发送一次
    private boolean screenShotSent = false;

    /**
     * The extras must be non-null, because getLong is called on them. addClient here is paired
     * with removeClient in destroy.
     */
    public ChatSettingPresenter(ChatSettingActivity view, Bundle extras) {
        this.view = view;
        this.targetUid = extras.getLong(EXTRA_UID, 0);
        ICoreManagerBase.addClient(this);
    }

    /**
     * 加载用户信息：用户资料、好友、关注等
     */
    public void loadUserData() {
        // A cached friend entry fills the view and the remark at once; otherwise a detail request
        // is answered later in onRequestDetailUserInfo.
        loadFriendInfo();
        ICoreManagerBase.getCore(IProfileCore.class).requestProfile(targetUid);
        List<Long> uids = new ArrayList<Long>();
        uids.add(targetUid);
        // The common-concern reply arrives in onReceiveCommonConcernResp and the LBS reply in
        // onReceiveLbsTimeResp, each keyed by uid.
        ICoreManagerBase.getCore(ICommonConcernCore.class).queryCommonConcern(uids);
        List<Long> batchUids = new ArrayList<Long>();
        batchUids.add(targetUid);
        ICoreManagerBase.getCore(ICommonConcernCore.class).queryLbsTime(batchUids);
        // The answer arrives in onIsInBlackListRes.
        ICoreManagerBase.getCore(IImBlackListCore.class).checkIsInBlackList(targetUid);
    }

    /**
     * 是否好友
     */
    public boolean isFriend() {
        return ICoreManagerBase.getCore(IImFriendCore.class).isFriend(targetUid);
    }

    /**
     * 加载好友信息：备注等
     */
    private void loadFriendInfo() {
        ImUserInfo userInfo = ICoreManagerBase.getCore(IImFriendCore.class).getFriendInfo(targetUid);
        // With no cached friend entry, remarkName stays null until updateFriendRemarkInfo delivers
        // a remark.
        if (userInfo == null) {
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(targetUid, false);
        } else {
            view.onUserDetailResp(userInfo);
            remarkName = userInfo.getRemarks();
        }
    }

    public String getRemarkName() {
        return this.remarkName;
    }

    /**
     * 请求添加好友
     */
    public void requestAddFriend() {
        // start runs before the request and destroy calls stop. The view's context must be an
        // Activity because of the cast.
        AddFriendStrategyManager.getInstance().start();
        AddFriendStrategyManager.getInstance().requestAddFriendStrategy((Activity) view.getContext(), targetUid);
    }

    /**
     * 删除好友
     */
    public void deleteFriend() {
        // The flag must be set before the request so that onDeleteFriendNotify can see it.
        deleting = true;
        CoreFactory.getCore(IImFriendCore.class).deleteFriend(targetUid);
    }

    /**
     * 加入黑名单
     */
    public void addToBlackList() {
        // Success is handled in onMoveBuddyToBackListNotify, which also closes the screen.
        CoreFactory.getCore(IImBlackListCore.class).addToBlackList(targetUid);
    }

    /**
     * 请求截取屏幕
     */
    public void requestScreenShot() {
        // Reset so that a new report flow can open the report page again. TAG is sent as the
        // context tag, and the callback compares against it to ignore screenshots meant for other
        // screens.
        screenShotSent = false;
        ICoreManagerBase.getCore(IReportCore.class).requestScreenShot(TAG);
        // Fallback: after 1500 ms, reportScreenShot opens the report page if the screenshot
        // callback has not done so already.
        view.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reportScreenShot();
            }
        }, 1500);
    }

    public void reportUser() {
        ImNavigationUtils.toNewPersonPage(view.getContext(), targetUid);
    }

    /**
     * 移出黑名单
     */
    public void removeFromBlackList() {
        List<Long> uids = new ArrayList<>();
        uids.add(targetUid);
        // A new task id, narrowed from long to int, is stored so that onImDelBlackListBatchRes can
        // match its reply to this request.
        blackListTaskId = (int) TaskIDUtil.getInstance().nextTaskId();
        CoreFactory.getCore(IImBlackListCore.class).removeFromBlackList(uids, blackListTaskId);
    }

    /**
     * 关注
     */
    public void toggleFollow() {
        // Not followed: subscribe right away and log an event carrying the target uid as key1.
        // Followed: log a different event code and only ask for confirmation; the unsubscribe
        // happens in the dialog's onOk.
        Property property = new Property();
        if (!isFollowed) {
            ICoreManagerBase.getCore(ISubscribeCore.class).subscribe(targetUid);
            property.putString("key1", String.valueOf(targetUid));
            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "52401", "0004", property);
        } else {
            property.putString("key1", String.valueOf(targetUid));
            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "52401", "0005", property);
            showUnfollowConfirm();
        }
    }

    private void showUnfollowConfirm() {
        // Cancel leaves the follow state unchanged; OK sends the unsubscribe, whose result arrives
        // in onUnSubscribeResult.
        new DialogLinkManager(view.getContext()).showOkCancelDialog("确定不再关注吗？", "确定", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
            @Override
            public void onCancel() {
                //NO OP.
            }

            @Override
            public void onOk() {
                ICoreManagerBase.getCore(ISubscribeCore.class).unSubscribe(targetUid);
            }
        });
    }

    /**
     * 截图回调
     */
    @CoreEvent(coreClientClass = IReportClient.class)
    public void onBroadChatSettingGetScreenShot(String contextTag, String screenShotPath) {
        Logger.info(TAG, "[onBroadChatSettingGetScreenShot] mUid=" + targetUid + ", contextTag="
                + contextTag + ", screenShotPath=" + screenShotPath);
        // The thumbnail is captured before the checks, so it is taken even when the event is
        // ignored.
        String screenShotThumbnail = ReportScreenShot.getScreenShotThumbnail((Activity) view.getContext());
        // Acts only when both uids are positive, the tag equals TAG, nothing has been sent yet and
        // a path exists. Any other case is only logged.
        if (targetUid > 0 && LoginUtil.getUid() > 0
                && !StringUtils.isEmpty(contextTag)
                && contextTag.equals(TAG)
                && !screenShotSent
                && !StringUtils.isEmpty(screenShotPath)) {
            ImNavigationUtils.toUserReport(LoginUtil.getUid(), targetUid, screenShotThumbnail, (Activity) view.getContext());
            screenShotSent = true;
        } else {
            Logger.info(TAG, "mUid = " + targetUid + "UserId = " + LoginUtil.getUid());
        }
    }

    /**
     * Unlike the callback, this check needs no tag or path, only the two uids, and it uses just
     * the thumbnail.
     */
    private void reportScreenShot () {
        if (!screenShotSent) {
            String screenShotThumbnail = ReportScreenShot.getScreenShotThumbnail((Activity) view.getContext());
            if (targetUid > 0 && LoginUtil.getUid() > 0) {
                ImNavigationUtils.toUserReport(LoginUtil.getUid(), targetUid, screenShotThumbnail, view.getContext());
                screenShotSent = true;
            } else {
                Logger.info(TAG, "mUid = " + targetUid + "UserId = " + LoginUtil.getUid());
            }
        }
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo info, boolean isLocalData, CoreError error) {
        Logger.info(TAG, "[onRequestDetailUserInfo] info=" + info + ", isLocalData=" + isLocalData + ", error = " + error + ", userId = " + uid + ", mUid = " + targetUid);
        // Only a successful, non-null result for the target user reaches the view. Replies for
        // other uids are ignored.
        if (error == null && info != null && uid > 0 && uid == targetUid) {
            view.onRequestDetailUserInfo(info);
        }
    }

    /**
     * 获取其他用户信息
     */
    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onRequestProfile(EntUserInfo entUserInfo) {
        Logger.info(this, "onRequestProfile info=" + entUserInfo);
        // When the target's profile arrives, the follow state is queried for the logged-in user
        // with a one-element anchor list.
        if (entUserInfo != null && targetUid != 0 && entUserInfo.uid == targetUid) {
            ArrayList<Long> anchors = new ArrayList<>();
            anchors.add(targetUid);
            ICoreManagerBase.getCore(ISubscribeCore.class).queryBookAnchorBatch((LoginUtil.getUid()), anchors);
        }
    }

    @CoreEvent(coreClientClass = IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult(long currentUid, Map<Long, Boolean> followMap) {
        // Accepts only results for the logged-in user, and stops when the target is that same
        // user.
        if (currentUid != 0 && currentUid == LoginUtil.getUid() && followMap != null) {
            if (currentUid == targetUid) {
                return;
            }
            Iterator<Map.Entry<Long, Boolean>> iterator = followMap.entrySet().iterator();
            // Only the first map entry is read, because the query sent a single anchor. For
            // example, {targetUid: true} sets isFollowed to true and shows the followed state.
            if (iterator.hasNext()) {
                Map.Entry<Long, Boolean> entry = iterator.next();
                if (entry.getKey() == targetUid && view.checkActivityValid()) {
                    isFollowed = entry.getValue();
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(TAG, "[onQueryBookAnchorBatchResult] uid=" + currentUid + ", isFollowed=" + isFollowed);
                    }
                    view.setFollowState(isFollowed);
                }
            }
        }
    }

    /**
     * 订阅事件结果成功
     */
    @CoreEvent(coreClientClass = ISubscribeClient.class)
    public void onSubscribeResult(long uid, boolean success, String errorString) {
        if (targetUid != 0 && targetUid == uid) {
            Logger.info(TAG, "onSubscribeResult anchorUid:" + uid + ",success=" + success);
            // The view receives isFollowed before it is updated, so it sees the state from before
            // the subscribe. The field changes only while the activity is still valid.
            view.onSubscribeResult(success, isFollowed, errorString);
            if (success) {
                if (!isFollowed) {
                    if (view.checkActivityValid()) {
                        isFollowed = true;
                    }
                }
            }
        }
    }

    /**
     * 取消订阅成功
     */
    @CoreEvent(coreClientClass = ISubscribeClient.class)
    public void onUnSubscribeResult(long uid, boolean success) {
        if (targetUid != 0 && uid == targetUid) {
            Logger.info(TAG, "onUnSubscribeResult anchorUid:" + uid + ",success=" + success);
            // isFollowed is cleared only on success and only while the activity is still valid.
            view.onUnsubscribeResult(success);
            if (success) {
                if (view.checkActivityValid()) {
                    isFollowed = false;
                }
            }
        }
    }

    /**
     * 共同关注频道回调通知
     */
    @CoreEvent(coreClientClass = ICommonConcernClient.class)
    public void onReceiveCommonConcernResp(Map<Long, List<Long>> commonConcernMap, Map<Long, String> commonConcernTextMap) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(this, "[onReceiveCommonConcernResp]");
        }
        // Only the text map is used. If the target has no text, the view keeps its current common
        // info.
        if (commonConcernTextMap.get(targetUid) != null) {
            view.setCommonInfo(commonConcernTextMap.get(targetUid));
        }
    }

    /**
     * Lbs距离关系回调通知
     */
    @CoreEvent(coreClientClass = ICommonConcernClient.class)
    public void onReceiveLbsTimeResp(Map<Long, LbsTime> lbsTimeMap) {
        // Passes null to the view when the map has no entry for the target.
        view.onLbsTimeResp(lbsTimeMap.get(targetUid));
    }

    /**
     * 删除好友报错与成功都会在这里
     */
    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onDeleteFriendNotify(long uid, CoreError coreError) {
        if (uid == targetUid) {
            // A null error means success: the toast appears only for a delete started here, but
            // the screen closes in every success case.
            if (coreError == null) {
                // 删除好友成功
                if (deleting) {
                    Toast.makeText(view.getContext().getApplicationContext(), "删除好友成功", Toast.LENGTH_SHORT).show();
                    deleting = false;
                }
                view.finish();
            } else {
                // 删除好友失败
                view.toast("删除好友失败");
            }
        }
    }

    /**
     * 添加好友通知
     */
    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onAddFriendNotify(long sfUid, int requestGroup, ImFriendInfo imFriendInfo) {
        // Runs for every add-friend notice, whatever sfUid is, and recomputes the add-friend
        // button from the target's current friend status.
        view.setAddFriendVisible(ICoreManagerBase.getCore(IImFriendCore.class).isFriend(targetUid));
    }

    /**
     * 是否黑名单回调
     */
    @CoreEvent(coreClientClass = IImBlackListClient.class)
    public void onIsInBlackListRes(int resCode, int taskId, long uid, boolean isInBlackList) {
        Logger.info(TAG, "[onIsInBlackListRes] resCode=" + resCode + ", taskId=" + taskId + ", isBlack=" + isInBlackList);
        // resCode 200 is treated as success. Other codes, or other uids, leave the blacklist state
        // shown as it is.
        if (resCode == 200 && uid == targetUid) {
            view.setBlackListVisible(isInBlackList);
        }
    }

    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void updateFriendRemarkInfo(long uid, String name) {
        if (uid == targetUid) {
            // The remark is stored even when it is empty, but the displayed name changes only for
            // a non-empty remark.
            this.remarkName = name;
            if (!StringUtils.isEmpty(name)) {
                view.setUsername(name, "");
            }
        }
    }

    /**
     * 添加黑名单回调
     */
    @CoreEvent(coreClientClass = IImBlackListClient.class)
    public void onMoveBuddyToBackListNotify(long blackUid, int resCode) {
        Logger.info(TAG, "[onMoveBuddyToBackListNotify] buddyId=" + blackUid + ", resCode=" + resCode);
        // On success the screen clears the follow state, informs the message core, returns
        // BLACKLIST_RESULT_CODE to its caller and closes.
        if ((targetUid == blackUid) && (resCode == 200)) {
            Toast.makeText(view.getContext().getApplicationContext(), "已添加到黑名单，可到设置页面管理", Toast.LENGTH_SHORT).show();
            isFollowed = false;
            ICoreManagerBase.getCore(IMineMessageCore.class).notifyBlackListed(targetUid);
            view.setFollowState(false);
            view.setResult(BLACKLIST_RESULT_CODE, view.getIntent());
            view.finish();
        }
    }

    /**
     * 从黑名单中移除
     */
    @CoreEvent(coreClientClass = IImBlackListClient.class)
    public void onImDelBlackListBatchRes(List<Long> successUids, int taskId, int resCode) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "onImDelBlackListBatchRes taskId=" + taskId);
        }
        // Requires both a success code and the task id saved by removeFromBlackList, so replies to
        // other removals are ignored.
        if (resCode == 200) {
            if (blackListTaskId == taskId) {
                view.onRemoveBlackListSuccess();
            }
        }
    }

    /**
     * Call this when the screen goes away, so the strategy manager stops and no further core
     * events reach this presenter.
     */
    public void destroy() {
        AddFriendStrategyManager.getInstance().stop();
        ICoreManagerBase.removeClient(this);
    }
}
