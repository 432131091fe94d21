/*
 * Shows the current user's system messages (friend requests, group invitations and group join
 * applications) newest first, and lets the user open, delete or clear them. The screen asks
 * IMineMessageCore for the list in onCreate and on every onResume; replies and later status
 * changes arrive through the @CoreEvent methods, which update the adapter's rows, refresh the list
 * and then call updateEmptyState. A row leaves the list in onDeleteSysMessage, after the core
 * reports success for that id, not when the user taps delete. When a fetched list holds more than
 * ten friend requests, a verification tip dialog is shown once per user, tracked in preferences.
 */
package com.yy.mobile.plugin.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupClient;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.IMineMessageClient;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.MessageType;
import com.yy.mobile.plugin.im.core.SysMessageInfo;
import com.yy.mobile.plugin.im.core.IMineMessageCore;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.utils.DimenConverter;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.pref.PrefHelper;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 系统消息页面
 */
public class SystemMessageActivity extends BaseActivity {
    /*
    * 好友验证设置提示
    * */
    public static final String tipsVerifySettingPrefix = "tips_buddy_verfity_setting_";
    private static final String TAG = "SystemMessageActivity";

    private ListView msgListView;
    /**
     * Created in initViews during onCreate; the event handlers below use it without a null check.
     */
    private SystemMsgAdapter adapter;

