package com.garvato.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.AuthCoreImpl;
import com.yy.mobile.plugin.im.core.IImDbCore;
import com.yy.mobile.plugin.im.core.IImDbReadyClient;
import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;
import com.yy.mobile.plugin.im.core.ImDb;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImLoginCore;
import com.yy.mobile.plugin.im.core.ImLoginService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The per-user database as the plug-in joins it: ImCoreManager's registrations, DbManager.init, host sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    public static class ReadyClient {
        volatile String dbName;

        @CoreEvent(IImDbReadyClient.class)
        public void onAuthLoginDbReady(String dbName) {
            this.dbName = dbName;
        }

        @CoreEvent(IImDbReadyClient.class)
        public void onImLoginDbReady(String dbName) {
            this.dbName = dbName;
        }
    }

    private final ReadyClient ready = new ReadyClient();

    @Before
    public void setUp() {
        CoreFactory.register(IImDbCore.class, ImDb.class);
        CoreFactory.register(ImLoginService.class, ImLoginCore.class);
        DbManager.init(RuntimeEnvironment.getApplication());
        ICoreManagerBase.addClient(ready);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(ready);
    }

    private ImDb signIn(long uid) throws InterruptedException {
        ((AuthCoreImpl) ICoreManagerBase.getAuthCore()).login(uid);
        long end = System.currentTimeMillis() + 5000;
        while (!(uid + ".db").equals(ready.dbName) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(uid + ".db", ready.dbName);
        return (ImDb) DbManager.getCore(IImDbCore.class);
    }

    private static Im1v1MsgInfo msg(long buddyId, long seq, long ts) {
        Im1v1MsgInfo info = new Im1v1MsgInfo();
        info.seqId = seq;
        info.globSeqid = seq;
        info.timeStamp = ts;
        info.sendUid = buddyId;
        info.readType = Im1v1MsgInfo.NOT_READ;
        info.msgText = "m" + seq;
        return info;
    }

    private static List<Long> seqIds(List<Im1v1MsgInfo> list) {
        List<Long> ids = new ArrayList<>();
        for (Im1v1MsgInfo info : list) {
            ids.add(info.seqId);
        }
        return ids;
    }

    @Test
    public void signedInUsersDatabaseOpensWithItsTables() throws Exception {
        ImDb db = signIn(1001);
        assertEquals("1001.db", DbManager.getImDbName());
        assertTrue(db.isTableExist("im_friend_list"));
    }

    @Test
    public void friendsSavedAreReadBack() throws Exception {
        ImDb db = signIn(1002);
        ImFriendInfo friend = new ImFriendInfo();
        friend.id = 7;
        friend.nickName = "seven";
        db.batchSaveFriends(Collections.singletonList(friend)).blockingGet();
        List<ImFriendInfo> friends = db.queryAllFriends().blockingGet();
        assertEquals(1, friends.size());
        assertEquals("seven", friends.get(0).nickName);
    }

    @Test
    public void oneToOneMessagesLandInTheBuddysTableAndComeBackByPage() throws Exception {
        ImDb db = signIn(1003);
        db.save1v1MsgList(130, Arrays.asList(msg(130, 1, 100), msg(130, 2, 200), msg(130, 3, 300))).blockingGet();
        db.save1v1Msg(5, msg(5, 4, 400)).blockingGet();
        assertTrue(db.isTableExist("im_1v1_new_msg_2")); // 130 % 128
        assertTrue(db.isTableExist("im_1v1_new_msg_5"));
        List<Im1v1MsgInfo> page = db.query1v1MsgByIndex(130, 0, 0, 2).blockingGet();
        assertEquals(Arrays.asList(2L, 3L), seqIds(page));
        Im1v1MsgInfo oldest = page.get(0);
        assertEquals(Arrays.asList(1L), seqIds(db.query1v1MsgByIndex(130, oldest.timeStamp, oldest.seqId, 2).blockingGet()));
    }

    @Test
    public void unreadCountsAndReadMarksUpdate() throws Exception {
        ImDb db = signIn(1004);
        db.save1v1MsgList(5, Arrays.asList(msg(5, 1, 100), msg(5, 2, 200), msg(5, 3, 300))).blockingGet();
        assertEquals(3L, (long) db.queryCountOfUnreadMsg(5, 1004).blockingGet());
        db.update1v1MsgRead(5, 2, 0).blockingGet();
        assertEquals(1L, (long) db.queryCountOfUnreadMsg(5, 1004).blockingGet());
        assertEquals(0L, (long) db.updateAllMsgRead(5).blockingGet()); // answers the recount
    }

    @Test
    public void missingTablesAndEmptyLists() throws Exception {
        ImDb db = signIn(1005);
        ImFriendInfo friend = new ImFriendInfo();
        friend.id = 8;
        db.saveFriend(friend).blockingGet();
        assertTrue(db.queryAllUnFriends().blockingGet().isEmpty()); // its table is absent
        assertEquals(1, db.queryAllFriends().blockingGet().size());
        db.query1v1MsgByIndex(77, 0, 0, 20).test().await().assertError(IImDbCore.DbCoreException.class);
        assertNull(db.batchSaveFriends(Collections.<ImFriendInfo>emptyList()).blockingGet());
    }
}
