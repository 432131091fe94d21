/*
 * Presents the signed-in user's message list. It registers itself with the core manager as an
 * event client and asks the message core for the stored messages. The results come back through
 * the @CoreEvent methods, which sort them newest first, filter them and push them to the view's
 * adapter. Each successful full result starts follow-up queries for system messages and greetings;
 * their callbacks patch the system row's summary in messageList and fill the separate say-hello
 * item and its unread badge. messageList survives recreation through saveState and the
 * constructor's Bundle, and unregister ends event delivery.
 */
package com.yy.mobile.plugin.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.IMineMessageClient;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.core.MessageType;
import com.yy.mobile.plugin.im.core.MyMessageInfo;
import com.yy.mobile.plugin.im.core.SysMessageInfo;
import com.yy.mobile.plugin.im.core.ISayHelloCore;
import com.yy.mobile.plugin.im.core.GroupMsgCore;
import com.yy.mobile.plugin.im.core.ImLoginService;
import com.yy.mobile.plugin.im.core.IMineMessageCore;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.plugin.im.core.convert.FriendInfoConverter;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.util.EmptyUtils;
import com.yy.mobile.util.log.AppLog;
import com.yy.mobile.util.pref.AppPref;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MyMessagePresenter {
    /**
     * Same text as the literal key that saveState and the constructor use to store messageList in
     * a Bundle.
     */
    public static final String LIST_INFO_KEY = "KEY_IMMESSAGE_LIST_INFO";
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    private static final String TAG = "MyMessagePresenter";
    private IMineMessageCore messageCore;
    /**
     * Used by onQueryAllMineMessageList to put the full result newest first before it is filtered.
     */
    private SendTimeComparator messageComparator;
    /**
     * Rows last given to the list. Each successful full query rebuilds it, onQuerySysMessageList
     * edits or removes the system row in place, and saveState stores it.
     */
    private ArrayList<MyMessageInfo> messageList;
    /**
     * Greetings from the last greeting query whose newest entry came from a non-friend; stays null
     * until such a result arrives, and commitSayHelloList hands it back to the message core.
     */
    private List<MyMessageInfo> sayHelloList;
    /**
     * Ids of the system messages, newest first, filled by onQuerySysMessageList and passed on when
     * the system row is clicked.
     */
    private long[] sysMessageIds;
    /**
     * Request id of the last setting change sent by suppressSayHelloTip; starts at 0 and is
     * compared with the result code in onUpdateUserMsgSettingState.
     */
    private Long switchRequestTime;
    private MyMessageView view;

    /** Orders messages newest first. */
    private class SendTimeComparator implements Comparator {
        private SendTimeComparator() {
        }

        /**
         * Raw Comparator, so each element is cast and the sorted list must hold only MyMessageInfo
         * objects.
         */
        public int compare(Object obj, Object obj2) {
            return compareBySendTime((MyMessageInfo) obj, (MyMessageInfo) obj2);
        }

        public int compareBySendTime(MyMessageInfo me1, MyMessageInfo me2) {
            // Arguments are swapped so a later sendTime sorts first: with me1 at 200 and me2 at
            // 100, Long(100).compareTo(200) gives -1 and the 200 message goes ahead.
            return Long.valueOf(me2.sendTime).compareTo(Long.valueOf(me1.sendTime));
        }
    }

    /**
     * Sets up empty state and asks the friend core to load non-friends from its database. It also
     * sends a view statistic and registers for core events before any query starts, so the first
     * results reach the callbacks. A saved Bundle replaces the empty list with the rows stored by
     * saveState.
     */
    public MyMessagePresenter(MyMessageView view, Bundle savedInstanceState) {
        this.messageList = new ArrayList();
        this.switchRequestTime = 0L;
        this.messageComparator = new SendTimeComparator();
        this.view = view;
        ICoreManagerBase.getCore(IImFriendCore.class).getUnFriendListFromDb();
        this.messageCore = ICoreManagerBase.getCore(IMineMessageCore.class);
        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "52401", "0001");
        ICoreManagerBase.addClient(this);
        if (savedInstanceState != null) {
            this.messageList = savedInstanceState.getParcelableArrayList("KEY_IMMESSAGE_LIST_INFO");
        }
    }

    public ArrayList<MyMessageInfo> getMessageList() {
        return this.messageList;
    }

    /**
     * Removes the client registration made in the constructor.
     */
    public void unregister() {
        ICoreManagerBase.removeClient(this);
    }

    /**
     * Starts a full message query, whose result is handled by onQueryAllMineMessageList; it is
     * skipped when the core lookup returns null.
     */
    public void refreshCore() {
        if (ICoreManagerBase.getCore(IMineMessageCore.class) != null) {
            ICoreManagerBase.getCore(IMineMessageCore.class).queryAllMineMessages();
        }
    }

    /**
     * Picks the destination by message type. Group messages open the group chat by gid and fid;
     * friend, greeting and stranger messages open a personal chat with the sender; the system row
     * opens the system list with sysMessageIds. In each case the clicked entry is deleted and a
     * fresh query is started. Other types do nothing.
     */
    public void handleItemClick(MyMessageInfo msgInfo) {
        if (msgInfo.msgType == MessageType.GroupMsg) {
            ImNavigationUtils.toGroupChat((Activity) this.view.getContext(), msgInfo.senderGid, msgInfo.senderFid, 0);
            deleteMessage(msgInfo.id);
            refreshCore();
        } else if (msgInfo.msgType == MessageType.FriendMsg || msgInfo.msgType == MessageType.SayHello || msgInfo.msgType == MessageType.Stranger) {
            ImNavigationUtils.toPersonalChat((Activity) this.view.getContext(), msgInfo.senderUid);
            deleteMessage(msgInfo.id);
            refreshCore();
        } else if (msgInfo.msgType == MessageType.SysMsg) {
            // sysMessageIds holds ids only after onQuerySysMessageList has received a non-empty
            // list.
            CoreFactory.getCore(IMineMessageCore.class).openSysMessageList(this.sysMessageIds);
            deleteMessage(msgInfo.id);
            refreshCore();
        }
    }

    /**
     * Does nothing while no greetings have been kept or the kept list is empty.
     */
    public void commitSayHelloList() {
        if (this.sayHelloList != null && this.sayHelloList.size() > 0) {
            ICoreManagerBase.getCore(IMineMessageCore.class).updateSayHelloList(this.sayHelloList);
        }
    }

    /**
     * Sends the ticket to the sender of the chosen row, then the service key as a second text
     * message if one is given. It records a statistic and closes the screen with result code 5002.
     * When the IM login is not active, only the failure toast is shown.
     */
    public void shareChannelTicket(MyMessageInfo msg, String ticket, String serviceKey) {
        if (CoreFactory.getCore(ImLoginService.class).isImLoggedIn()) {
            CoreFactory.getCore(ISayHelloCore.class).sendTextMsg(msg.senderUid, ticket);
            if (!EmptyUtils.isEmptyString(serviceKey)) {
                CoreFactory.getCore(ISayHelloCore.class).sendTextMsg(msg.senderUid, serviceKey);
            }
            Property property = new Property();
            property.putString("key1", "4");
            property.putString("key2", "07");
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(), "52101", "0002", property);
            Toast.makeText(this.view.getContext(), this.view.getContext().getString(R.string.im_str_share_channel_ticket_succ), Toast.LENGTH_SHORT).show();
            ((Activity) this.view.getContext()).setResult(5002);
            ((Activity) this.view.getContext()).finish();
            return;
        }
        Toast.makeText(this.view.getContext(), this.view.getContext().getString(R.string.im_str_share_channel_ticket_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Group variant. The ticket and service key go to the chosen row's group in one call, along
     * with the user's own nick name, which is looked up in the friend core by the user's uid. If
     * that lookup returns null, the share is abandoned with the failure toast.
     */
    public void shareTicketToGroup(MyMessageInfo msg, String ticket, String serviceKey) {
        if (CoreFactory.getCore(ImLoginService.class).isImLoggedIn()) {
            ImUserInfo friend = ICoreManagerBase.getCore(IImFriendCore.class).getFriendInfo(LoginUtil.getUid());
            if (friend == null) {
                Toast.makeText(this.view.getContext(), this.view.getContext().getString(R.string.im_str_share_channel_ticket_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            String nickName = friend.getNickName();
            CoreFactory.getCore(GroupMsgCore.class).sendChannelTicket(msg.senderGid, msg.senderFid, ticket, serviceKey, nickName);
            Property property = new Property();
            property.putString("key1", "4");
            property.putString("key2", "07");
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(), "52101", "0002", property);
            Toast.makeText(this.view.getContext(), this.view.getContext().getText(R.string.im_str_share_channel_ticket_succ), Toast.LENGTH_SHORT).show();
            ((Activity) this.view.getContext()).setResult(5002);
            ((Activity) this.view.getContext()).finish();
            return;
        }
        Toast.makeText((Activity) this.view.getContext(), this.view.getContext().getString(R.string.im_str_share_channel_ticket_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the greeting tip from the stored receive-greetings setting. With the setting off, the
     * tip shows until the user has clicked it once, which is remembered under a preference flag;
     * with it on, the tip is hidden. The switch visibility then follows the setting, and a
     * greeting query is started.
     */
    public void showOpenGreetMsgSwitchTip() {
        if (!AppLog.isLogLevelAboveDebug()) {
            AppLog.debug(this, "[showOpenGreetMsgSwitchTip]");
        }
        boolean on = ICoreManagerBase.getCore(IMineMessageCore.class).getUserMsgSetting("RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH");
        if (!on) {
            boolean isClicked = AppPref.getInstance().getBoolean("SAY_HELLO_MSG_RCEV_TIP_CLICKED", false);
            if (!isClicked) {
                AppLog.info(TAG, "[showOpenGreetMsgSwitchTip] isClicked=" + isClicked);
                // 0 and 8 are the values of Android's View.VISIBLE and View.GONE.
                this.view.setSayHelloTipVisibility(0);
            }
        } else {
            this.view.setSayHelloTipVisibility(8);
        }
        this.view.setGreetSwitchVisible(on);
        ICoreManagerBase.getCore(IMineMessageCore.class).querySayHelloList();
    }

    /**
     * Stores the rows under the key the constructor reads back on recreation.
     */
    public void saveState(Bundle state) {
        state.putParcelableArrayList("KEY_IMMESSAGE_LIST_INFO", this.messageList);
    }

    /**
     * The message core performs the delete, and onDeleteMineMessage then starts another full
     * query.
     */
    public void deleteMessage(long id) {
        if (!AppLog.isLogLevelAboveDebug()) {
            AppLog.debug(TAG, "zs -- deleteMessage id " + id);
        }
        ICoreManagerBase.getCore(IMineMessageCore.class).deleteMineMessage(id);
    }

    /**
     * Only the entry's id is passed to the core's clear call.
     */
    public void clearMessages(MyMessageInfo msg) {
        ICoreManagerBase.getCore(IMineMessageCore.class).clearMineMessage(msg.id);
    }

    /**
     * The part of a name from start to end, cut at the name's length; "" for no name.
     */
    private static String truncate(String text, int start, int end) {
        // start must lie within the text: truncate("abcdefgh", 0, 6) gives "abcdef", and
        // truncate("abc", 0, 6) gives "abc".
        return text == null ? "" : text.substring(start, Math.min(end, text.length()));
    }

    /**
     * Resets one entry's unread counter in the message core; the list is not re-queried here.
     */
    public void clearUnReadCount(long id) {
        if (!AppLog.isLogLevelAboveDebug()) {
            AppLog.debug(TAG, "zs -- clearUnReadCount " + id);
        }
        ICoreManagerBase.getCore(IMineMessageCore.class).clearUnReadCount(id);
    }

    /**
     * Handles the full query result. It sorts newest first, requests info for users the message
     * core reports as lacking it, then rebuilds messageList with the rows for the current mode and
     * hands them to the adapter. A failed result, a null list, or an empty list whose list view
     * has no header rows shows the no-data state instead.
     */
    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onQueryAllMineMessageList(int result, List<MyMessageInfo> myMessageList) {
        if (result == 0 && myMessageList != null) {
            Collections.sort(myMessageList, this.messageComparator);
            if (!AppLog.isLogLevelAboveDebug()) {
                AppLog.debug(TAG, "onQueryAllMineMessageList list size:%s", new Object[]{Integer.valueOf(myMessageList.size())});
            }
            // Users lacking info are requested in one batch, with the friend core's non-friend
            // context map passed along.
            List<Long> nullGroupNameList = ICoreManagerBase.getCore(IMineMessageCore.class).getUidsWithoutInfo(myMessageList);
            if (!EmptyUtils.isEmptyCollection(nullGroupNameList)) {
                ICoreManagerBase.getCore(IImFriendCore.class).requestBaseUserInfoList(nullGroupNameList, ICoreManagerBase.getCore(IImFriendCore.class).getUnFriendContextMap());
            }
            // With header rows in the list view, the list stays in place even when there are zero
            // messages; a null list view also keeps this path.
            if (this.view.getListView() == null || this.view.getListView().getHeaderViewsCount() != 0 || myMessageList.size() != 0) {
                this.view.hideStatus();
                this.messageList.clear();
                List<MyMessageInfo> array;
                MyMessageInfo myMessageInfo;
                // Share mode keeps only non-system rows whose sender is a friend. The filtering
                // works on a copy, so the sorted input list stays as received.
                if (this.view.isShareMode()) {
                    if (!AppLog.isLogLevelAboveDebug()) {
                        AppLog.debug(TAG, "isShareTicket ================== ");
                    }
                    array = new ArrayList();
                    array.addAll(myMessageList);
                    // Sharing a ticket: drop system messages and strangers
                    for (Iterator<MyMessageInfo> ite = array.iterator(); ite.hasNext(); ) {
                        myMessageInfo = ite.next();
                        if (myMessageInfo.msgType == MessageType.SysMsg || !ICoreManagerBase.getCore(IImFriendCore.class).isFriend(myMessageInfo.senderUid)) {
                            ite.remove();
                        }
                    }
                    this.messageList.addAll(EmptyUtils.isEmptyCollection(myMessageList) ? new ArrayList<MyMessageInfo>() : array);
                    // The adapter receives the same filtered rows that messageList now holds,
                    // together with the mode flag.
                    this.view.getAdapter().updateList(array, this.view.isShareMode());
                } else {
                    if (!AppLog.isLogLevelAboveDebug()) {
                        AppLog.debug(TAG, "isShareTicket not ================== ");
                    }
                    array = new ArrayList();
                    array.addAll(myMessageList);
                    // Greetings from strangers are shown in their own item, except those sent by the user
                    for (Iterator<MyMessageInfo> ite = array.iterator(); ite.hasNext(); ) {
                        MyMessageInfo e = ite.next();
                        if (e.msgType == MessageType.SayHello && !ICoreManagerBase.getCore(IImFriendCore.class).isFriend(e.senderUid)) {
                            // A stranger greeting sent by the signed-in user stays in the main
                            // list. With own uid 100, a greeting with sender 100 is kept and one
                            // with sender 200 is removed.
                            if (LoginUtil.getUid() == e.senderUid) {
                                if (!AppLog.isLogLevelAboveDebug()) {
                                    AppLog.debug(TAG, "e.senderUid = " + e.senderUid);
                                }
                            } else {
                                ite.remove();
                            }
                        }
                    }
                    this.messageList.addAll(EmptyUtils.isEmptyCollection(myMessageList) ? new ArrayList<MyMessageInfo>() : array);
                    this.view.getAdapter().updateList(array, this.view.isShareMode());
                }
                // Both follow-up queries start only after messageList is rebuilt, because their
                // callbacks read and patch its system row and fill the say-hello item.
                ICoreManagerBase.getCore(IMineMessageCore.class).querySysMessageList();
                // The greetings left out above show in the say-hello item, refreshed with the list.
                ICoreManagerBase.getCore(IMineMessageCore.class).querySayHelloList();
                return;
            } else {
                this.view.showNoData(604111904, R.string.im_str_no_data_mesaage);
                return;
            }
        }
        // A non-zero result or a null list is logged and ends in the no-data state.
        AppLog.error(TAG, "onQueryAllMineMessageList result:%d", new Object[]{Integer.valueOf(result)});
        this.view.showNoData(604111904, R.string.im_str_no_data_mesaage);
    }

    /**
     * Re-queries after any delete result, success or not.
     */
    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onDeleteMineMessage(int result, long id) {
        if (!AppLog.isLogLevelAboveDebug()) {
            AppLog.debug(TAG, "zs -- onDeleteMineMessage result " + result);
        }
        refreshCore();
    }

    /**
     * Same refresh for system message deletes, which can change the system row's summary.
     */
    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onDeleteSysMessage(int result, long id) {
        refreshCore();
    }

    /**
     * Only logs the id; the list and adapter are left as they are.
     */
    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onUpdateSysMessageStatus(int result, long id, SysMessageInfo.SysMsgStatus status) {
        if (!AppLog.isLogLevelAboveDebug()) {
            AppLog.debug(TAG, "onUpdateSysMessageStatus id=" + id);
        }
    }

    /**
     * Keeps the system row in step with the system list. An empty list removes the first system
     * row from messageList and updates the adapter. A non-empty list is sorted newest first, its
     * ids are stored, and the newest entry's summary is written into the system row's
     * msgOwnerName. A failed result or a null list changes nothing.
     */
    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onQuerySysMessageList(int result, List<SysMessageInfo> list) {
        if (result == 0 && list != null) {
            int i;
            if (list.size() == 0) {
                if (this.messageList != null && this.messageList.size() > 0) {
                    for (i = 0; i < this.messageList.size(); i++) {
                        if (this.messageList.get(i) != null && this.messageList.get(i).msgType == MessageType.SysMsg) {
                            // Only the first system row found is removed, and the method returns
                            // right away, so the index loop never runs over the shifted list.
                            this.messageList.remove(i);
                            this.view.getAdapter().updateList(this.messageList, this.view.isShareMode());
                            return;
                        }
                    }
                }
            } else if (list.size() > 0) {
                Collections.sort(list, new Comparator<SysMessageInfo>() {
                    public int compare(SysMessageInfo o1, SysMessageInfo o2) {
                        return compareSysBySendTime(o1, o2);
                    }

                    public int compareSysBySendTime(SysMessageInfo o1, SysMessageInfo o2) {
                        return Long.valueOf(o2.sendTime).compareTo(Long.valueOf(o1.sendTime));
                    }
                });
                // Sized to the list; a null entry leaves its slot at 0.
                this.sysMessageIds = new long[list.size()];
                for (i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        this.sysMessageIds[i] = list.get(i).id;
                    }
                    // The newest system message is summarized in the system message item; the
                    // summary is written into a copy, as the other screens are handed the same list.
                    if (list.get(0) != null) {
                        SysMessageInfo smInfo = list.get(0).copy();
                        // Each request type gets its own fixed phrase as text; any other type
                        // keeps its own msgText.
                        if (smInfo.msgType == MessageType.AddFriend) {
                            smInfo.msgText = " 请求添加你为好友";
                        } else if (smInfo.msgType == MessageType.AddGroup) {
                            smInfo.msgText = " 邀请你加入群";
                        } else if (smInfo.msgType == MessageType.AddReceiveGroup) {
                            smInfo.msgText = " 申请加入群";
                        }
                        if (this.messageList != null && this.messageList.size() > 0) {
                            int j = 0;
                            while (j < this.messageList.size()) {
                                // Only the first SysMsg row is updated, and only when the summary
                                // text is not null.
                                if (this.messageList.get(j) != null && this.messageList.get(j).msgType == MessageType.SysMsg && smInfo.msgText != null) {
                                    // A missing sender name is taken from the friend core's nick
                                    // name, or set to "", so the concatenations below never print
                                    // "null".
                                    if (EmptyUtils.isEmptyString(smInfo.senderName)) {
                                        ImUserInfo myFriendInfo = CoreFactory.getCore(IImFriendCore.class).getFriendInfo(smInfo.senderUid);
                                        if (myFriendInfo == null || myFriendInfo.getNickName() == null) {
                                            smInfo.senderName = "";
                                        } else {
                                            smInfo.senderName = myFriendInfo.getNickName();
                                        }
                                    }
                                    // For AddGroup, the line is the sender uid's friend-core nick
                                    // name cut to six characters, then the phrase, then the sender
                                    // name. A nick name of "abcdefgh" gives "abcdef" followed by
                                    // the phrase. Without a nick name, the raw uid number is used
                                    // instead.
                                    if (smInfo.msgType == MessageType.AddGroup) {
                                        ImUserInfo myGroupSysInfo = ICoreManagerBase.getCore(IImFriendCore.class).getFriendInfo(smInfo.senderUid);
                                        if (myGroupSysInfo == null || myGroupSysInfo.getNickName() == null) {
                                            this.messageList.get(j).msgOwnerName = smInfo.senderUid + smInfo.msgText + smInfo.senderName;
                                        } else {
                                            this.messageList.get(j).msgOwnerName = truncate(myGroupSysInfo.getNickName(), 0, 6) + smInfo.msgText + smInfo.senderName;
                                        }
                                    } else if (smInfo.msgType == MessageType.AddReceiveGroup) {
                                        // Looks the group up by gid and fid, then by gid with fid
                                        // 0 if that fails and gid is non-zero. A group name found
                                        // either way is appended after the shortened sender name
                                        // and the phrase.
                                        ImGroupInfo groupInfo = ICoreManagerBase.getCore(IImGroupCore.class).getGroupInfo(smInfo.senderGid, smInfo.senderFid);
                                        if (groupInfo == null && smInfo.senderGid != 0) {
                                            groupInfo = ICoreManagerBase.getCore(IImGroupCore.class).getGroupInfo(smInfo.senderGid, 0);
                                        }
                                        this.messageList.get(j).msgOwnerName = truncate(smInfo.senderName, 0, 6) + smInfo.msgText;
                                        if (groupInfo != null && groupInfo.groupName != null) {
                                            MyMessageInfo myMessageInfo = this.messageList.get(j);
                                            myMessageInfo.msgOwnerName += groupInfo.groupName;
                                        }
                                    } else {
                                        // Any other type shows the sender name cut to six
                                        // characters, followed by the text.
                                        this.messageList.get(j).msgOwnerName = truncate(smInfo.senderName, 0, 6) + smInfo.msgText;
                                    }
                                    this.messageList.get(j).senderGid = 0;
                                    smInfo.reserve1 = this.messageList.get(j).msgText;
                                    // The adapter is refreshed once, and the search stops at the
                                    // first system row.
                                    this.view.getAdapter().updateList(this.messageList, this.view.isShareMode());
                                    break;
                                }
                                j++;
                            }
                        }
                    }
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onRecvJoinGroupRequest(int result, int errorCode, String errorMsg) {
    }

    /**
     * Fills the say-hello item. A null or empty list resets it. Otherwise the list is sorted
     * newest first; only when the newest entry is a greeting from a non-friend does the item show
     * that sender's name, text and time, plus a badge with the summed unread count, and the list
     * is kept. A failed result changes nothing.
     */
    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onQueryAllMineSayHelloList(int result, final List<MyMessageInfo> tempSayHelloList) {
        if (result == 0) {
            if (tempSayHelloList == null || tempSayHelloList.size() <= 0) {
                this.view.resetSayHelloInfo();
            } else {
                Collections.sort(tempSayHelloList, new Comparator<MyMessageInfo>() {
                    public int compare(MyMessageInfo o1, MyMessageInfo o2) {
                        return compareSayHelloBySendTime(o1, o2);
                    }

                    public int compareSayHelloBySendTime(MyMessageInfo o1, MyMessageInfo o2) {
                        return Long.valueOf(o2.sendTime).compareTo(Long.valueOf(o1.sendTime));
                    }
                });
                // A one-element array lets the anonymous Runnable store the count, since captured
                // locals must be effectively final.
                final int[] uc = new int[]{tempSayHelloList.size()};
                MyMessageInfo lastSayHelloInfo = tempSayHelloList.get(0);
                if (lastSayHelloInfo.msgType == MessageType.SayHello && !ICoreManagerBase.getCore(IImFriendCore.class).isFriend(lastSayHelloInfo.senderUid)) {
                    String nickName = lastSayHelloInfo.getSenderName();
                    long senderUid = lastSayHelloInfo.senderUid;
                    String msgText = lastSayHelloInfo.msgText;
                    String sendTime = lastSayHelloInfo.getSenderTimeFormatString();
                    IImFriendCore core = CoreFactory.getCore(IImFriendCore.class);
                    ImUserInfo im = core.getFriendInfo(senderUid);
                    // Fall back to remarks, then nick name; request the info when neither is known
                    if (EmptyUtils.isEmptyString(nickName)) {
                        if (im == null || EmptyUtils.isEmptyString(im.getRemarks())) {
                            if (im == null || EmptyUtils.isEmptyString(im.getNickName())) {
                                nickName = "";
                                core.requestDetailUserInfo(senderUid);
                            } else {
                                nickName = im.getNickName();
                            }
                        } else {
                            nickName = im.getRemarks();
                        }
                    }
                    // The same switch value drives both the item display and the badge.
                    final boolean switchOn = ICoreManagerBase.getCore(IMineMessageCore.class).getUserMsgSetting("RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH");
                    this.view.updateSayHelloInfo(FriendInfoConverter.convert(im), nickName, msgText, sendTime, switchOn);
                    // A zero-delay post queues the count on the view's message queue, so the badge
                    // is set after updateSayHelloInfo has run. Unread counts of 2, 0 and 3 give a
                    // badge of 5.
                    this.view.getSayHelloView().postDelayed(new Runnable() {
                        public void run() {
                            uc[0] = MyMessagePresenter.this.sumUnreadCount(tempSayHelloList);
                            MyMessagePresenter.this.view.updateUnreadBadge(switchOn, uc[0]);
                        }
                    }, 0);
                    this.sayHelloList = tempSayHelloList;
                }
            }
        }
    }

    /**
     * Asks the message core to turn the receive-greetings setting on; the local value is saved
     * only when a matching result reaches onUpdateUserMsgSettingState.
     */
    public void suppressSayHelloTip() {
        // The truncated time serves as the request id matched in onUpdateUserMsgSettingState
        this.switchRequestTime = System.currentTimeMillis() + 9L;
        ICoreManagerBase.getCore(IMineMessageCore.class).setUserMsgSetting(this.switchRequestTime.intValue(), "RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH", true);
    }

    /**
     * Adds unReadCount over each entry, so an empty list gives 0; the list and its entries must be
     * non-null.
     */
    public int sumUnreadCount(List<MyMessageInfo> sayHelloList) {
        int c = 0;
        for (int i = 0; i < sayHelloList.size(); i++) {
            c += sayHelloList.get(i).unReadCount;
        }
        return c;
    }

    /**
     * A result whose code equals the pending request id and whose uid is the signed-in user's
     * hides the tip and saves the setting as on. Every result then sets the switch visibility from
     * the stored setting and re-queries greetings.
     */
    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onUpdateUserMsgSettingState(int resultcode, long uid, int settingcode) {
        if (this.switchRequestTime.intValue() == resultcode && uid == LoginUtil.getUid()) {
            this.view.setSayHelloTipVisibility(8);
            ICoreManagerBase.getCore(IMineMessageCore.class).saveUserMsgSetting("RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH", true);
        }
        boolean on = ICoreManagerBase.getCore(IMineMessageCore.class).getUserMsgSetting("RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH");
        this.view.setGreetSwitchVisible(on);
        ICoreManagerBase.getCore(IMineMessageCore.class).querySayHelloList();
    }

    /**
     * When non-friend info arrives with no error, the adapter only redraws its current rows;
     * messageList is not rebuilt.
     */
    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onRequestUnFriendListToUI(List<ImFriendInfo> unFriendList, CoreError error) {
        if (error == null && !EmptyUtils.isEmptyCollection(unFriendList)) {
            if (!AppLog.isLogLevelAboveDebug()) {
                AppLog.debug(TAG, "[zy] onRequestUnFriendListToUI success unFriendList.size ==" + unFriendList.size());
            }
            this.view.getAdapter().notifyDataSetChanged();
        }
    }
}
