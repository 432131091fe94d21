/*
 * Exercises 1-to-1 chat. Each test makes two new uids friends on the ImServer, signs one in, and
 * waits for the friend core to know the friend. It then sends through ISayHelloCore or the bridged
 * ILiveImMsgApi and checks the server's record of messages between the two. The first test also
 * subscribes to EventCenter for send confirmations, unread counts and history pages, and reads the
 * unread count from the IM database.
 */
package com.yy.mobile.plugin.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garvato.core.CoreFactory;
import com.garvato.core.im.event.QueryUnreadCountOf1v1EventArgs;
import com.im.server.ImServer;
import com.yy.mobile.EventCenter;
import com.yy.mobile.plugin.im.core.event.Im1v1MessageListEvent;
import com.yy.mobile.plugin.im.core.event.ImMessageEvent;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.ILiveImMsgApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 1-to-1 chat through the core: send with the server's seq, receive with unread count and read mark, history. */
@RunWith(RobolectricTestRunner.class)
public class Im1v1CoreImplTest {

    @Test
    public void sendReceiveReadAndHistory() {
        ImServer server = ImServer.getInstance();
        final long me = ImTestHost.newUid(), friend = ImTestHost.newUid();
        server.makeFriends(me, 1, friend, 1);
        ImTestHost.signIn(me);
        final ISayHelloCore chat = CoreFactory.getCore(ISayHelloCore.class);
        final IImDbCore db = CoreFactory.getCore(IImDbCore.class);
        // These lists are filled by the EventCenter subscriptions below and polled by await.
        final List<ImMessageEvent> sent = new ArrayList<>();
        final List<QueryUnreadCountOf1v1EventArgs> unread = new ArrayList<>();
        final List<Im1v1MessageListEvent> pages = new ArrayList<>();
        EventCenter.getDefault().register(ImMessageEvent.class).subscribe(sent::add);
        EventCenter.getDefault().register(QueryUnreadCountOf1v1EventArgs.class).subscribe(unread::add);
        EventCenter.getDefault().register(Im1v1MessageListEvent.class).subscribe(pages::add);
        // Sending starts only after the friend list has reached the friend core.
        ImTestHost.await(() -> CoreFactory.getCore(IImFriendCore.class).isFriend(friend));

        chat.sendTextMsg(friend, "hello");
        ImTestHost.await(() -> !sent.isEmpty());
        // The confirmation's getMsgId is expected to equal the peer's uid, and its send time to be
        // set.
        assertEquals(friend, sent.get(0).getMsgId());
        assertTrue(sent.get(0).getSendTime() > 0);
        // The server holds exactly one message between the two, the text just sent.
        assertEquals(Collections.singletonList("hello"), server.messagesBetween(me, friend));

        server.deliverMessage(friend, me, "hi there");
        // Earlier unread events may carry other counts, so only the latest is checked; one
        // incoming message gives 1.
        ImTestHost.await(() -> !unread.isEmpty() && unread.get(unread.size() - 1).count == 1);
        assertEquals(friend, unread.get(unread.size() - 1).buddyId);

        chat.onBuddyStateChanged(friend, 17);
        // Starts at -1 so the condition fails until a query has actually answered with 0.
        final long[] count = {-1};
        ImTestHost.await(() -> {
            // A new query is subscribed each round; if it answers asynchronously, the value shows
            // up in a later round.
            db.queryCountOfUnreadMsg(friend, me).subscribe(c -> count[0] = c);
            return count[0] == 0L;
        });

        chat.queryMsgByIndex(friend, 0L, -1L, 20L);
        ImTestHost.await(() -> !pages.isEmpty());
        List<String> texts = new ArrayList<>();
        for (Im1v1MsgInfo info : pages.get(0).getMessages()) {
            texts.add(info.msgText);
        }
        // The history page must hold both directions: the sent "hello" and the received "hi
        // there".
        assertTrue(texts.contains("hello") && texts.contains("hi there"));
    }

    @Test
    public void hostSendsThroughLiveImMsgApi() {
        ImServer server = ImServer.getInstance();
        final long me = ImTestHost.newUid(), friend = ImTestHost.newUid();
        server.makeFriends(me, 1, friend, 1);
        ImTestHost.signIn(me);
        ImTestHost.await(() -> CoreFactory.getCore(IImFriendCore.class).isFriend(friend));

        // The host's live-room API must end in the same server record as a send through the chat
        // core.
        CoreApiManager.getInstance().getApi(ILiveImMsgApi.class).sendTextMsg(friend, "from the live room");
        ImTestHost.await(() -> server.messagesBetween(me, friend).contains("from the live room"));
    }

    @Test
    public void imageBatchAfterAnUnrecordedOneIsSent() throws Exception {
        ImServer server = ImServer.getInstance();
        final long me = ImTestHost.newUid(), friend = ImTestHost.newUid();
        server.makeFriends(me, 1, friend, 1);
        ImTestHost.signIn(me);
        ImTestHost.await(() -> CoreFactory.getCore(IImFriendCore.class).isFriend(friend));
        ISayHelloCore chat = CoreFactory.getCore(ISayHelloCore.class);
        Path dir = Files.createTempDirectory("img"), png = Paths.get("src/main/res/drawable/im_user_placehold.png");
        // Files are named index, dash, a 32-character part and .png; the first send passes false
        // and must add server message 1.
        chat.sendImageMsgList(friend, Collections.singletonList(Files.copy(png, dir.resolve("1-" + "a".repeat(32) + ".png")).toString()), false);
        ImTestHost.await(() -> server.messagesBetween(me, friend).size() == 1);
        // Sent with true after the first, it must bring the server's count to 2.
        chat.sendImageMsgList(friend, Collections.singletonList(Files.copy(png, dir.resolve("2-" + "b".repeat(32) + ".png")).toString()), true);
        ImTestHost.await(() -> server.messagesBetween(me, friend).size() == 2);
        // a name with a short md5 part
        assertNotNull(chat.sendImageMsg(friend, Files.copy(png, dir.resolve("a-1.png")).toString()));
    }
}
