/*
 * Drives the plug-in's chat screens under Robolectric against the ImServer singleton. Messages are
 * injected with deliverMessage and deliverGroupMessage, and screens are started through
 * ImNavigationUtils. Results are read back from the ChatAdapter, rendered rows, started intents
 * and server.messagesBetween. The @Before method re-attaches the host application before each test
 * but seeds the server and signs in ME only once, guarded by the static signedIn flag, so server
 * state and chat history carry from test to test in name order. Asynchronous work is waited out by
 * polling a condition with ImTestHost.await, and the main looper's clock is advanced with idleFor
 * where a screen schedules delayed work.
 */
package com.yy.mobile.plugin.im.ui.chat;

import static com.yy.mobile.plugin.im.core.ImTestHost.await;
import static com.yy.mobile.plugin.im.core.ImTestHost.clickDialogButton;
import static com.yy.mobile.plugin.im.core.ImTestHost.idle;
import static com.yy.mobile.plugin.im.core.ImTestHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvato.core.ICoreManagerBase;
import com.im.server.ImServer;
import com.yy.mobile.plugin.im.R;
import com.garvato.core.db.DbManager;
import com.yy.mobile.plugin.im.core.IImDbCore;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.ImGroupInfo.GroupMsgRcvMode;
import com.yy.mobile.plugin.im.core.ImDb;
import com.yy.mobile.plugin.im.core.ImMsgInfo;
import com.yy.mobile.plugin.im.core.ImTestHost;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.plugin.im.ui.weburl.WapUrlSpanHelper;
import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.richtext.media.ImageMessageParser;
import com.yy.mobile.util.javascript.apiModule.ApiModuleManager;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The 1-1 and group chat screens, the photo viewer and the JS chat API, opened where the plug-in
 * opens them, against the IM server stand-in. One sign-in for the class.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the 1-1 chat first: the core's send loop lives on a looper Robolectric clears after a test
public class ChatScreensTest {
    /**
     * User ids seeded in the server: PEER and CAREFUL become friends of ME, while OTHER only
     * shares the group TEAM with ME and is no friend, which the name-row and isMyFriend checks
     * rely on.
     */
    private static final long ME = 43001L, PEER = 43002L, OTHER = 43003L, CAREFUL = 43004L;
    /**
     * Group id, passed for both of the two id arguments that joinGroup, deliverGroupMessage,
     * toGroupChat and the group core take.
     */
    private static final int TEAM = 5301;
    /**
     * Static so it outlives the new instance JUnit makes for each test: the seeding and sign-in
     * below run once per class, and later tests see what earlier ones left on the server.
     */
    private static boolean signedIn;

    private final ImServer server = ImServer.getInstance();
    private Application app;

    @Before
    public void signIn() {
        // Runs before every test, even when sign-in is skipped, so app always refers to the
        // current test's application.
        app = ImTestHost.attach();
        if (signedIn) {
            return;
        }
        server.reset();
        server.user(ME).nick = "Me";
        server.user(PEER).nick = "Peer";
        server.user(OTHER).nick = "Other";
        server.makeFriends(ME, 1, PEER, 1);
        server.makeFriends(ME, 1, CAREFUL, 1);
        server.group(TEAM).name = "Team";
        server.joinGroup(TEAM, TEAM, ME);
        server.joinGroup(TEAM, TEAM, OTHER);

        ImTestHost.signIn(ME);
        // Sign-in counts as finished only once both friends are in the friend store and the group
        // list has loaded; the chat and friendship checks depend on both.
        await(() -> FriendStore.INSTANCE.getState().getRoleInfo().isFavorite(PEER)
                && FriendStore.INSTANCE.getState().getRoleInfo().isFavorite(CAREFUL)
                && !ICoreManagerBase.getCore(IImGroupCore.class).getGroupList().isEmpty());
        signedIn = true;
    }

