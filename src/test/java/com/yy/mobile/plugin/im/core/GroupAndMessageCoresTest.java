package com.yy.mobile.plugin.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.db.DbManager;
import com.google.gson.Gson;
import com.im.server.ImServer;
import com.yy.mobile.EventCenter;
import com.yy.mobile.plugin.im.core.event.DispatchRedBagResultEventArgs;
import com.yy.mobile.plugin.im.core.event.GrabRedBagResultEventArgs;
import com.yy.mobile.plugin.im.core.event.GroupMessageEvent;
import com.yy.mobile.plugin.im.core.event.PaoSaoRedResultEvent;
import com.yy.mobile.plugin.im.core.paosao.ImPaoSaoGroupMsgCoreImpl;
import com.yy.mobile.plugin.im.core.paosao.ImRecvCore;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketCore;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketCoreImpl;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Groups, group messages, the message list, system messages and red packets, through ImCoreManager's
 * registrations, the host sign-in and the IM server stand-in. Each test signs in its own user.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAndMessageCoresTest {
    private static boolean started;

    /** What the cores tell their clients. */
    public static class Client {
        final List<ImGroupMsgInfo> received = new CopyOnWriteArrayList<>();
        final List<Object[]> readStates = new CopyOnWriteArrayList<>();
        final List<ImGroupInfo.GroupMsgRcvMode> rcvModes = new CopyOnWriteArrayList<>();
        volatile List<MyMessageInfo> mine = new ArrayList<>();
        volatile List<SysMessageInfo> sys = new ArrayList<>();
        volatile int strongCount;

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
        public void onQueryAllMineMessageList(int result, List<MyMessageInfo> list) {
            mine = list;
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

        @CoreEvent(IMineMessageClient.class)
        public void onNewUnreadMsgEntranceCount(int strong, int weak) {
            strongCount = strong;
        }

        MyMessageInfo row(MessageType type, long uid, long gid) {
            for (MyMessageInfo info : mine) {
                if (info.msgType == type && info.senderUid == uid && info.senderGid == gid) {
                    return info;
                }
            }
            return null;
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
        if (!started) {
            started = true;
            // the rest of ImCoreManager.registerCores and preloadCores
            CoreFactory.register(IImGroupCore.class, ImGroupCoreImpl.class);
            CoreFactory.register(IMineMessageCore.class, MyMessageCoreImpl.class);
            CoreFactory.register(GroupMsgCore.class, GroupMsgCoreImpl.class);
            CoreFactory.register(PaoSaoRedPacketCore.class, PaoSaoRedPacketCoreImpl.class);
            CoreFactory.register(ImRecvCore.class, ImPaoSaoGroupMsgCoreImpl.class);
            CoreFactory.get(IImGroupCore.class);
            CoreFactory.get(IMineMessageCore.class);
            CoreFactory.get(GroupMsgCore.class);
            CoreFactory.get(PaoSaoRedPacketCore.class);
            CoreFactory.get(ImRecvCore.class);
        }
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

    @Test
    public void messageListRowsUnreadCountsDeleteAndClear() throws Exception {
        final long me = ImTestHost.newUid(), peer = ImTestHost.newUid();
        server.user(peer).nick = "Peer";
        server.makeFriends(me, 0, peer, 0);
        server.group(4500).name = "Talk";
        server.joinGroup(4500, 4500, me);
        server.joinGroup(4500, 4500, peer);
        ImTestHost.signIn(me);
        final IImGroupCore groups = CoreFactory.getCore(IImGroupCore.class);
        final IImFriendCore friends = CoreFactory.getCore(IImFriendCore.class);
        ImTestHost.await(() -> groups.isGroupExist(4500, 4500) && friends.isFriend(peer));

        server.deliverMessage(peer, me, "one");
        Thread.sleep(1100); // the latest message is the one of the later second
        server.deliverMessage(peer, me, "two");
        server.deliverGroupMessage(4500, 4500, peer, "g1", null);
        ImTestHost.await(() -> client.row(MessageType.FriendMsg, peer, 0) != null
                && client.row(MessageType.FriendMsg, peer, 0).unReadCount == 2
                && "two".equals(client.row(MessageType.FriendMsg, peer, 0).msgText));
        ImTestHost.await(() -> client.row(MessageType.GroupMsg, 0, 4500) != null
                && client.row(MessageType.GroupMsg, 0, 4500).unReadCount == 1);
        ImTestHost.await(() -> client.strongCount == 3);

        // the second pull of the same messages recounts them: let the server answer and the looper run it
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ImTestHost.await(() -> client.row(MessageType.FriendMsg, peer, 0).unReadCount == 2);
        IMineMessageCore mine = CoreFactory.getCore(IMineMessageCore.class);
        final MyMessageInfo friendRow = client.row(MessageType.FriendMsg, peer, 0);
        mine.clearUnReadCount(friendRow.id);
        ImTestHost.await(() -> client.row(MessageType.FriendMsg, peer, 0).unReadCount == 0
                && client.strongCount == 1);

        final long groupRowId = client.row(MessageType.GroupMsg, 0, 4500).id;
        mine.deleteMineMessage(groupRowId);
        final IImDbCore db = DbManager.getCore(IImDbCore.class);
        ImTestHost.await(() -> {
            for (MyMessageInfo info : db.queryAllMyMessages().blockingGet()) {
                if (info.id == groupRowId) {
                    return false;
                }
            }
            return true;
        });

        mine.clearMineMessage(friendRow.id);
        ImTestHost.await(() -> "".equals(client.row(MessageType.FriendMsg, peer, 0).msgText));
        ImTestHost.await(() -> !db.queryLastNotDelete1v1Msg(peer).blockingGet().isPresent());
    }

    @Test
    public void addFriendRequestBecomesSystemMessageAndIsAccepted() throws Exception {
        final long me = ImTestHost.newUid(), asker = ImTestHost.newUid();
        ImTestHost.signIn(me);
        server.requestFriendship(asker, me);
        ImTestHost.await(() -> client.sysMessage(MessageType.AddFriend, asker, 0) != null
                && client.row(MessageType.SysMsg, MyMessageInfo.SYSMSG_ID_VALUE, 0) != null);
        assertEquals(SysMessageInfo.SysMsgStatus.UNPASS, client.sysMessage(MessageType.AddFriend, asker, 0).status);
        assertTrue(client.row(MessageType.SysMsg, MyMessageInfo.SYSMSG_ID_VALUE, 0).unReadCount > 0);

        ((IImFriendCore) CoreFactory.getCore(IImFriendCore.class)).handleAddMeReq(asker, 1, "", "", "",
                IImFriendCore.AddMeReqOperator.Accept);
        ImTestHost.await(() -> client.sysMessage(MessageType.AddFriend, asker, 0).status == SysMessageInfo.SysMsgStatus.PASSED
                && server.friendsOf(me).contains(asker));
    }

    @Test
    public void redPacketSendGrabAndResult() throws Exception {
        final long me = ImTestHost.newUid();
        server.group(4600).name = "Team";
        server.joinGroup(4600, 4600, me);
        ImTestHost.signIn(me);
        final IImGroupCore groups = CoreFactory.getCore(IImGroupCore.class);
        ImTestHost.await(() -> groups.isGroupExist(4600, 4600));
        final List<DispatchRedBagResultEventArgs> sent = observe(DispatchRedBagResultEventArgs.class);
        final List<GrabRedBagResultEventArgs> grabbed = observe(GrabRedBagResultEventArgs.class);
        final List<PaoSaoRedResultEvent> details = observe(PaoSaoRedResultEvent.class);
        PaoSaoRedPacketCore redPackets = CoreFactory.getCore(PaoSaoRedPacketCore.class);

        redPackets.sendRedPacketRequest(5, 2, 2000, 1, "luck", "4600", "2", "me", "1", new HashMap<String, String>());
        ImTestHost.await(() -> sent.size() == 1 && client.received.size() == 1);
        assertEquals(0, sent.get(0).getResult());
        Map<?, ?> ext = new Gson().fromJson(client.received.get(0).reverse1, Map.class);
        String rpId = new Gson().fromJson((String) ext.get("1"), PaoSaoRedPacketInfo.class).rpId;

        redPackets.grabRedPacket(rpId);
        ImTestHost.await(() -> grabbed.size() == 1);
        assertEquals(0, grabbed.get(0).getResult());
        assertEquals(1000, grabbed.get(0).getMoney());

        redPackets.queryRedPacketGrabDetails(rpId, 0, 10);
        ImTestHost.await(() -> details.size() == 1);
        assertEquals(1, details.get(0).getResult().rpGrab);
        assertEquals(2, details.get(0).getResult().rpSum);
    }
}
