/*
 * Drives the IM home screen under Robolectric against the shared ImServer instance. setUp seeds
 * the server and signs in once, then builds a fresh MyChatActivity for each test and keeps its
 * message ListView. Each test pushes events into the server and polls with await until the list,
 * or a screen built from a captured Intent, reflects them. It then taps rows or dialog buttons and
 * checks server or core state. rowOf, itemOf, sysRows and text read rows straight from the
 * adapters, rendering a new view each time, so checks see the adapter's current data and not what
 * happens to be laid out.
 */
package com.yy.mobile.plugin.im.ui;

import static com.yy.mobile.plugin.im.core.ImTestHost.await;
import static com.yy.mobile.plugin.im.core.ImTestHost.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.im.server.ImServer;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupClient;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.ImTestHost;
import com.yy.mobile.plugin.im.core.MessageType;
import com.yy.mobile.plugin.im.core.MyMessageInfo;
import com.yy.mobile.plugin.im.core.SysMessageInfo;
import com.yy.mobile.plugin.im.ui.chat.PersonalChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Message list, say-hello, system messages and search, from the home screen, against the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {
    /**
     * Fixed uids: ME is the signed-in user, ALICE and DORA are seeded as ME's friends in setUp,
     * and BOB, CAROL and EVE only appear in the tests that name them or send from them.
     */
    private static final long ME = 50001L, ALICE = 50002L, BOB = 50003L, CAROL = 50004L, DORA = 50005L, EVE = 50006L;
    /**
     * Set on the first setUp so the server reset, seeding and sign-in run once; while it stays
     * true, later tests reuse that server state and session and only get a new home activity.
     */
    private static boolean started;
    /**
     * Nothing after the first setUp resets this instance, so messages, groups and requests added
     * by one test are still on the server for the next.
     */
    private final ImServer server = ImServer.getInstance();
    private MyChatActivity home;
    private ListView list;

    @Before
    public void setUp() {
        ImTestHost.attach();
        if (!started) {
            started = true;
            server.reset();
            server.user(ALICE).nick = "Alice";
            server.user(DORA).nick = "Dora";
            server.makeFriends(ME, 1, ALICE, 1);
            server.makeFriends(ME, 1, DORA, 1);
            server.group(60001).name = "Dolphins";
            server.joinGroup(60001, 60001, ME);
            // Sign-in follows the seeding so the session starts with Alice, Dora and the Dolphins
            // group already on the server.
            ImTestHost.signIn(ME);
        }
        // A new home activity per test, so rows and dialogs from an earlier test are never reused;
        // list comes from this instance.
        home = Robolectric.buildActivity(MyChatActivity.class).setup().get();
        list = (ListView) home.findViewById(R.id.message_list);
    }

    /** The list position of the first conversation with this sender (or type), -1 if none; row 0 is the say-hello header. */
    private int rowOf(long uid, MessageType type) {
        // Scans every position and skips items that are not MyMessageInfo, such as the say-hello
        // header. An item matches on sender uid or on type, so callers pass null as type to match
        // by uid, and -1 as uid to match by type.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MyMessageInfo && (((MyMessageInfo) item).senderUid == uid || ((MyMessageInfo) item).msgType == type)) {
                return i;
            }
        }
        return -1;
    }

    private MyMessageInfo itemOf(long uid) {
        // With a null type only the uid decides; null is returned while no conversation with that
        // uid is listed, which the awaits use for both not-arrived and removed.
        int row = rowOf(uid, null);
        return row < 0 ? null : (MyMessageInfo) list.getAdapter().getItem(row);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the system messages from the list's system row, once it is there. */
    private ListView openSystemMessages() {
        // System messages reach the list asynchronously; the await only reports presence, so the
        // row is looked up again afterwards.
        await(() -> rowOf(-1, MessageType.SysMsg) >= 0);
        int row = rowOf(-1, MessageType.SysMsg);
        // The click passes no view; the started activity is only recorded by Robolectric, and that
        // Intent is replayed to build SystemMessageActivity.
        list.performItemClick(null, row, row);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return (ListView) Robolectric.buildActivity(SystemMessageActivity.class, intent).setup().get().findViewById(R.id.msg_list);
    }

    /** The rows of this type (from this sender, to this group when not 0), in the list's order. */
    private static List<View> sysRows(ListView msgs, MessageType type, long uid, long gid) {
        // A uid or gid of 0 matches any sender or group, so sysRows(msgs, AddFriend, 0, 0) counts
        // every friend request. Every item is cast to SysMessageInfo, and each match is rendered
        // with a null convertView to get a fresh row.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < msgs.getAdapter().getCount(); i++) {
            SysMessageInfo info = (SysMessageInfo) msgs.getAdapter().getItem(i);
            if (info.msgType == type && (uid == 0 || info.senderUid == uid) && (gid == 0 || info.senderGid == gid)) {
                rows.add(msgs.getAdapter().getView(i, null, msgs));
            }
        }
        return rows;
    }

    @Test
    public void messageListShowsUnreadOpensChatDeletesAndClears() {
        // Alice is already a friend, so her message becomes its own conversation with one unread.
        server.deliverMessage(ALICE, ME, "hello");
        await(() -> itemOf(ALICE) != null && itemOf(ALICE).unReadCount == 1);
        int row = rowOf(ALICE, null);
        View rowView = list.getAdapter().getView(row, null, list);
        assertEquals("hello", text(rowView, R.id.msg));
        assertEquals("1", text(rowView, R.id.msg_count));

        // Tapping starts PersonalChatActivity for the sender; the Intent is only recorded, so the
        // home activity stays usable for the long-press.
        list.performItemClick(rowView, row, row);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonalChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ALICE, chat.getLongExtra("target_uid", 0));

        // Long-press opens the row's action dialog; delete removes the conversation entirely,
        // which itemOf reports as null.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView, row, row);
        clickDialogButton(home.getString(R.string.im_str_my_message_delete));
        await(() -> itemOf(ALICE) == null);

        // A new message brings the conversation back so clearing can be tried on a live row.
        server.deliverMessage(ALICE, ME, "again");
        await(() -> itemOf(ALICE) != null);
        row = rowOf(ALICE, null);
        // Clear needs a second confirmation and, unlike delete, keeps the row: its text becomes
        // empty and its unread count 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        clickDialogButton(home.getString(R.string.im_str_my_message_clear));
        clickDialogButton(home.getString(R.string.im_str_my_message_clear_confirm_clear));
        await(() -> itemOf(ALICE) != null && "".equals(itemOf(ALICE).msgText) && itemOf(ALICE).unReadCount == 0);
    }

    @Test
    public void strangersMessageInListAndGreetingInSayHelloRowWithNames() {
        server.user(BOB).nick = "Bob";
        server.user(EVE).nick = "Eve";
        // Bob's message is stamped 60 seconds in the past, in whole seconds, so Eve's, stamped
        // now, is the newer one.
        server.deliverMessage(BOB, ME, "hi there", (int) (System.currentTimeMillis() / 1000L) - 60);
        await(() -> itemOf(BOB) != null);
        // Bob's row is built before his user info comes.
        server.deliverMessage(EVE, ME, "nice to meet you", (int) (System.currentTimeMillis() / 1000L), 11);
        // Eve's greeting shows only in row 0, the say-hello header, prefixed with her name, and
        // itemOf(EVE) stays null; Bob keeps a conversation row whose name fills in once his user
        // info arrives.
        await(() -> "Eve:nice to meet you".equals(text(list.getAdapter().getView(0, null, list), R.id.msg)));
        await(() -> "Bob".equals(text(list.getAdapter().getView(rowOf(BOB, null), null, list), R.id.name)));
        assertNull(itemOf(EVE));

        // The header row's own click handler, not the list's item click, starts the say-hello
        // screen.
        list.getAdapter().getView(0, null, list).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity sayHello = Robolectric.buildActivity(MySayHelloActivity.class, intent).setup().get();
        final ListView greetings = (ListView) sayHello.findViewById(R.id.message_list);
        // Greetings come newest first: Eve's, stamped later, at position 0 and Bob's at 1.
        await(() -> greetings.getAdapter().getCount() == 2);
        View eve = greetings.getAdapter().getView(0, null, greetings), bob = greetings.getAdapter().getView(1, null, greetings);
        assertEquals("Eve nice to meet you", text(eve, R.id.name) + " " + text(eve, R.id.say_hello_msg_content));
        assertEquals("Bob hi there", text(bob, R.id.name) + " " + text(bob, R.id.say_hello_msg_content));
        // Greetings are received (the default): the title shows the switch icon.
        assertEquals(View.VISIBLE, sayHello.findViewById(R.id.iv_greet_switch).getVisibility());
    }

    @Test
    public void systemMessagesShowEachRequestOnceByNameAndAcceptOne() {
        long[] askers = {CAROL, 50007L, 50008L, 50009L};
        for (long uid : askers) {
            server.user(uid).nick = "Nick" + uid;
            server.requestFriendship(uid, ME);
        }
        final ListView msgs = openSystemMessages();
        for (long uid : askers) {
            // Each requester must have exactly one AddFriend row showing its own nickname, e.g.
            // Nick50007 for 50007; the total of 4 then rules out duplicates.
            await(() -> sysRows(msgs, MessageType.AddFriend, uid, 0).size() == 1
                    && ("Nick" + uid).equals(text(sysRows(msgs, MessageType.AddFriend, uid, 0).get(0), R.id.nick_name)));
        }
        assertEquals(4, sysRows(msgs, MessageType.AddFriend, 0, 0).size());

        // Accepting is checked in both places: the client's friend core and the server's friend
        // list of ME.
        sysRows(msgs, MessageType.AddFriend, CAROL, 0).get(0).findViewById(R.id.acceptBtn).performClick();
        await(() -> ICoreManagerBase.getCore(IImFriendCore.class).isFriend(CAROL) && server.friendsOf(ME).contains(CAROL));
    }

    @Test
    public void invitationsShowGroupAndOwnTextAndAcceptingOneMarksOnlyIt() {
        server.group(60002).name = "Otters";
        server.group(60003).name = "Beavers";
        // Alice invites ME to two groups with different texts, so rows can only be told apart by
        // group id.
        server.inviteToGroup(60002, 60002, ALICE, ME, "Come to Otters");
        server.inviteToGroup(60003, 60003, ALICE, ME, "Come to Beavers");
        final ListView msgs = openSystemMessages();
        // On invitations, nick_name shows the group's name, not the inviter's, and msg_txt shows
        // the invitation's own text.
        await(() -> sysRows(msgs, MessageType.AddGroup, ALICE, 0).size() == 2
                && "Beavers".equals(text(sysRows(msgs, MessageType.AddGroup, ALICE, 60003).get(0), R.id.nick_name))
                && "Otters".equals(text(sysRows(msgs, MessageType.AddGroup, ALICE, 60002).get(0), R.id.nick_name)));
        assertEquals("Come to Otters", text(sysRows(msgs, MessageType.AddGroup, ALICE, 60002).get(0), R.id.msg_txt));
        assertEquals("Come to Beavers", text(sysRows(msgs, MessageType.AddGroup, ALICE, 60003).get(0), R.id.msg_txt));

        // The lower of the two rows, so a match on the inviter alone would mark the upper one.
        int accepted = ((SysMessageInfo) msgs.getAdapter().getItem(1)).senderGid == 60002 ? 60002 : 60003;
        int other = accepted == 60002 ? 60003 : 60002;
        // Registered before the click so it samples the other row the moment the acceptance notice
        // fires, and removed afterwards so it does not outlive this test.
        AcceptWatcher watcher = new AcceptWatcher(msgs, other);
        ICoreManagerBase.addClient(watcher);
        sysRows(msgs, MessageType.AddGroup, ALICE, accepted).get(0).findViewById(R.id.acceptBtn).performClick();
        // otherMarked stays null until the notice arrives; the value sampled then must be false,
        // meaning the other invitation was not marked.
        await(() -> watcher.otherMarked != null);
        ICoreManagerBase.removeClient(watcher);
        assertFalse(watcher.otherMarked);
        // Finally the server lists ME in the accepted group, and that row's accept button is gone.
        await(() -> server.membersOf(accepted, accepted).contains(ME) && accepted(msgs, accepted));
    }

    /** Looks at the other invitation's row as the screen is told of the acceptance, before any later refresh. */
    public static class AcceptWatcher {
        private final ListView msgs;
        private final int other;
        /**
         * Boxed so that null means no notice yet; volatile makes the handler's write visible to
         * the polling await.
         */
        volatile Boolean otherMarked;

        AcceptWatcher(ListView msgs, int other) {
            this.msgs = msgs;
            this.other = other;
        }

        /**
         * Called for IImGroupClient's acceptance notice after addClient; the arguments are ignored
         * and only the other row's state is sampled.
         */
        @CoreEvent(coreClientClass = IImGroupClient.class)
        public void onAcceptInvitationNotify(long gid, long fid, long senderUid, boolean isAccept, CoreError error) {
            otherMarked = accepted(msgs, other);
        }
    }

    private static boolean accepted(ListView msgs, int gid) {
        // Accepted means the row's accept button is GONE; get(0) fails the test if no row exists
        // for that group.
        return sysRows(msgs, MessageType.AddGroup, ALICE, gid).get(0).findViewById(R.id.acceptBtn).getVisibility() == View.GONE;
    }

    @Test
    public void joinRequestToMyGroupIsApprovedOnServer() {
        server.group(60004).name = "Walrus";
        // ME owns and belongs to Walrus, with authMode 1, and Fred's request is expected as an
        // AddReceiveGroup row carrying his nickname and text.
        server.group(60004).owner = ME;
        server.group(60004).authMode = 1;
        server.joinGroup(60004, 60004, ME);
        server.user(50010L).nick = "Fred";
        server.askToJoinGroup(60004, 50010L, "let me in");
        final ListView msgs = openSystemMessages();
        await(() -> sysRows(msgs, MessageType.AddReceiveGroup, 50010L, 60004).size() == 1
                && "Fred".equals(text(sysRows(msgs, MessageType.AddReceiveGroup, 50010L, 60004).get(0), R.id.nick_name)));
        View row = sysRows(msgs, MessageType.AddReceiveGroup, 50010L, 60004).get(0);
        assertEquals("let me in", text(row, R.id.msg_txt));
        row.findViewById(R.id.acceptBtn).performClick();
        // Approval is checked only on the server, by Fred appearing among Walrus's members.
        await(() -> server.membersOf(60004, 60004).contains(50010L));
    }

    @Test
    public void clearedGroupConversationShowsNoSender() {
        server.deliverGroupMessage(60001, 60001, DORA, "hi all", null);
        // The group conversation is found by type with uid -1, and waits until its text is Dora's
        // message.
        await(() -> rowOf(-1, MessageType.GroupMsg) >= 0 && "hi all".equals(((MyMessageInfo) list.getAdapter().getItem(rowOf(-1, MessageType.GroupMsg))).msgText));
        int row = rowOf(-1, MessageType.GroupMsg);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        clickDialogButton(home.getString(R.string.im_str_my_message_clear));
        clickDialogButton(home.getString(R.string.im_str_my_message_clear_confirm_clear));
        // After clearing, the row's msg text is empty, so neither the old text nor a sender before
        // it is shown.
        await(() -> "".equals(text(list.getAdapter().getView(rowOf(-1, MessageType.GroupMsg), null, list), R.id.msg)));
    }

    @Test
    public void searchFindsFriendAndGroupByName() {
        // Search filters what the cores hold, so it waits until Dora is a friend and the group
        // list has loaded.
        await(() -> ICoreManagerBase.getCore(IImFriendCore.class).isFriend(DORA)
                && !ICoreManagerBase.getCore(IImGroupCore.class).getGroupList().isEmpty());
        ListView results = (ListView) home.findViewById(R.id.listview_pattern);

        // The friend tab's and the group tab's search bars.
        ((View) home.findViewById(R.id.im_list_expand).getParent()).findViewById(R.id.search_text_container).performClick();
        ((EditText) home.findViewById(R.id.search_input)).setText("Do");
        // In the friend tab, "Do" gives only Dora, so the matching group Dolphins is not among
        // friend results.
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Dora", text(results.getAdapter().getView(0, null, results), R.id.item_name));

        ((View) home.findViewById(R.id.im_list).getParent()).findViewById(R.id.search_text_container).performClick();
        ((EditText) home.findViewById(R.id.search_input)).setText("Dol");
        // In the group tab, "Dol" gives only Dolphins; both tabs share search_input and the
        // listview_pattern result list.
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Dolphins", text(results.getAdapter().getView(0, null, results), R.id.item_name));
    }
}