    @Test
    public void chat1v1SendsReceivesPagesDeletesAndResends() {
        // Seconds since the epoch; the 25 messages get timestamps from now-100 up to now-76, so
        // "old 0" is the oldest and "old 24" the newest.
        int now = (int) (System.currentTimeMillis() / 1000L);
        for (int i = 0; i < 25; i++) {
            server.deliverMessage(PEER, ME, "old " + i, now - 100 + i);
        }
        await(() -> storedCount(PEER) == 25);
        PersonalChatActivity chat = openPersonalChat(PEER);
        ChatAdapter<?> adapter = chat.getChatAdapter();
        // The first page holds the newest 20 of 25, so the top row is "old 5" (25 - 20 = 5).
        await(() -> adapter.getCount() == 20);
        assertEquals("old 5", adapter.getMessageAt(0).msgText);

        // Reaching the top of the list loads the older page.
        ListView list = chat.listView;
        list.setSelection(0);
        idle();
        // The list's scroll listener is called directly with an idle state while the first row is
        // selected, then the main looper is advanced a second so the delayed load of the older
        // page can run; afterwards all 25 show, oldest first.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> adapter.getCount() == 25);
        assertEquals("old 0", adapter.getMessageAt(0).msgText);

        ((EditText) chat.findViewById(R.id.et_input)).setText("hello");
        chat.findViewById(R.id.btn_send).performClick();
        idle();
        await(() -> !server.messagesBetween(ME, PEER).isEmpty());
        // startsWith rather than equals: the text the server stores may carry more after the typed
        // words.
        assertTrue(server.messagesBetween(ME, PEER).get(0).startsWith("hello"));
        ImMsgInfo sent = adapter.getMessageAt(adapter.getCount() - 1);
        // The sent entry is captured before the reply arrives, and the test waits for its sendType
        // to reach 33 before going on.
        await(() -> sent.sendType == 33);

        server.deliverMessage(PEER, ME, "reply");
        await(() -> indexOf(adapter, "reply") >= 0);
        View row = adapter.getView(indexOf(adapter, "reply"), null, list);
        assertEquals("reply", ((TextView) row.findViewById(R.id.left_message)).getText().toString());
        // A friend is no official account: no badge on his portrait.
        assertEquals(View.GONE, row.findViewById(R.id.im_chat_official_left_icon).getVisibility());

        // Long press on the reply, then "delete": gone from the list and from the stored chat.
        int position = list.getHeaderViewsCount() + indexOf(adapter, "reply");
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        clickDialogButton(chat.getString(R.string.im_str_my_message_delete));
        // 25 old messages plus "hello" plus "reply", minus the deleted reply, gives 26.
        assertEquals(26, adapter.getCount());
        assertEquals(-1, indexOf(adapter, "reply"));
        chat.finish();
        PersonalChatActivity again = openPersonalChat(PEER);
        await(() -> again.getChatAdapter().getCount() == 20);
        assertEquals(-1, indexOf(again.getChatAdapter(), "reply"));
        // The reopened screen shows the newest 20; with the reply deleted, the last of them, index
        // 19, is the sent "hello".
        assertTrue(again.getChatAdapter().getMessageAt(19).msgText.startsWith("hello"));

        // A send the server refuses is marked failed; its row's resend sends it again.
        server.addToBlacklist(PEER, ME);
        ChatAdapter<?> againAdapter = again.getChatAdapter();
        ((EditText) again.findViewById(R.id.et_input)).setText("again");
        again.findViewById(R.id.btn_send).performClick();
        await(() -> indexOfPrefix(againAdapter, "again") >= 0
                && againAdapter.getMessageAt(indexOfPrefix(againAdapter, "again")).sendType == ImMsgInfo.NOT_SENDED);
        // The blacklist is lifted before the resend so the second attempt is accepted; the failed
        // row is rebuilt through getView to reach its resend button.
        server.removeFromBlacklist(PEER, ME);
        View failed = againAdapter.getView(indexOfPrefix(againAdapter, "again"), null, again.listView);
        failed.findViewById(R.id.right_not_sended).performClick();
        clickDialogButton("重发");
        await(() -> server.messagesBetween(ME, PEER).stream().anyMatch(text -> text.startsWith("again")));
    }

