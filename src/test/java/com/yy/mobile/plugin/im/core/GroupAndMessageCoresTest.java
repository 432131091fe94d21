package com.yy.mobile.plugin.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.db.DbManager;
import com.im.server.ImServer;
import com.yy.mobile.EventCenter;
import com.yy.mobile.plugin.im.core.event.GroupMessageEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Groups and group messages through the plug-in's entry, the host sign-in and the IM server stand-in.
 * Each test signs in its own user.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAndMessageCoresTest {
    /** What the cores tell their clients. */
    public static class Client {
        final List<ImGroupMsgInfo> received = new CopyOnWriteArrayList<>();
        final List<Object[]> readStates = new CopyOnWriteArrayList<>();
        final List<ImGroupInfo.GroupMsgRcvMode> rcvModes = new CopyOnWriteArrayList<>();
        volatile List<SysMessageInfo> sys = new ArrayList<>();

        @CoreEvent(IImGroupMsgClient.class)
        public void onRecvGChatMsg2(long groupId, long folderId, List<ImGroupMsgInfo> msgList) {
            received.addAll(msgList);
        }

        @CoreEvent(IImGroupMsgClient.class)
        public void onUpdateGroupMsgReadStateByTs(boolean ok, int folderId, int ts, boolean markAll, int count) {
            readStates.add(new Object[] {ok, folderId, markAll, count});
        }

        @CoreEvent(IImGroupClient.class)
        public void onSetGroupMessageReceiveMode(long groupId, long folderId, ImGroupInfo.GroupMsgRcvMode mode, CoreError error) {
            rcvModes.add(error == null ? mode : null);
        }

        @CoreEvent(IMineMessageClient.class)
        public void onQuerySysMessageList(int result, List<SysMessageInfo> list) {
            sys = list;
        }

        /** The core hands out copies, so a status change is applied here as the screens apply it. */
        @CoreEvent(IMineMessageClient.class)
        public void onUpdateSysMessageStatus(int result, long id, SysMessageInfo.SysMsgStatus status) {
            for (SysMessageInfo info : sys) {
                if (info.id == id) {
                    info.status = status;
                }
            }
        }

        SysMessageInfo sysMessage(MessageType type, long uid, long gid) {
            for (SysMessageInfo info : sys) {
                if (info.msgType == type && info.senderUid == uid && info.senderGid == gid) {
                    return info;
                }
            }
            return null;
        }
    }

    private final Client client = new Client();
    private final ImServer server = ImServer.getInstance();

    @Before
    public void setUp() {
        ImTestHost.start();
        ICoreManagerBase.addClient(client);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(client);
    }

    private static int entriesOf(IImGroupCore groups, long groupId) {
        int count = 0;
        for (ImGroupInfo info : groups.getGroupList()) {
            if (info.groupId == groupId) {
                count++;
            }
        }
        return count;
    }

    private static <T> List<T> observe(Class<T> type) {
        final List<T> events = new CopyOnWriteArrayList<>();
        EventCenter.getDefault().observeEvent(type).subscribe(events::add);
        return events;
    }

    @Test
    public void groupListDetailReceiveModeJoinQuitAndInvitation() throws Exception {
        final long me = ImTestHost.newUid(), inviter = ImTestHost.newUid();
        server.group(4100).name = "G";
        server.addGroupFolder(4100, 4101, "F1");
        server.addGroupFolder(4100, 4102, "F2");
        server.joinGroup(4100, 4101, me);
        server.joinGroup(4100, 4102, me);
        server.group(4200).name = "Open";
        server.group(4300).name = "Invited";
        ImTestHost.signIn(me);
        final IImGroupCore groups = CoreFactory.getCore(IImGroupCore.class);
        ImTestHost.await(() -> entriesOf(groups, 4100) == 3
                && groups.getGroupInfo(4100, 4100) != null && "G".equals(groups.getGroupInfo(4100, 4100).groupName)
                && groups.getGroupInfo(4100, 4102) != null && "F2".equals(groups.getGroupInfo(4100, 4102).folderName));

        // A second list reply finds the folders in the store: each keeps its own entry.
        groups.requestGroupList(false, true);
        Thread.sleep(300);
        ImTestHost.await(() -> entriesOf(groups, 4100) == 3 && groups.isGroupExist(4100, 4101));
        assertEquals("F1", groups.getGroupInfo(4100, 4101).folderName);

        groups.setGroupMsgRcvMode(4100, 4101, ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Sum);
        ImTestHost.await(() -> client.rcvModes.contains(ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Sum)
                && groups.getGroupInfo(4100, 4101).msgRcvMode == ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Sum);

        groups.quitGroupOrFolder(4100, 4102);
        ImTestHost.await(() -> !groups.isGroupExist(4100, 4102));
        assertFalse(server.membersOf(4100, 4102).contains(me));

        groups.searchGroup(4200, "");
        ImTestHost.await(() -> groups.isGroupExist(4200, 4200)
                && "Open".equals(groups.getGroupInfo(4200, 4200).groupName));

        server.inviteToGroup(4300, 4300, inviter, me, "come");
        ImTestHost.await(() -> client.sysMessage(MessageType.AddGroup, inviter, 4300) != null);
        assertEquals(SysMessageInfo.SysMsgStatus.UNPASS, client.sysMessage(MessageType.AddGroup, inviter, 4300).status);
        groups.acceptJoinGroupOrFolderInvitation(4300, 4300, inviter, 0, 0);
        ImTestHost.await(() -> groups.isGroupExist(4300, 4300)
                && client.sysMessage(MessageType.AddGroup, inviter, 4300).status == SysMessageInfo.SysMsgStatus.PASSED);
    }

    @Test
    public void groupMessagesSendReceiveAndReadState() throws Exception {
        final long me = ImTestHost.newUid(), peer = ImTestHost.newUid();
        server.group(4400).name = "Chat";
        server.joinGroup(4400, 4400, me);
        server.joinGroup(4400, 4400, peer);
        ImTestHost.signIn(me);
        final IImGroupCore groups = CoreFactory.getCore(IImGroupCore.class);
        ImTestHost.await(() -> groups.isGroupExist(4400, 4400));
        final List<GroupMessageEvent> sendResults = observe(GroupMessageEvent.class);
        GroupMsgCore msgs = CoreFactory.getCore(GroupMsgCore.class);

        msgs.sendGroupMsg(4400, 4400, "hello group", "me");
        ImTestHost.await(() -> sendResults.size() == 1);
        assertEquals(ImGroupMsgInfo.GroupMsgSendCode.SEND_SUCCESS, sendResults.get(0).getMessage().sendType);
        assertTrue(server.groupMessages(4400).contains("hello group"));

        server.deliverGroupMessage(4400, 4400, peer, "hi there", null);
        ImTestHost.await(() -> client.received.size() == 1);
        assertEquals("hi there", client.received.get(0).msgText);
        assertEquals(peer, client.received.get(0).sendUid);
        IImDbCore db = DbManager.getCore(IImDbCore.class);
        assertEquals("hi there", db.queryFirstUnreadGroupMsg(4400, 4400).blockingGet().msgText);

        msgs.markAllGroupMsgRead(4400, 4400);
        ImTestHost.await(() -> client.readStates.size() == 1);
        assertEquals(true, client.readStates.get(0)[0]);
        assertEquals(true, client.readStates.get(0)[2]);
        assertEquals(1, client.readStates.get(0)[3]);
        for (ImGroupMsgInfo info : db.queryHistoryGroupMsg(4400, 4400, 0, 0, 10).blockingGet()) {
            assertEquals(ImMsgInfo.READ, info.readType);
        }
        ImTestHost.await(() -> {
            for (ImGroupMsgReadInfo info : db.queryAllGroupMsgReadInfo().blockingGet()) {
                if (info.mfId == 4400 && info.mUpdateTime > 0) {
                    return true;
                }
            }
            return false;
        });
    }
}
