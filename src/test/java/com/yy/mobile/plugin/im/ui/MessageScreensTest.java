package com.yy.mobile.plugin.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.AuthCoreImpl;
import com.im.server.ImServer;
import com.yy.mobile.EventCenter;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.event.ImEvent;
import com.yy.mobile.plugin.im.ImPluginEntry;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.ImLoginService;
import com.yy.mobile.plugin.im.core.MessageType;
import com.yy.mobile.plugin.im.core.MyMessageInfo;
import com.yy.mobile.plugin.im.ui.chat.PersonalChatActivity;
import com.yy.mobile.ui.HostUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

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
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().setContext(app);
        HostUi.attach(app);
        if (!started) {
            started = true;
            server.reset();
            server.user(ALICE).nick = "Alice";
            server.user(DORA).nick = "Dora";
            server.makeFriends(ME, 1, ALICE, 1);
            server.makeFriends(ME, 1, DORA, 1);
            server.group(60001).name = "Dolphins";
            server.joinGroup(60001, 60001, ME);
            ImPluginEntry.init();
            EventCenter.getInstance().post(new ImEvent());
            ((AuthCoreImpl) ICoreManagerBase.getAuthCore()).login(ME);
            waitFor(() -> ICoreManagerBase.getCore(ImLoginService.class).isImLoggedIn());
        }
        home = Robolectric.buildActivity(MyChatActivity.class).setup().get();
        list = (ListView) home.findViewById(R.id.message_list);
    }

    /** Answers come from the server's thread; the looper clock moves so delayed tasks run. */
    private static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500 && !condition.call(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            assertTrue(condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void clickDialogButton(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        waitFor(() -> itemOf(ALICE) != null && itemOf(ALICE).unReadCount == 1);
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
        waitFor(() -> itemOf(ALICE) == null);

        server.deliverMessage(ALICE, ME, "again");
        waitFor(() -> itemOf(ALICE) != null);
        row = rowOf(ALICE, null);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        clickDialogButton(home.getString(R.string.im_str_my_message_clear));
        clickDialogButton(home.getString(R.string.im_str_my_message_clear_confirm_clear));
        waitFor(() -> itemOf(ALICE) != null && "".equals(itemOf(ALICE).msgText) && itemOf(ALICE).unReadCount == 0);
    }

    @Test
    public void sayHelloBoxListsStrangersMessage() {
        server.user(BOB).nick = "Bob";
        server.deliverMessage(BOB, ME, "hi there");
        waitFor(() -> itemOf(BOB) != null);

        list.getAdapter().getView(0, null, list).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity sayHello = Robolectric.buildActivity(MySayHelloActivity.class, intent).setup().get();
        final ListView greetings = (ListView) sayHello.findViewById(R.id.message_list);
        waitFor(() -> greetings.getAdapter().getCount() == 1);
        assertEquals("hi there", text(greetings.getAdapter().getView(0, null, greetings), R.id.say_hello_msg_content));
    }

    @Test
    public void systemMessageAcceptsAddFriendRequest() {
        server.user(CAROL).nick = "Carol";
        server.requestFriendship(CAROL, ME);
        waitFor(() -> rowOf(-1, MessageType.SysMsg) >= 0);

        int row = rowOf(-1, MessageType.SysMsg);
        list.performItemClick(null, row, row);
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity sys = Robolectric.buildActivity(SystemMessageActivity.class, intent).setup().get();
        final ListView msgs = (ListView) sys.findViewById(R.id.msg_list);
        waitFor(() -> msgs.getAdapter().getCount() == 1);
        msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.acceptBtn).performClick();
        waitFor(() -> ICoreManagerBase.getCore(IImFriendCore.class).isFriend(CAROL) && server.friendsOf(ME).contains(CAROL));
    }

    @Test
    public void searchFindsFriendAndGroupByName() {
        waitFor(() -> ICoreManagerBase.getCore(IImFriendCore.class).isFriend(DORA)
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
