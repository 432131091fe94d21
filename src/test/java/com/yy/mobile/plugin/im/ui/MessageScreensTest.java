package com.yy.mobile.plugin.im.ui;

import static com.yy.mobile.plugin.im.core.ImTestHost.await;
import static com.yy.mobile.plugin.im.core.ImTestHost.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvato.core.ICoreManagerBase;
import com.im.server.ImServer;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.ImTestHost;
import com.yy.mobile.plugin.im.core.MessageType;
import com.yy.mobile.plugin.im.core.MyMessageInfo;
import com.yy.mobile.plugin.im.ui.chat.PersonalChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Message list, say-hello, system messages and search, from the home screen, against the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {
    private static final long ME = 50001L, ALICE = 50002L, BOB = 50003L, CAROL = 50004L, DORA = 50005L;
    private static boolean started;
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
            ImTestHost.signIn(ME);
        }
        home = Robolectric.buildActivity(MyChatActivity.class).setup().get();
        list = (ListView) home.findViewById(R.id.message_list);
    }

    /** The list position of the first conversation with this sender (or type), -1 if none; row 0 is the say-hello header. */
    private int rowOf(long uid, MessageType type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MyMessageInfo && (((MyMessageInfo) item).senderUid == uid || ((MyMessageInfo) item).msgType == type)) {
                return i;
            }
        }
        return -1;
    }

    private MyMessageInfo itemOf(long uid) {
        int row = rowOf(uid, null);
        return row < 0 ? null : (MyMessageInfo) list.getAdapter().getItem(row);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messageListShowsUnreadOpensChatDeletesAndClears() {
        server.deliverMessage(ALICE, ME, "hello");
        await(() -> itemOf(ALICE) != null && itemOf(ALICE).unReadCount == 1);
        int row = rowOf(ALICE, null);
        View rowView = list.getAdapter().getView(row, null, list);
        assertEquals("hello", text(rowView, R.id.msg));
        assertEquals("1", text(rowView, R.id.msg_count));

        list.performItemClick(rowView, row, row);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonalChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ALICE, chat.getLongExtra("target_uid", 0));

        list.getOnItemLongClickListener().onItemLongClick(list, rowView, row, row);
        clickDialogButton(home.getString(R.string.im_str_my_message_delete));
        await(() -> itemOf(ALICE) == null);

        server.deliverMessage(ALICE, ME, "again");
        await(() -> itemOf(ALICE) != null);
        row = rowOf(ALICE, null);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        clickDialogButton(home.getString(R.string.im_str_my_message_clear));
        clickDialogButton(home.getString(R.string.im_str_my_message_clear_confirm_clear));
        await(() -> itemOf(ALICE) != null && "".equals(itemOf(ALICE).msgText) && itemOf(ALICE).unReadCount == 0);
    }

    @Test
    public void sayHelloBoxListsStrangersMessage() {
        server.user(BOB).nick = "Bob";
        server.deliverMessage(BOB, ME, "hi there");
        await(() -> itemOf(BOB) != null);

        list.getAdapter().getView(0, null, list).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity sayHello = Robolectric.buildActivity(MySayHelloActivity.class, intent).setup().get();
        final ListView greetings = (ListView) sayHello.findViewById(R.id.message_list);
        await(() -> greetings.getAdapter().getCount() == 1);
        assertEquals("hi there", text(greetings.getAdapter().getView(0, null, greetings), R.id.say_hello_msg_content));
    }

    @Test
    public void systemMessageAcceptsAddFriendRequest() {
        server.user(CAROL).nick = "Carol";
        server.requestFriendship(CAROL, ME);
        await(() -> rowOf(-1, MessageType.SysMsg) >= 0);

        int row = rowOf(-1, MessageType.SysMsg);
        list.performItemClick(null, row, row);
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity sys = Robolectric.buildActivity(SystemMessageActivity.class, intent).setup().get();
        final ListView msgs = (ListView) sys.findViewById(R.id.msg_list);
        await(() -> msgs.getAdapter().getCount() == 1);
        msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.acceptBtn).performClick();
        await(() -> ICoreManagerBase.getCore(IImFriendCore.class).isFriend(CAROL) && server.friendsOf(ME).contains(CAROL));
    }

    @Test
    public void searchFindsFriendAndGroupByName() {
        await(() -> ICoreManagerBase.getCore(IImFriendCore.class).isFriend(DORA)
                && !ICoreManagerBase.getCore(IImGroupCore.class).getGroupList().isEmpty());
        ListView results = (ListView) home.findViewById(R.id.listview_pattern);

        // The friend tab's and the group tab's search bars.
        ((View) home.findViewById(R.id.im_list_expand).getParent()).findViewById(R.id.search_text_container).performClick();
        ((EditText) home.findViewById(R.id.search_input)).setText("Do");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Dora", text(results.getAdapter().getView(0, null, results), R.id.item_name));

        ((View) home.findViewById(R.id.im_list).getParent()).findViewById(R.id.search_text_container).performClick();
        ((EditText) home.findViewById(R.id.search_input)).setText("Dol");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Dolphins", text(results.getAdapter().getView(0, null, results), R.id.item_name));
    }
}
