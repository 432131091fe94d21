/*
 * Covers group listing, folder entries, member counts, receive mode, quitting a folder, and group
 * message delivery with read marking. Each test seeds the ImServer singleton with its own group
 * ids, signs a fresh uid in through ImTestHost, and then polls three sources: the group core, the
 * IM database, and the lists of a Client registered for that test. Because the server and cores
 * are shared singletons, conditions are awaited rather than read once, since answers arrive on
 * other threads.
 */
package com.yy.mobile.plugin.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.db.DbManager;
import com.im.server.ImServer;

import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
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
        /**
         * Every message handed to onRecvGChatMsg2, across all groups and folders, in arrival
         * order; the second test counts it to know delivery happened.
         */
        final List<ImGroupMsgInfo> received = new CopyOnWriteArrayList<>();
        /**
         * One entry per read-state callback, as {ok, folderId, markAll, count} with ts dropped, so
         * index 0 is ok, 2 is markAll and 3 is count.
         */
        final List<Object[]> readStates = new CopyOnWriteArrayList<>();
        /**
         * Holds the reported mode on success and null when the callback carried an error, so
         * contains(mode) matches only a successful change.
         */
        final List<ImGroupInfo.GroupMsgRcvMode> rcvModes = new CopyOnWriteArrayList<>();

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
    }

    /**
     * JUnit 4 builds a new test instance for each test, so each test registers a Client with empty
     * lists.
     */
    private final Client client = new Client();
    /**
     * A process-wide singleton, so state set by one test stays visible to the next; hence the
     * distinct group ids per test.
     */
    private final ImServer server = ImServer.getInstance();

    @Before
    public void setUp() {
        // start() returns early once it has run, so calling it before every test is harmless; it
        // must come before addClient so the cores exist.
        ImTestHost.start();
        ICoreManagerBase.addClient(client);
    }

    @After
    public void tearDown() {
        // Without this, later tests would also feed events into this test's lists.
        ICoreManagerBase.removeClient(client);
    }

    /**
     * Counts group-list entries carrying groupId; the group itself and each joined folder are
     * separate entries, so 4100 with folders 4101 and 4102 gives 3.
     */
    private static int entriesOf(IImGroupCore groups, long groupId) {
        int count = 0;
        for (ImGroupInfo info : groups.getGroupList()) {
            if (info.groupId == groupId) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void groupListDetailReceiveModeAndQuit() throws Exception {
        final long me = ImTestHost.newUid();
        server.group(4100).name = "G";
        server.addGroupFolder(4100, 4101, "F1");
        server.addGroupFolder(4100, 4102, "F2");
        // The user joins both folders before signing in, so the first group list comes with
        // sign-in and no request is needed.
        server.joinGroup(4100, 4101, me);
        server.joinGroup(4100, 4102, me);
        ImTestHost.signIn(me);
        final IImGroupCore groups = CoreFactory.getCore(IImGroupCore.class);
        // The entry whose folderId equals the groupId carries groupName, while folder entries
        // carry folderName.
        ImTestHost.await(() -> entriesOf(groups, 4100) == 3
                && groups.getGroupInfo(4100, 4100) != null && "G".equals(groups.getGroupInfo(4100, 4100).groupName)
                && groups.getGroupInfo(4100, 4102) != null && "F2".equals(groups.getGroupInfo(4100, 4102).folderName));

        // A second list reply finds the folders in the store: each keeps its own entry.
        groups.requestGroupList(false, true);
        // Real sleep gives the server thread time to answer the re-request; the recount below
        // would show 4 or more if the reply added folder entries twice.
        Thread.sleep(300);
        ImTestHost.await(() -> entriesOf(groups, 4100) == 3 && groups.isGroupExist(4100, 4101));
        assertEquals("F1", groups.getGroupInfo(4100, 4101).folderName);

        // Two member counts asked together: each answer goes to its own group's request.
        server.group(4200);
        // zip emits once, after both Singles succeed, as [sum of 4100, sum of 4200]; me is in two
        // folders of 4100 yet is expected once, and 4200 has no members, giving [1, 0].
        TestObserver<List<Integer>> counts = Single.zip(groups.getGroupMemberSum(4100), groups.getGroupMemberSum(4200),
                (BiFunction<Integer, Integer, List<Integer>>) Arrays::asList).test();
        ImTestHost.await(() -> counts.valueCount() == 1);
        assertEquals(Arrays.asList(1, 0), counts.values().get(0));

        // Only folder 4101 changes; the wait needs both the client event and the stored info to
        // show Msg_Rcv_Sum.
        groups.setGroupMsgRcvMode(4100, 4101, ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Sum);
        ImTestHost.await(() -> client.rcvModes.contains(ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Sum)
                && groups.getGroupInfo(4100, 4101).msgRcvMode == ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Sum);

        // Quits folder 4102 only; the server must also drop me from that folder's members.
        groups.quitGroupOrFolder(4100, 4102);
        ImTestHost.await(() -> !groups.isGroupExist(4100, 4102));
        assertFalse(server.membersOf(4100, 4102).contains(me));
    }

    @Test
    public void groupMessagesReceiveAndReadState() throws Exception {
        final long me = ImTestHost.newUid(), peer = ImTestHost.newUid();
        server.group(4400).name = "Chat";
        server.joinGroup(4400, 4400, me);
        server.joinGroup(4400, 4400, peer);
        ImTestHost.signIn(me);
        final IImGroupCore groups = CoreFactory.getCore(IImGroupCore.class);
        ImTestHost.await(() -> groups.isGroupExist(4400, 4400));
        GroupMsgCore msgs = CoreFactory.getCore(GroupMsgCore.class);

        // The peer sends, so the message arrives as another user's and lands unread.
        server.deliverGroupMessage(4400, 4400, peer, "hi there", null);
        ImTestHost.await(() -> client.received.size() == 1);
        assertEquals("hi there", client.received.get(0).msgText);
        assertEquals(peer, client.received.get(0).sendUid);
        IImDbCore db = DbManager.getCore(IImDbCore.class);
        // The first unread group message in the database is this one, showing it was stored before
        // being marked read.
        assertEquals("hi there", db.queryFirstUnreadGroupMsg(4400, 4400).blockingGet().msgText);

        msgs.markAllGroupMsgRead(4400, 4400);
        ImTestHost.await(() -> client.readStates.size() == 1);
        assertEquals(true, client.readStates.get(0)[0]);
        assertEquals(true, client.readStates.get(0)[2]);
        // count is 1 because exactly one message was unread in the folder.
        assertEquals(1, client.readStates.get(0)[3]);
        for (ImGroupMsgInfo info : db.queryHistoryGroupMsg(4400, 4400, 0, 0, 10).blockingGet()) {
            assertEquals(ImMsgInfo.READ, info.readType);
        }
        // The read-info row for folder 4400 is written separately from the message rows, so it is
        // polled until its update time is set.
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