    @Test
    public void linkInReceivedMessageOpensOnlyWhenSafe() {
        // One message carries an https link and an ftp link, and each gets its own UrlSafetyAction
        // span, so two are expected.
        server.deliverMessage(PEER, ME, "https://ok.example/a ftp://bad.example/b");
        PersonalChatActivity chat = openPersonalChat(PEER);
        ChatAdapter<?> adapter = chat.getChatAdapter();
        await(() -> indexOfPrefix(adapter, "https://ok") >= 0);
        TextView text = adapter.getView(indexOfPrefix(adapter, "https://ok"), null, chat.listView).findViewById(R.id.left_message);
        Spanned shown = (Spanned) text.getText();
        WapUrlSpanHelper.UrlSafetyAction[] links = shown.getSpans(0, shown.length(), WapUrlSpanHelper.UrlSafetyAction.class);
        assertEquals(2, links.length);
        for (WapUrlSpanHelper.UrlSafetyAction link : links) {
            // The https link starts an activity whose "ordinal_url" extra is the url; the ftp link
            // only shows a notice, and confirming it starts nothing, so getNextStartedActivity
            // gives null.
            link.onClick(text);
            if (link.getUrl().startsWith("https")) {
                assertEquals("https://ok.example/a", shadowOf(app).getNextStartedActivity().getStringExtra("ordinal_url"));
            } else {
                clickDialogButton("确定"); // the high-risk notice, with nothing opened
                assertNull(shadowOf(app).getNextStartedActivity());
            }
        }
        // a link that starts with the other is linked whole
        String both = "https://ok.example/a https://ok.example/a/b";
        server.deliverMessage(PEER, ME, both);
        await(() -> indexOf(adapter, both) >= 0);
        Spanned two = (Spanned) ((TextView) adapter.getView(indexOf(adapter, both), null, chat.listView).findViewById(R.id.left_message)).getText();
        // The span texts are sorted so the check does not depend on span order; the second url
        // must be covered to its full length, not cut where the first url ends.
        assertEquals("[https://ok.example/a, https://ok.example/a/b]", Arrays.stream(two.getSpans(0, two.length(), WapUrlSpanHelper.UrlSafetyAction.class))
                .map(link -> two.subSequence(two.getSpanStart(link), two.getSpanEnd(link)).toString()).sorted().collect(Collectors.toList()).toString());
    }

    @Test
    public void groupChatSendsAndShowsMessages() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImNavigationUtils.toGroupChat(from, TEAM, TEAM, 0);
        GroupChatActivity chat = next(GroupChatActivity.class);
        ChatAdapter<?> adapter = chat.getChatAdapter();

        // two received, two sent: the order holds once confirmed and on reopening
        server.deliverGroupMessage(TEAM, TEAM, OTHER, "hey", null);
        server.deliverGroupMessage(TEAM, TEAM, OTHER, "ho", null);
        // The group has no earlier messages in this class, so the count reaches exactly 2 from the
        // two deliveries.
        await(() -> adapter.getCount() == 2);
        for (String text : new String[] {"hi team", "bye"}) {
            ((EditText) chat.findViewById(R.id.et_input)).setText(text);
            chat.findViewById(R.id.btn_send).performClick();
        }
        // Index 3 is the second sent message; waiting on it covers both sends, after which the
        // texts must read in arrival order.
        await(() -> adapter.getMessageAt(3).sendType == 33);
        assertEquals("hey ho hi team bye", texts(adapter));
        // Other is no friend
        await(() -> "Other".equals(((TextView) adapter.getView(0, null, chat.listView).findViewById(R.id.left_name)).getText().toString()));
        chat.finish();
        ImNavigationUtils.toGroupChat(from, TEAM, TEAM, 0);
        ChatAdapter<?> again = next(GroupChatActivity.class).getChatAdapter();
        await(() -> again.getCount() == 4);
        assertEquals("hey ho hi team bye", texts(again));

