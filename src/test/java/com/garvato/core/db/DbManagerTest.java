/*
 * Robolectric tests of ImDb reached through signIn, which signs a fresh uid into the test host and
 * fetches the IM database core. They check that 1v1 messages go to a table chosen by buddy id
 * modulo 128 and page back from a cursor. They also check that unread counts follow read marks,
 * and how absent tables and empty inputs behave.
 */
package com.garvato.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yy.mobile.plugin.im.core.IImDbCore;
import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;
import com.yy.mobile.plugin.im.core.ImDb;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The per-user database as the plug-in joins it: started through the plug-in's entry, opened on the host sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    /**
     * Tests pass ImTestHost.newUid here so each works in its own user's database.
     */
    private static ImDb signIn(long uid) {
        ImTestHost.signIn(uid);
        return (ImDb) DbManager.getCore(IImDbCore.class);
    }

    /**
     * seq fills both seqId and globSeqid. Every message starts unread, with text "m" followed by
     * seq.
     */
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
    public void oneToOneMessagesLandInTheBuddysTableAndComeBackByPage() throws Exception {
        ImDb db = signIn(ImTestHost.newUid());
        // blockingGet makes each write finish before the next step reads.
        db.save1v1MsgList(130, Arrays.asList(msg(130, 1, 100), msg(130, 2, 200), msg(130, 3, 300))).blockingGet();
        db.save1v1Msg(5, msg(5, 4, 400)).blockingGet();
        assertTrue(db.isTableExist("im_1v1_new_msg_2")); // 130 % 128
        assertTrue(db.isTableExist("im_1v1_new_msg_5"));
        // A cursor of 0, 0 starts from the newest end. A page of 2 out of seq 1, 2, 3 gives 2 and
        // 3, returned in ascending order.
        List<Im1v1MsgInfo> page = db.query1v1MsgByIndex(130, 0, 0, 2).blockingGet();
        assertEquals(Arrays.asList(2L, 3L), seqIds(page));
        Im1v1MsgInfo oldest = page.get(0);
        // Using the page's oldest row, seq 2 at time 200, as the cursor returns only what lies
        // before it: seq 1.
        assertEquals(Arrays.asList(1L), seqIds(db.query1v1MsgByIndex(130, oldest.timeStamp, oldest.seqId, 2).blockingGet()));
    }

    @Test
    public void unreadCountsAndReadMarksUpdate() throws Exception {
        long me = ImTestHost.newUid();
        ImDb db = signIn(me);
        db.save1v1MsgList(5, Arrays.asList(msg(5, 1, 100), msg(5, 2, 200), msg(5, 3, 300))).blockingGet();
        assertEquals(3L, (long) db.queryCountOfUnreadMsg(5, me).blockingGet());
        // After this call one of the three messages is still unread.
        db.update1v1MsgRead(5, 2, 0).blockingGet();
        assertEquals(1L, (long) db.queryCountOfUnreadMsg(5, me).blockingGet());
        assertEquals(0L, (long) db.updateAllMsgRead(5).blockingGet()); // answers the recount
    }

    @Test
    public void missingTablesAndEmptyLists() throws Exception {
        ImDb db = signIn(ImTestHost.newUid());
        ImFriendInfo friend = new ImFriendInfo();
        friend.id = 8;
        db.saveFriend(friend).blockingGet();
        assertTrue(db.queryAllUnFriends().blockingGet().isEmpty()); // its table is absent
        assertEquals(1, db.queryAllFriends().blockingGet().size());
        // Buddy 77 has no messages, so its table is absent and the query errors with
        // DbCoreException instead of returning an empty list.
        db.query1v1MsgByIndex(77, 0, 0, 20).test().await().assertError(IImDbCore.DbCoreException.class);
        // Saving an empty batch completes with null.
        assertNull(db.batchSaveFriends(Collections.<ImFriendInfo>emptyList()).blockingGet());
    }
}
