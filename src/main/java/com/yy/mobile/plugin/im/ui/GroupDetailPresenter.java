/*
 * Drives a group or group-folder detail page: it reads ids from the launch Bundle, loads details
 * from the group core, and turns join, accept-invitation, quit and receive-mode actions into core
 * requests. The constructor registers the presenter as a core client so the @CoreEvent methods
 * receive results, and destroy unregisters it and cancels any pending timeout. A request that
 * waits on the network shows a progress dialog and posts timeoutTask for ten seconds; the result
 * handlers dismiss the dialog and remove that task. Lookups by alias first resolve group and
 * folder ids, then repeat the detail request with those ids.
 */
package com.yy.mobile.plugin.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImGroupClient;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.ToastUtil;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.asynctask.DelayedTaskRunner;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailPresenter {
    public static final String TAG = "GroupDetailInfoPresenter";
    /**
     * Page the presenter reports to; its context is used for every toast, string lookup and
     * navigation.
     */
    private GroupDetailPageView view;
    /**
     * Chooses where a successful quit leads: 0 opens the chat list and closes the page, and 1
     * returns to the current channel when topSid is non-zero. Other values navigate nowhere. It is
     * read from the Bundle only when no group list is passed.
     */
    private int optionSurface = 0;
    /**
     * Non-zero means the page was opened by alias, so details are first requested by alias.
     * handleGroupByAliasResult sets it back to 0 once real ids are known.
     */
    private long aliasId;
    private long groupId;
    private long folderId;
    /**
     * Cached info found by loadGroupInfo. While non-null, requestGroupInfo posts no loading dialog
     * or timeout, and handleGroupInfoResult leaves the timeout alone.
     */
    private ImGroupInfo queriedGroupInfo;
    /**
     * 当前群或群文件夹详情
     */
    private ImGroupInfo currentGroupInfo;
    /**
     * Invitation fields from the Bundle. type, inviterUid and checkSum go to
     * acceptJoinGroupOrFolderInvitation, and inviterUid and status go to showGroupInfo. All stay 0
     * when a group list is passed instead.
     */
    private int type, status;
    private long inviterUid;
    private int checkSum;

    private DialogLinkManager dialogManager;
    /*
      延时任务管理
     */
    private DelayedTaskRunner taskRunner;
    /*
        超时任务
    */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Acts only if a progress dialog is still up, so if a result already dismissed it, no
            // toast appears.
            if (dialogManager.isDialogShowing()) {
                dialogManager.dismissDialog();
                ToastUtils.showToast(view.getContext(), R.string.im_str_network_not_capable);
            }
        }
    };
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_FOLDER = 2;

    /*
        超时时间: 10秒
    */
    public static final int TIMEOUT_MS = 10 * 1000;
    /**
     * True only after a non-empty detail result for a group the core reports as existing and not
     * special; showModeDialog does nothing while it is false.
     */
    private boolean canModifyRcvMode;

    /**
     * Starts empty, but readArguments replaces it with the Bundle list, which may be null. A null
     * list selects the per-field Bundle keys and makes joinGroup use currentGroupInfo.
     */
    private ArrayList<ImGroupInfo> groupInfoList = new ArrayList<>();

    public GroupDetailPresenter(GroupDetailPageView view, Bundle data) {
        this.view = view;
        readArguments(data);
        dialogManager = ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager();
        taskRunner = DelayedTaskRunner.getInstance();
        ICoreManagerBase.addClient(this);
    }

    private void readArguments(Bundle data) {
        Bundle bundle = data;
        if (bundle != null) {
            try {
                if (groupInfoList != null) {
                    groupInfoList.clear();
                }
                // Returns null when the key is absent, which switches to the per-field keys below.
                groupInfoList = bundle.getParcelableArrayList("group_info_list");
            } catch (Exception e) {
                Logger.printThrowable(this, e);
            }
            if (groupInfoList != null) {
                // Only the first item's ids are used; the whole list stays available through
                // getGroupInfoList.
                ImGroupInfo itemInfo = groupInfoList.get(0);
                folderId = itemInfo.folderId;
                groupId = itemInfo.groupId;
                aliasId = itemInfo.aliasId;
            } else {
                folderId = bundle.getLong("group_info_folder_id");
                groupId = bundle.getLong("group_info_group_id");
                aliasId = bundle.getLong("group_info_alias_id");
                inviterUid = bundle.getLong("group_info_inviter_uid");
                checkSum = bundle.getInt("group_info_check_sum");
                type = bundle.getInt("group_info_type");
                status = bundle.getInt("group_info_status");
                optionSurface = bundle.getInt("group_info_option_surface");
            }
        }
    }

    /**
     * Sends the chosen mode for this page's group and folder; the outcome arrives in
     * onSetGroupMessageReceiveMode.
     */
    private void setMsgRcvMode(ImGroupInfo.GroupMsgRcvMode mode) {
        CoreFactory.getCore(IImGroupCore.class)
                .setGroupMsgRcvMode(groupId, folderId, mode);
    }

    /**
     * Uses the first passed item when a list exists, otherwise the info last shown; the join reply
     * arrives in onJoinGroupOrFolderNotify.
     */
    public void joinGroup() {
        ImGroupInfo itemInfo;
        if (groupInfoList == null) {
            itemInfo = currentGroupInfo;
        } else {
            itemInfo = groupInfoList.get(0);
        }
        /*
            确定授权方式
         */

        if (!Logger.isLogLevelAboveDebug()) {
            Logger.verbose(this, "zs --   mAdd.setOnClickListener( " + itemInfo + " authMode= " + itemInfo);
        }
        // NoAuth and BySession both search the group by id. NeedAuth opens the validation page
        // with the id under "gid". NoAdding and Unknown show a toast and close the page.
        switch (itemInfo.authMode) {
            case NoAuth:
                ICoreManagerBase.getCore(IImGroupCore.class).searchGroup((int) itemInfo.groupId, "");
                break;
            case NeedAuth:
                Bundle bundle = new Bundle();
                bundle.putInt("gid", (int) itemInfo.groupId);
                ImNavigationUtils.toFriendValidate((Activity) view.getContext(), 4, 1, bundle);
                break;
            case BySession:
                ICoreManagerBase.getCore(IImGroupCore.class).searchGroup((int) itemInfo.groupId, "");
                break;
            case NoAdding:
                Toast.makeText(view.getContext(), getString(R.string.im_str_search_rejected_join_no), Toast.LENGTH_SHORT).show();
                view.finish();
                break;
            case Unknown:
                ToastUtil.showToast(view.getContext(), "未知原因错误", false);
                view.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 显示改变接收消息模式对话框
     */
    public void showModeDialog() {
        // The buttons come from initModeButtons, which must have run before this is called.
        if (canModifyRcvMode) {
            dialogManager.showCommonPopupDialog(getString(R.string.im_str_group_mode_title), modeButtonItems,
                    getString(R.string.im_str_cancel), true, true);
        }
    }

    /**
     * The request is sent first. The dialog and 10-second timeout are skipped when the page is
     * closing, and the reply is handled by onAcceptInvitationNotify.
     */
    public void acceptInvitation() {
        CoreFactory.getCore(IImGroupCore.class)
                .acceptJoinGroupOrFolderInvitation(groupId, folderId, inviterUid, checkSum, type);

        if (!view.isFinishing()) {
            dialogManager.showProgressDialog("处理中...");
            taskRunner.postDelayed(timeoutTask, TIMEOUT_MS);
        }
    }

    public void showQuitDialog() {
        List<ButtonItem> buttonItems = new ArrayList<ButtonItem>();
        // The single button confirms the quit and calls quitGroup.
        ButtonItem buttonItem = new ButtonItem(getString(R.string.im_btn_ok), new ButtonItem.OnClickListener() {

            @Override
            public void onClick() {
                quitGroup();
            }
        });
        buttonItems.add(buttonItem);
        dialogManager.showCommonPopupDialog(getString(R.string.im_str_group_quit_title), buttonItems,
                getString(R.string.im_str_cancel), true, true);
    }

    /**
     * Every reply, success or error, first clears the dialog and cancels the timeout. Only success
     * closes the page; an error keeps it open after a toast.
     */
    public void onAcceptInvitationResult(long gid, long fids, long inviter, boolean isDefaultFolder, CoreError error) {
        dialogManager.dismissDialog();
        taskRunner.removeCallbacks(timeoutTask);
        if (error == null) {
            Logger.info(TAG, "accept success: groupId:" + gid + ", folderId:"
                    + fids + ", inviterId:" + inviter + ", fromDefaultFolder:" + isDefaultFolder);
            view.finish();
        } else {
            Toast.makeText(view.getContext(), "发生错误！", Toast.LENGTH_SHORT).show();
            Logger.error("GroupDetailInfoPresenter", "quit group error: groupId: " + gid +
                    ", folderId:" + fids + ", inviterId:" + inviter + ", fromDefaultFolder:" + isDefaultFolder + ", error code:" + error.code);
        }
    }

    /**
     * Shared by the user's own quit and by removal from the group; isQuitSelf only picks the
     * success toast.
     */
    public void handleQuitResult(long gid, long fid, CoreError error, boolean isQuitSelf) {
        dialogManager.dismissDialog();
        taskRunner.removeCallbacks(timeoutTask);
        if (error == null) {
            if (isQuitSelf) {
                Toast.makeText(view.getContext(), "成功退出该群", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(view.getContext(), R.string.im_str_you_have_been_move_out_group, Toast.LENGTH_SHORT).show();
            }
            Logger.info(TAG, "toast delete group for test groupId=" + gid);
            // With optionSurface 1 the page is not finished here; it leaves only by navigating to
            // the channel when topSid is non-zero.
            if (optionSurface == 0) {
                ImNavigationUtils.toMyChatWithNavId(view.getContext(), 2);
                view.finish();
            } else if (optionSurface == 1) {
                long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
                long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
                if (topSid != 0) {
                    ImNavigationUtils.toChannel(view.getContext(), topSid, subSid, "12010");
                }
            }
        } else {
            // Error code 10110 gets its own toast and an info log; any other code is logged as an
            // error.
            if (error.code == 10110) {
                Toast.makeText(view.getContext(), "创建人不能退出群", Toast.LENGTH_SHORT).show();
                Logger.info(TAG, "user try to quit his own group, gourpId=" + gid + ", folderId=" + fid);
            } else {
                Toast.makeText(view.getContext(), "退出失败", Toast.LENGTH_SHORT).show();
                Logger.error(TAG, "quit group error: groupId: " + gid +
                        ", folderId:" + fid + ", error code:" + error.code);
            }
        }
    }

    /**
     * On success the dialog stays up and only the timeout is removed, because requestGroupInfo
     * runs again and reposts both when nothing is cached. Clearing aliasId makes that second call
     * take the id branch.
     */
    public void handleGroupByAliasResult(ImGroupInfo group, CoreError error) {
        taskRunner.removeCallbacks(timeoutTask);
        if (error == null) {
            groupId = group.groupId;
            folderId = group.folderId;
            aliasId = 0;
            requestGroupInfo();
        } else {
            dialogManager.dismissDialog();
            Logger.error(TAG, "queryGroupOrFolderInfo by aliasId error:" + error.code);
        }
    }

    /**
     * The progress dialog and timeout are set up before the request; the reply comes to
     * onQuitGroupOrFolderNotify.
     */
    private void quitGroup() {
        if (!view.isFinishing()) {
            dialogManager.showProgressDialog("处理中...");
            taskRunner.postDelayed(timeoutTask, TIMEOUT_MS);
        }
        CoreFactory.getCore(IImGroupCore.class)
                .quitGroupOrFolder(groupId, folderId);
    }


    private String getString(int id) {
        return view.getContext().getString(id);
    }


    /**
     * Reads cached info synchronously: by alias when aliasId is set, otherwise by ids, together
     * with the member type. Nothing happens when the cache has no entry, and the page then depends
     * on requestGroupInfo. Example: with aliasId 0 and a cached entry whose member type is 1, the
     * info is shown at once with requestType 1.
     */
    public void loadGroupInfo() {
        int requestType;
        if (aliasId != 0) {
            queriedGroupInfo = CoreFactory.getCore(IImGroupCore.class)
                    .getAvailableGroupInfo(aliasId);
            // The alias path has no member type, so 0 is passed on.
            requestType = 0;
        } else {
            queriedGroupInfo = CoreFactory.getCore(IImGroupCore.class)
                    .getGroupInfo(groupId, folderId);
            requestType = CoreFactory.getCore(IImGroupCore.class)
                    .getGroupMemberType(groupId, folderId);
        }
        if (queriedGroupInfo != null) {
            currentGroupInfo = queriedGroupInfo;
            List<ImGroupInfo> list = new ArrayList<>();
            list.add(queriedGroupInfo);

            handleGroupInfoResult(list, null, requestType);
        }
    }

    /**
     * Serves both the cache path and the network replies; requestType is 0 for group and 1 for
     * folder results. A null or empty list only logs the error, if there is one, and keeps the
     * earlier state.
     */
    private void handleGroupInfoResult(List<ImGroupInfo> groupInfoList, CoreError error, int requestType) {
        dialogManager.dismissDialog();
        // The timeout is posted only when nothing was cached, so only then is there one to cancel.
        if (queriedGroupInfo == null) {
            taskRunner.removeCallbacks(timeoutTask);
        }

        if (groupInfoList != null && groupInfoList.size() != 0) {
            ImGroupInfo groupInfo = groupInfoList.get(0);
            currentGroupInfo = groupInfo;
            // Both checks use the presenter's groupId and folderId rather than the ids in
            // groupInfo.
            canModifyRcvMode = CoreFactory.getCore(IImGroupCore.class).isGroupExist(groupId, folderId)
                    && !CoreFactory.getCore(IImGroupCore.class).isSpecialGroup(groupId, folderId);
            view.showGroupInfo(requestType, groupInfo, canModifyRcvMode, inviterUid, status);
        } else {

            if (error != null) {
                Logger.info(TAG, "get null group detail info, error info: code:" + error.code + " message: " + error.message);
            }

        }
    }

    /**
     * With aliasId set, the reply comes to onRequestGroupByGroupAliasId. Otherwise the member type
     * picks a group request by groupId (0) or a folder request by folderId under groupId (1). Any
     * other type shows a parameter-error toast, and the dialog posted above stays until the
     * timeout task dismisses it.
     */
    public void requestGroupInfo() {
        if (queriedGroupInfo == null && !view.isFinishing()) {
            dialogManager.showProgressDialog("加载中...");
            taskRunner.postDelayed(timeoutTask, TIMEOUT_MS);
        }
        if (aliasId != 0) {
            CoreFactory.getCore(IImGroupCore.class).requestGroupByAliasId(aliasId);
        } else {
            int queryType = CoreFactory.getCore(IImGroupCore.class)
                    .getGroupMemberType(groupId, folderId);
            List<Long> list = new ArrayList<Long>();
            if (queryType == 0) {
                list.add(groupId);
                CoreFactory.getCore(IImGroupCore.class).requestDetailGroupInfo(list);
            } else if (queryType == 1) {
                list.add(folderId);
                CoreFactory.getCore(IImGroupCore.class)
                        .requestDetailFolderInfo(groupId, list);
            } else {
                Toast.makeText(view.getContext(), "参数错误！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The fixed last argument tells showGroupInfo the result kind: 0 here for group details, 1 in
     * the folder handler below.
     */
    @CoreEvent(coreClientClass = IImGroupClient.class)
    public void onRequestDetailGroupInfo(List<ImGroupInfo> groupInfos, CoreError error) {
        handleGroupInfoResult(groupInfos, error, 0);
    }

    @CoreEvent(coreClientClass = IImGroupClient.class)
    public void onRequestDetailFolderInfo(List<ImGroupInfo> groupInfos, CoreError error) {
        handleGroupInfoResult(groupInfos, error, 1);
    }

    @CoreEvent(coreClientClass = IImGroupClient.class)
    public void onRequestGroupByGroupAliasId(ImGroupInfo groupInfo, CoreError error) {
        handleGroupByAliasResult(groupInfo, error);
    }

    /**
     * The dialog shown here is dismissed straight away by onAcceptInvitationResult, which also
     * cancels the timeout posted by acceptInvitation.
     */
    @CoreEvent(coreClientClass = IImGroupClient.class)
    public void onAcceptInvitationNotify(long gid, long fids, long inviter, boolean isDefaultFolder, CoreError error) {
        if (!view.isFinishing()) {
            dialogManager.showProgressDialog("处理中...");
        }
        onAcceptInvitationResult(gid, fids, inviter, isDefaultFolder, error);
    }

    /**
     * Unlike the kick and join notifies, this has no group-id check; every quit reply is handled
     * as the user's own quit.
     */
    @CoreEvent(coreClientClass = IImGroupClient.class)
    public void onQuitGroupOrFolderNotify(long gid, long fids, CoreError error) {
        handleQuitResult(gid, fids, error, true);
    }

    /**
     * Hands the result to the view unfiltered.
     */
    @CoreEvent(coreClientClass = IImGroupClient.class)
    public void onSetGroupMessageReceiveMode(long gid, long fid, ImGroupInfo.GroupMsgRcvMode mode, CoreError error) {
        view.onMsgRcvModeSet(gid, fid, mode, error);
    }

    /**
     * Removal by others reuses the quit handling with isQuitSelf false, which selects the
     * moved-out message. Only removal from the group this page shows counts.
     */
    @CoreEvent(coreClientClass = IImGroupClient.class)
    public void onKickGrpOrFldMemberNotify(long gid, long fid, String memberName, long memberUid, CoreError error) {
        if (gid != groupId) {
            return;
        }
        handleQuitResult(gid, fid, error, false);
    }

    @CoreEvent(coreClientClass = IImGroupClient.class)
    public void onJoinGroupOrFolderNotify(long gid, long fds, CoreError error) {
        // Joins of other groups are not this page's.
        if (gid != groupId) {
            return;
        }
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.verbose(this, "zs -- onJoinGroupOrFolderNotify error=" + error);
        }
        if (error == null) {
            Toast.makeText(view.getContext(), getString(R.string.im_str_search_success_group), Toast.LENGTH_SHORT).show();

        } else {

            // 10114 and 10119 get specific messages; codes not listed get a generic failure toast.
            if (error.code == 10114) {
                Toast.makeText(view.getContext(), getString(R.string.im_str_search_rejected_join_no), Toast.LENGTH_SHORT).show();
            } else if (error.code == 10105) {
                // 该错误码不提示
            } else if (error.code == 10119) {
                Toast.makeText(view.getContext(), getString(R.string.im_str_search_join_role_group), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(view.getContext(), "加群失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on success and after every error code, so the page always closes after a join reply
        // for this group.
        view.finish();
    }

    //  接收消息模式选项
    private List<ButtonItem> modeButtonItems = new ArrayList<ButtonItem>();

    /**
     * Appends three items mapped to the beat, sum and forbidden receive modes. Each call appends
     * another three, so it should run once before showModeDialog.
     */
    public void initModeButtons() {
        ButtonItem button = new ButtonItem(getString(R.string.im_str_group_rcv_beat),
                new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        setMsgRcvMode((ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Beat));
                    }
                });
        modeButtonItems.add(button);

        button = new ButtonItem(getString(R.string.im_str_group_rcv_sum),
                new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        setMsgRcvMode(ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Sum);
                    }
                });
        modeButtonItems.add(button);

        button = new ButtonItem(getString(R.string.im_str_group_rcv_forbidden),
                new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        setMsgRcvMode(ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Forbidden);
                    }
                });
        modeButtonItems.add(button);
    }

    /**
     * Info last shown or loaded from the cache; null before any detail arrives.
     */
    public ImGroupInfo getCurrentGroupInfo() {
        return currentGroupInfo;
    }

    /**
     * May be null when the Bundle carried no list.
     */
    public ArrayList<ImGroupInfo> getGroupInfoList() {
        return groupInfoList;
    }

    /**
     * Cancels any pending timeout before it can touch the closing view, and stops core events
     * reaching this presenter.
     */
    public void destroy() {
        taskRunner.removeCallbacks(timeoutTask);
        ICoreManagerBase.removeClient(this);
    }
}