        // 屏蔽消息: nothing shows until the mode changes again
        IImGroupCore groups = ICoreManagerBase.getCore(IImGroupCore.class);
        groups.setGroupMsgRcvMode(TEAM, TEAM, GroupMsgRcvMode.Msg_Rcv_Forbidden);
        server.deliverGroupMessage(TEAM, TEAM, OTHER, "muted", null);
        groups.setGroupMsgRcvMode(TEAM, TEAM, GroupMsgRcvMode.Msg_Rcv_Sum);
        // Waiting until the group info reports Msg_Rcv_Sum ensures "back" is delivered after the
        // mode change; "muted" must not show, so "back" is the fifth row, at index 4.
        await(() -> groups.getGroupInfo(TEAM, TEAM).msgRcvMode == GroupMsgRcvMode.Msg_Rcv_Sum);
        server.deliverGroupMessage(TEAM, TEAM, OTHER, "back", null);
        await(() -> again.getCount() == 5 && indexOf(again, "back") == 4);
    }

    private static String texts(ChatAdapter<?> adapter) {
        // Joins every message text with single spaces, so the four group messages read "hey ho hi
        // team bye".
        return adapter.getMessages().stream().map(m -> m.msgText).collect(Collectors.joining(" "));
    }

    @Test
    public void photoViewerPagesTheChatImages() {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            urls.add("http://img.example/p" + i + ".jpg");
            server.deliverMessage(CAREFUL, ME, ImageMessageParser.buildImageMsg(urls.get(i)));
        }
        PersonalChatActivity chat = openPersonalChat(CAREFUL);
        // The last row containing p2.jpg means all three image messages have reached the chat.
        await(() -> chat.getChatAdapter().getCount() > 0
                && chat.getChatAdapter().getMessageAt(chat.getChatAdapter().getCount() - 1).msgText.contains("p2.jpg"));

        ImNavigationUtils.toPhotoViewPager(chat, CAREFUL, 0, urls.get(2), 1, chat.getChatAdapter().getCount(),
                ImageMessageParser.parse(ImageMessageParser.buildImageMsg(urls.get(2))).get(0));
        PhotoViewPagerDisplayActivity viewer = next(PhotoViewPagerDisplayActivity.class);
        TextView indicator = viewer.findViewById(R.id.title);
        await(() -> pager(viewer) != null && pager(viewer).getAdapter() != null);
        ViewPager pager = pager(viewer);
        // The pager has one page per image message in the chat, and the indicator reads page index
        // plus one over the page count: index 0 shows "1/3" and index 1 shows "2/3".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", indicator.getText().toString());
        pager.setCurrentItem(1);
        idle();
        assertEquals("2/3", indicator.getText().toString());
    }

    @Test
    public void sendsImagesAndVoiceThroughTheChatScreen() throws Exception {
        // A user of its own: the send loop of the class's sign-in ended with the first test.
        long me = ImTestHost.newUid();
        // A fresh uid with PEER as its only friend keeps the message counts below free of the
        // class user's history with PEER.
        server.makeFriends(me, 1, PEER, 1);
        ImTestHost.signIn(me);
        // RECORD_AUDIO is granted before the voice button is held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PersonalChatActivity chat = openPersonalChat(PEER);
        String[] picked = new String[2];
        for (int i = 0; i < 2; i++) {
            picked[i] = new File(app.getCacheDir(), i + ".png").getPath();
            // Two copies of a drawable from the module sources become the picked files 0.png and
            // 1.png in the cache folder; Files.copy throws if a target already exists.
            Files.copy(new File("src/main/res/drawable/im_user_placehold.png").toPath(), new File(picked[i]).toPath());
        }
        chat.findViewById(R.id.btn_image).performClick();
        clickDialogButton(chat.getString(R.string.im_str_local_pictures));
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picker's result is faked: its "portrait_clip_key" extra carries both paths, as if
        // both pictures were chosen.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("portrait_clip_key", picked));

        // Hold to talk for 2 s, then release on the button.
        chat.findViewById(R.id.btn_voice).performClick();
        View talk = chat.findViewById(R.id.voice_touch_btn);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Two seconds of main-looper time pass between press and release, so the recording spans
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        await(() -> server.messagesBetween(me, PEER).stream().filter(text -> text.startsWith("[dyimg]http")).count() == 2
                && server.messagesBetween(me, PEER).stream().anyMatch(text -> text.startsWith("[dyvoice]2|http")));
        ChatAdapter<?> adapter = chat.getChatAdapter();
        // Sent order in the adapter: the two pictures at 0 and 1, the voice message at 2.
        await(() -> adapter.getCount() == 3 && adapter.getMessages().stream().allMatch(sent -> sent.sendType == 33));
        // pictures show, and open on a tap
        server.deliverMessage(PEER, me, adapter.getMessageAt(0).msgText);
        await(() -> adapter.getCount() == 4);
        TextView text = null;
        for (int i = 0; i < 4; i++) {
            text = adapter.getView(i, null, chat.listView).findViewById(i < 3 ? R.id.right_message : R.id.left_message);
            // Rows 0, 1 and 3 are pictures and must carry a PictureSpan in their first 9
            // characters; row 2, the voice message, must not.
            assertEquals(i != 2, ((Spanned) text.getText()).getSpans(0, 9, RichTextManager.PictureSpan.class).length > 0);
        }
        ((Spanned) text.getText()).getSpans(0, 9, ClickableSpan.class)[0].onClick(text);
        next(PhotoViewPagerDisplayActivity.class);
        // the voice panel folded by a tap outside unfolds at one arrow tap; a tap on the input leaves voice mode
        chat.findViewById(R.id.dismiss_view).performClick();
        chat.findViewById(R.id.arrow_src_btn).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_chat_linearlayout).getVisibility());
        EditText input = chat.findViewById(R.id.et_input);
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        input.setText("typed");
        assertEquals(View.GONE, chat.findViewById(R.id.btn_voice_view).getVisibility());
        ImTestHost.signIn(ME); // the class's user again, for the tests after this one
    }

    @Test
    public void jsApiLaunchesChatAndAnswersFriendQuery() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> replies = new ArrayList<>();
        IApiModule.IJSCallback callback = new IApiModule.IJSCallback() {
            @Override
            public void invokeCallback(String result) {
                replies.add(result);
            }
        };
        // UiModule.showPersonChat takes the uid as JSON, starts the 1-1 chat with it as
        // target_uid, and answers through the callback with code 0.
        ApiModuleManager.invoke("UiModule", "showPersonChat", "{\"uid\":" + PEER + "}", callback, page);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PEER, intent.getLongExtra("target_uid", 0));
        assertTrue(replies.get(0).contains("\"code\":0"));

        // DataModule.isMyFriend answers by return value: "1" for the friend PEER, "0" for OTHER,
        // who shares a group but is no friend.
        assertEquals("1", ApiModuleManager.invoke("DataModule", "isMyFriend", "{\"uid\":" + PEER + "}", callback, page));
        assertEquals("0", ApiModuleManager.invoke("DataModule", "isMyFriend", "{\"uid\":" + OTHER + "}", callback, page));
    }

    private static int indexOf(ChatAdapter<?> adapter, String text) {
        // Exact match on msgText; returns the first matching index, or -1 when none matches, as
        // the checks after a delete expect.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(adapter.getMessageAt(i).msgText)) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOfPrefix(ChatAdapter<?> adapter, String prefix) {
        // Like indexOf but by prefix, for messages that may be stored with more after the typed
        // words.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getMessageAt(i).msgText.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    private static int storedCount(long peer) {
        try {
            // blockingGet waits for the query; any RuntimeException counts as 0 stored messages,
            // so await keeps polling until the query succeeds with the expected count.
            return ((ImDb) DbManager.getCore(IImDbCore.class)).query1v1MsgByIndex(peer, 0L, -1L, 30L).blockingGet().size();
        } catch (RuntimeException tableNotYetCreated) {
            return 0;
        }
    }

    private PersonalChatActivity openPersonalChat(long uid) {
        // Opens the chat from a fresh blank activity and returns the screen that ImTestHost.next
        // gives for PersonalChatActivity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImNavigationUtils.toPersonalChat(from, uid);
        return next(PersonalChatActivity.class);
    }

    private static ViewPager pager(Activity viewer) {
        // May be null before the viewer has laid out its pager, which is why the photo test waits
        // for it.
        return viewer.findViewById(R.id.pager);
    }
}