    /**
     * Taken from getDialogLinkManager() in onCreate before the title bar and views are set up; the
     * clear and long-press popups call it directly.
     */
    private DialogLinkManager linkManager;
    /**
     * Verification-settings banner with its enter and close controls; the banner is hidden by its
     * close control or when the user confirms clearing all messages.
     */
    private View tipsSettingsView,tipsEnterView,tipsCloseView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_layout_system_message);
        linkManager = getDialogLinkManager();
        initTitleBar();
        initViews();

        // Starts the fetch; the result arrives later in onQuerySysMessageList. onResume issues the
        // same query, so a fresh start queries twice.
        IMineMessageCore IMineMessageCore = ICoreManagerBase.getCore(IMineMessageCore.class);
        IMineMessageCore.querySysMessageList();

    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        SimpleTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftImageBtn(R.drawable.bamenn_titlebar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setTitlte("系统消息");
        // A plain TextView serves as the title bar's right-side clear action, with 10dp of right
        // padding converted to pixels.
        TextView textView = new TextView(this);
        textView.setText("清空");
        textView.setPadding(0, 0, DimenConverter.dip2px(getContext(), 10.0f), 0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // The list reference is taken when the popup opens; the confirm callback reads
                    // the ids from this same reference later.
                    final List<SysMessageInfo> messages = adapter.getMessages();
                    List<ButtonItem> buttonItem = new ArrayList<>();
                    buttonItem.add(new ButtonItem("清空记录", 2, new ButtonItem.OnClickListener() {

                        @Override
                        public void onClick() {
                            // Confirming hides the verification banner and sends a statistics
                            // event even when there is nothing to delete.
                            if(tipsSettingsView != null){
                                tipsSettingsView.setVisibility(View.GONE);
                            }
                            IHiidoStatisticCore core = CoreFactory.getCore(IHiidoStatisticCore.class);

                            core.sendEventStatistic(LoginUtil.getUid(), "51901", "0004");
                            // Collects every shown id into one array for a single bulk request;
                            // e.g. three rows with ids 7, 9 and 12 give {7, 9, 12}. An empty or
                            // null list sends no request.
                            if (!CollectionUtils.isEmpty(messages)) {
                                long[] ids = new long[messages.size()];
                                for (int i = 0; i < messages.size(); i++) {
                                    ids[i] = messages.get(i).id;
                                }
                                IMineMessageCore imMineClientCore = ICoreManagerBase.getCore(IMineMessageCore.class);
                                imMineClientCore.deleteSysMessages(ids);
                            }
                        }
                    }));
                    linkManager.showPopupDialog("清空所有消息记录吗?", buttonItem, "取消",
                            true, true);
                }
            }
        });
        titleBar.setRightView(textView);
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        tipsSettingsView = findViewById(R.id.tips_settings);
        tipsCloseView = findViewById(R.id.tips_close);
        tipsCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tipsSettingsView != null){
                    tipsSettingsView.setVisibility(View.GONE);
                }
            }
        });
        tipsEnterView = findViewById(R.id.tips_jinru);
        tipsEnterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a statistics event, calls getMyFriendVerificationPolicy2 on the friend
                // core, then opens the add-friend settings screen.
                IHiidoStatisticCore core = CoreFactory.getCore(IHiidoStatisticCore.class);
                core.sendEventStatistic(LoginUtil.getUid(), "51901", "0003");
               IImFriendCore imFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
               imFriendCore.getMyFriendVerificationPolicy2();
               ImNavigationUtils.toAddFriendSetting(getContext());
            }
        });
        msgListView = findViewById(R.id.msg_list);
        adapter = new SystemMsgAdapter(this);
        msgListView.setAdapter(adapter);
        msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Navigation depends on status and type. A PASSED friend request or join
                // application opens a private chat if the sender is already a friend, else the
                // sender's profile; a PASSED group invite opens the group chat if isGroupExist
                // reports the group, else the group detail screen. An UNPASS row opens the profile
                // or group detail, and any other status does nothing.
                SysMessageInfo info = adapter.getMessage(position);
                if (info != null) {
                    if(info.status == SysMessageInfo.SysMsgStatus.PASSED){
                       if (info.msgType == MessageType.AddFriend ) {
                           if(CoreFactory.getCore(IImFriendCore.class).isFriend(info.senderUid)){
                               ImNavigationUtils.toPersonalChat(SystemMessageActivity.this,  info.senderUid);
                           }else{
                               ImNavigationUtils.toProfile(SystemMessageActivity.this, info.senderUid);
                           }
                        }else  if (info.msgType == MessageType.AddGroup) {
                           if(CoreFactory.getCore(IImGroupCore.class).isGroupExist(info.senderGid, info.senderFid)){
                               ImNavigationUtils.toGroupChat(SystemMessageActivity.this, info.senderGid,info.senderFid,0);
                           }else{
                               ImNavigationUtils.toGroupDetailInfo(SystemMessageActivity.this, info.senderGid, info.senderFid,0L, info.senderUid,info.inviteAddGroupCheckSum,info.inviteAddGroupType,info.status,0);
                           }
                       }

                       if (info.msgType == MessageType.AddReceiveGroup) {
                           if(CoreFactory.getCore(IImFriendCore.class).isFriend(info.senderUid)){
                               ImNavigationUtils.toPersonalChat(SystemMessageActivity.this,  info.senderUid);
                           }else{
                               ImNavigationUtils.toProfile(SystemMessageActivity.this, info.senderUid);
                           }
                       }

                    }else if(info.status == SysMessageInfo.SysMsgStatus.UNPASS){
                        if(info.msgType == MessageType.AddFriend){
                            ImNavigationUtils.toProfile(SystemMessageActivity.this, info.senderUid);
                        }else if(info.msgType == MessageType.AddGroup){
                            ImNavigationUtils.toGroupDetailInfo(getContext(), info.senderGid, info.senderFid,0L, info.senderUid,info.inviteAddGroupCheckSum,info.inviteAddGroupType,info.status,0);
                        }else if(info.msgType == MessageType.AddReceiveGroup){
                            ImNavigationUtils.toProfile(SystemMessageActivity.this, info.senderUid);
                        }
                    }

                }

            }
        });

        msgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Logger.isLogLevelAboveDebug())
                    Logger.debug(this, "onItemLongClick " + position);
                // Subtracts header rows so the index matches the adapter; e.g. with one header, a
                // long press on list position 3 selects message 2.
                if(msgListView.getHeaderViewsCount() > 0){
                    position =  position - msgListView.getHeaderViewsCount();
                }
                adapter.getMessage(position);
                // Copied into a final local so the popup callbacks, which run later, refer to the
                // row that was pressed.
                final int messagePosition = position;

                // Delete maps to itemId 0 and the cancel item to itemId 1 in deleteMessage; the
                // cancel item is passed separately through showPopupDialogWithCancelItem rather
                // than in the button list.
                ButtonItem deleteItem = new ButtonItem("删除", new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {

                        deleteMessage(messagePosition, 0);
                    }
                });
                ButtonItem cancelItem = new ButtonItem("取消", 1, new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        deleteMessage(messagePosition, 1);
                    }
                });
                List<ButtonItem> bis = new ArrayList<>();
                bis.add(deleteItem);
                linkManager.showPopupDialogWithCancelItem(getString(R.string.im_str_my_message_delete_title), bis, cancelItem, true, true);

                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Shows the no-data state when there is no adapter or it has zero rows, otherwise hides any
     * status overlay; called after every change to the shown rows.
     */
    private void updateEmptyState() {
        if (adapter != null) {
            if (adapter.getCount() > 0) {
                hideStatus();
            } else {
                showNoData(R.drawable.icon_no_login, R.string.im_no_data);
            }
        } else {
            showNoData(R.drawable.icon_no_login, R.string.im_no_data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries each time the screen returns to the foreground so the list reflects the
        // core's latest data.
        IMineMessageCore IMineMessageCore = ICoreManagerBase.getCore(IMineMessageCore.class);
        IMineMessageCore.querySysMessageList();
    }

    /**
     * 删除指定系统消息
     *
     * @param position 记录位置
     * @param itemId   0删除，1取消
     */
    protected void deleteMessage(int position, int itemId) {
        // Looks the row up again at click time, and a null result skips everything. Only case 0
        // asks the core to delete; the row stays visible until onDeleteSysMessage reports success.
        SysMessageInfo info = adapter.getMessage(position);
        if (info != null) {
            switch (itemId) {
                case 0:
                    IMineMessageCore IMineMessageCore = ICoreManagerBase.getCore(IMineMessageCore.class);
                    IMineMessageCore.deleteSysMessage(info.id);
                    break;
                case 1:

                    break;
                default:
                    Logger.error(this, "unknow item id!");
                    break;
            }
        }
    }

    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onAddFriendNotify(long friendUid, int resultStatus, ImFriendInfo friendInfo) {
        // Forwards to handleAddFriendResult, which marks the matching friend-request row passed.
        handleAddFriendResult(friendUid,resultStatus,friendInfo);
    }

    @CoreEvent(coreClientClass = IImGroupClient.class)
    public void onAcceptInvitationNotify(long gid, long fid, long senderUid, boolean isAccept,
                                          CoreError coreError) {
        // Forwards every argument to handleAcceptInvitationResult, which marks the matching
        // group-invite row passed.
        handleAcceptInvitationResult(gid,fid,senderUid,isAccept,coreError);
    }

    /**
     * 系统消息列表查询结果
     */
    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onQuerySysMessageList(int code, List<SysMessageInfo> list) {
        // A non-zero code or null list leaves the current rows untouched, so a failed re-query
        // from onResume keeps showing the previous list.
        if (code != 0 || list == null) {
            return;
        }
        if (!Logger.isLogLevelAboveDebug())
            Logger.debug(this, "onQuerySysMessageList");

        if (!CollectionUtils.isEmpty(list)) {
            // Sorts newest first by comparing rhs to lhs: for sendTime 100 (lhs) and 200 (rhs),
            // Long(200).compareTo(100) is positive, so the 200 message is placed first.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareSendTime((SysMessageInfo) lhs, (SysMessageInfo) rhs);
                }

                // 按发送时间倒序
                public int compareSendTime(SysMessageInfo lhs, SysMessageInfo rhs) {
                    Long aTime = lhs.sendTime;
                    return Long.valueOf(rhs.sendTime).compareTo(aTime);
                }
            });
        }
        // Counts friend requests while filling in a default text for each row of the three handled
        // types whose msgText is empty; rows of other types pass through unchanged.
        int addFriendCount = 0;
        for (SysMessageInfo info : list) {
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug(this, "SysMessageList msgType=" + info.msgType + " gid="
                        + info.senderGid + " fid=" + info.senderFid + " status = " + info.status);


            if (info.msgType == MessageType.AddFriend) {
                if (StringUtils.isEmpty(info.msgText)) {
                    info.msgText = "对方请求添加你为好友";
                }
                addFriendCount++;

            } else if (info.msgType == MessageType.AddGroup) {
                if (StringUtils.isEmpty(info.msgText)) {
                    info.msgText = "对方邀请你加入该群";
                }
            } else if (info.msgType == MessageType.AddReceiveGroup) {
                if (StringUtils.isEmpty(info.msgText)) {
                    info.msgText = "对方申请加入该群";
                }
            }
        }
        // Needs more than ten friend requests: 11 triggers the tip, exactly 10 does not.
        if(addFriendCount > 10){
            // The key is the prefix plus the uid and defaults to true; it is written false after
            // the dialog shows, so the dialog stays off for that uid while the preference holds.
            if(PrefHelper.instance().getBoolean(tipsVerifySettingPrefix + LoginUtil.getUid(), true)) {
                IHiidoStatisticCore core = CoreFactory.getCore(IHiidoStatisticCore.class);
                core.sendEventStatistic(LoginUtil.getUid(), "51901", "0001");
                ImDialogUtil.showFriendRequestLimitDialog(getDialogLinkManager(),getContext());
                PrefHelper.instance().putBoolean(tipsVerifySettingPrefix + LoginUtil.getUid(), false);
            }
        }
        if (!Logger.isLogLevelAboveDebug())
            Logger.debug("SystemMessageActivity", "zs --onQuerySysMessageList list" + list);
        // Replaces the adapter's rows with the sorted, filled-in list before refreshing and
        // updating the empty state.
        adapter.setMessages(list);
        adapter.notifyDataSetChanged();

        updateEmptyState();
    }

    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onDeleteSysMessage(int code, long id) {
        if(code == 0){
            // Removes only the first row whose id matches from the list the adapter returns, then
            // refreshes; a non-zero code changes nothing, and an unknown id removes nothing.
            List<SysMessageInfo> list = adapter.getMessages();
            for (int i = 0; i < list.size(); i++) {
                if (adapter.getMessage(i).id == id) {
                    list.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();

            updateEmptyState();
        }
    }

    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onUpdateSysMessageStatus(int code, long id,SysMessageInfo.SysMsgStatus status) {
        // Sets the new status on the first row with this id, but only if its type is AddGroup,
        // AddFriend or AddReceiveGroup; the three branches do the same thing. A row of another
        // type with that id is passed over and the search continues.
        if (code == 0) {
            for (int i = 0; i < adapter.getMessages().size(); i++) {
                SysMessageInfo info =  adapter.getMessage(i);
                if (id == info.id && info.msgType == MessageType.AddGroup) {
                     info.status = status;
                    adapter.notifyDataSetChanged();

                    updateEmptyState();
                    return;
                }else if(id == info.id && info.msgType == MessageType.AddFriend){
                    info.status = status;
                    adapter.notifyDataSetChanged();

                    updateEmptyState();
                    return;
                }else if(id == info.id && info.msgType == MessageType.AddReceiveGroup){
                    info.status = status;
                    adapter.notifyDataSetChanged();

                    updateEmptyState();
                    return;
                }
            }

        }
    }


    private void handleAddFriendResult(long friendUid,int resultStatus, ImFriendInfo friendInfo) {
        // A friendUid of 0 is ignored. Otherwise the first AddFriend row from that sender is
        // marked PASSED, the list refreshed, and the search stops.
        if(friendUid != 0){
            for (int i = 0; i < adapter.getMessages().size(); i++) {
                SysMessageInfo info = adapter.getMessage(i);
                if (friendUid == info.senderUid && info.msgType == MessageType.AddFriend) {
                    info.status = SysMessageInfo.SysMsgStatus.PASSED;
                    adapter.notifyDataSetChanged();

                    updateEmptyState();
                    return;
                }
            }
        }

    }

    private void handleAcceptInvitationResult(long gid, long fid, long senderUid, boolean isAccept,
                                               CoreError coreError) {
        // The group invite from this sender to this group and folder is marked passed; isAccept
        // does not affect which row.
        if (coreError == null) {
            // Only the first row matching sender, gid, fid and the AddGroup type changes; a
            // non-null coreError leaves every row as it is.
            for (int i = 0; i < adapter.getMessages().size(); i++) {
                SysMessageInfo info =  adapter.getMessage(i);
                if (senderUid == info.senderUid && gid == info.senderGid && fid == info.senderFid && info.msgType == MessageType.AddGroup) {
                    info.status = SysMessageInfo.SysMsgStatus.PASSED;
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    return;
                }
            }
        }
    }

}
