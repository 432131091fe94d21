/*
 * Runs the friend and group tabs, group detail, chat settings, add-friend settings and blacklist
 * screens against the ImServer. @Before resets and seeds the server, signs ME in, and waits for
 * the friend store and group list. The static signedIn flag skips this after the first time, so
 * tests share one signed-in state and what one test changes on the server persists. Each test
 * either builds MyChatActivity on a tab or starts a screen through ImNavigationUtils from a plain
 * Activity and picks it up with next(). It then taps views and polls both the server and the
 * views. The rows, senders and rowIndex helpers read rows back by building views from the
 * adapters.
 */
package com.yy.mobile.plugin.im.ui;

import static com.yy.mobile.plugin.im.core.ImTestHost.await;
import static com.yy.mobile.plugin.im.core.ImTestHost.clickDialogButton;
import static com.yy.mobile.plugin.im.core.ImTestHost.clickText;
import static com.yy.mobile.plugin.im.core.ImTestHost.idle;
import static com.yy.mobile.plugin.im.core.ImTestHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvato.core.ICoreManagerBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.im.server.ImServer;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.ImTestHost;
import com.yy.mobile.plugin.im.core.MyMessageInfo;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.ui.chat.PersonalChatActivity;
import com.yy.mobile.plugin.im.ui.setting.AddFriendQuestionActivity;
import com.yy.mobile.plugin.im.ui.setting.AddFriendSettingActivity;
import com.yy.mobile.plugin.im.ui.setting.BlackListSettingActivity;
import com.yy.mobile.plugin.im.ui.setting.DeatailAnswerQuestionActivity;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.widget.FloatingGroupExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The friend and group tabs, group detail, chat settings, add-friend settings and blacklist
 * screens, opened where the plug-in opens them, against the IM server stand-in. One sign-in for
 * the class (the IM login follows the host's once).
 */
@RunWith(RobolectricTestRunner.class)
public class ListAndSettingScreensTest {
    /**
     * Fixed uids: ME signs in, ALICE to DAVE and GINA become friends, and EVE and FRANK go on the
     * blacklist.
     */
    private static final long ME = 41001L, ALICE = 41002L, BOB = 41003L, CAROL = 41004L, DAVE = 41005L, EVE = 41006L, FRANK = 41007L, GINA = 41008L;
    /**
     * ME is a member of FANS only, so OPEN and OTHER show join actions.
     */
    private static final int FANS = 5101, OPEN = 5102, OTHER = 5103;
    private static boolean signedIn;

    private final ImServer server = ImServer.getInstance();
    private Application app;

    @Before
    public void signIn() {
        // Runs every test, before the early return, so the host UI and context are on this test's
        // application.
        app = ImTestHost.attach();
        if (signedIn) {
            return;
        }
        server.reset();
        server.user(ALICE).nick = "Alice";
        // Only Alice is set online, so her row and Bob's differ in the friend tab.
        server.user(ALICE).presence = ImServer.ONLINE;
        server.user(BOB).nick = "Bob";
        server.user(CAROL).nick = "Carol";
        server.user(DAVE).nick = "Dave";
        server.user(EVE).nick = "Eve";
        server.user(FRANK).nick = "Frank";
        server.user(GINA).nick = "Gina";
        for (long friend : new long[] {ALICE, BOB, CAROL, DAVE, GINA}) {
            server.makeFriends(ME, 1, friend, 1);
        }
        // Alice's rows and titles are expected to show this remark instead of her nick.
        server.setRemark(ME, ALICE, "Ali");
        server.addToBlacklist(ME, FRANK);
        server.addToBlacklist(ME, EVE);
        server.group(FANS).name = "Fans";
        server.joinGroup(FANS, FANS, ME);
        server.group(OPEN).name = "Open";
        server.group(OTHER).name = "Other";

        ImTestHost.signIn(ME);
        // The remark must already be in the friend store, and the group list non-empty, before any
        // test runs.
        await(() -> FriendStore.INSTANCE.getState().getMember(ALICE) != null
                && "Ali".equals(FriendStore.INSTANCE.getState().getMember(ALICE).getRemarks())
                && !ICoreManagerBase.getCore(IImGroupCore.class).getGroupList().isEmpty());
        signedIn = true;
    }

    @Test
    public void friendTabShowsRemarksAndOnlineStateAndTitleSetsInvisible() {
        MyChatActivity home = openHome(1);
        FloatingGroupExpandableListView list = home.findViewById(R.id.im_list_expand);
        await(() -> rows(list).containsKey("Ali") && rows(list).containsKey("Bob"));
        Map<String, View> rows = rows(list);
        // Rows are keyed by the shown text, so Alice is found under her remark.
        assertEquals(View.GONE, rows.get("Ali").findViewById(R.id.online_top_bg).getVisibility());
        assertEquals(View.VISIBLE, rows.get("Bob").findViewById(R.id.online_top_bg).getVisibility());

        TextView state = home.findViewById(R.id.mychat_title_center_onlinestate);
        // A DOWN event at (0, 0) on the state label opens the state popup.
        state.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.mychat_state_hide).performClick();
        await(() -> server.user(ME).presence == ImServer.INVISIBLE);
        assertEquals("(隐身)", state.getText().toString());
        // Reopening the popup shows the hide item selected, matching the server's INVISIBLE
        // presence.
        state.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mychat_state_hide).isSelected());
    }

    @Test
    public void chatTitleShowsTheRemark() {
        // A plain activity only launches; next() reads the intent it started.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImNavigationUtils.toPersonalChat(from, ALICE);
        PersonalChatActivity chat = next(PersonalChatActivity.class);
        assertEquals("Ali", ((TextView) chat.findViewById(R.id.im_personal_chat_title)).getText().toString());
    }

    @Test
    public void friendRemovedOnTheServerLeavesTheFriendTab() {
        MyChatActivity home = openHome(1);
        FloatingGroupExpandableListView list = home.findViewById(R.id.im_list_expand);
        await(() -> rows(list).containsKey("Gina"));
        // The removal comes from Gina's side, and the open tab must drop her row without a reopen.
        server.removeFriends(GINA, ME);
        await(() -> !rows(list).containsKey("Gina"));
    }

    @Test
    public void groupTabListsGroups() {
        MyChatActivity home = openHome(2);
        ListView list = home.findViewById(R.id.im_list);
        await(() -> rowIndex(list, "Fans") >= 0);
    }

    @Test
    public void groupDetailJoinsAndQuits() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImNavigationUtils.toGroupDetailInfo(from, OPEN, OPEN, 0, 0, 0, 0, null, 0);
        GroupDetailInfoActivity detail = next(GroupDetailInfoActivity.class);
        Button add = detail.findViewById(R.id.add_group);
        await(() -> "Open".equals(((TextView) detail.findViewById(R.id.groupname)).getText().toString()));
        // ME is not in OPEN, so the add button is shown.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // Joining must both add ME on the server and close the detail screen.
        await(() -> server.membersOf(OPEN, OPEN).contains(ME) && detail.isFinishing());

        ImNavigationUtils.toGroupDetailInfo(from, OPEN, OPEN, 0, 0, 0, 0, null, 0);
        GroupDetailInfoActivity joined = next(GroupDetailInfoActivity.class);
        Button quit = joined.findViewById(R.id.quit_group);
        await(() -> quit.getVisibility() == View.VISIBLE);
        quit.performClick();
        // Quitting goes through a confirm dialog whose button text comes from the resource.
        clickDialogButton(app.getString(R.string.im_btn_ok));
        await(() -> !server.membersOf(OPEN, OPEN).contains(ME) && joined.isFinishing());
    }

    @Test
    public void groupDetailStaysOpenWhenAnotherGroupIsJoined() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImNavigationUtils.toGroupDetailInfo(from, FANS, FANS, 0, 0, 0, 0, null, 0);
        GroupDetailInfoActivity detail = next(GroupDetailInfoActivity.class);
        // Searching OTHER adds it to the group list, which must not close the open FANS detail.
        ICoreManagerBase.getCore(IImGroupCore.class).searchGroup(OTHER, "");
        await(() -> ICoreManagerBase.getCore(IImGroupCore.class).isGroupExist(OTHER, OTHER));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void chatSettingsSetRemarkBlockAndDelete() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImNavigationUtils.toMyChatSetting(from, CAROL);
        MyChatSettingActivity settings = next(MyChatSettingActivity.class);
        // The remark is changed through the core, and the open settings screen must show it.
        ICoreManagerBase.getCore(IImFriendCore.class).updateMyRemark(CAROL, "Caro");
        await(() -> "Caro".equals(((TextView) settings.findViewById(R.id.tv_username)).getText().toString()));
        assertEquals("Caro", server.remarkOf(ME, CAROL));

        settings.findViewById(R.id.to_move_black_list).performClick();
        clickDialogButton("确定");
        await(() -> server.blacklistOf(ME).contains(CAROL) && settings.isFinishing());
        // The blocked screen finishes with the blacklist result code.
        assertEquals(ChatSettingPresenter.BLACKLIST_RESULT_CODE, shadowOf(settings).getResultCode());
        // the blocked user's messages stay out of the message list
        ListView messages = openHome(0).findViewById(R.id.message_list);
        server.deliverMessage(CAROL, ME, "psst");
        server.deliverMessage(ALICE, ME, "yo");
        // Bob's message is sent last, so the wait ends once his row shows; Carol's, sent first,
        // must not appear.
        server.deliverMessage(BOB, ME, "hi");
        await(() -> senders(messages).contains(BOB));
        // Alice's adapter position is the header count plus her index among the message items;
        // this holds while headers are the only non-message items before her.
        int ali = messages.getHeaderViewsCount() + senders(messages).indexOf(ALICE);
        assertEquals("Ali", ((TextView) messages.getAdapter().getView(ali, null, messages).findViewById(R.id.name)).getText().toString());
        assertFalse(senders(messages).contains(CAROL));

        ImNavigationUtils.toMyChatSetting(from, DAVE);
        MyChatSettingActivity daveSettings = next(MyChatSettingActivity.class);
        // Dave is a friend, so the remove-friend entry is shown.
        assertEquals(View.VISIBLE, daveSettings.findViewById(R.id.to_remove_friend).getVisibility());
        daveSettings.findViewById(R.id.to_remove_friend).performClick();
        clickDialogButton(app.getString(R.string.im_str_say_hello_remove_frient));
        await(() -> !server.friendsOf(ME).contains(DAVE) && daveSettings.isFinishing());
    }

    @Test
    public void addFriendPolicyIsSavedToServer() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImNavigationUtils.toAddFriendSetting(from);
        AddFriendSettingActivity setting = next(AddFriendSettingActivity.class);
        // Each strategy item sets the server's tactics to its number; item 04 opens the question
        // screen.
        setting.findViewById(R.id.add_friend_strategy_02).performClick();
        await(() -> server.user(ME).tactics == 2);

        setting.findViewById(R.id.add_friend_strategy_04).performClick();
        AddFriendQuestionActivity questions = next(AddFriendQuestionActivity.class);
        questions.findViewById(R.id.add_friend_question_02).performClick();
        // The chosen question's text is read before the answer screen opens, for the later server
        // check.
        String question = ((TextView) questions.findViewById(R.id.my_game_position)).getText().toString();
        DeatailAnswerQuestionActivity answer = next(DeatailAnswerQuestionActivity.class);
        // A 16th character typed at the end is taken back again.
        EditText edit = answer.findViewById(R.id.et_answer_question);
        edit.setText("fifteen letters");
        edit.setSelection(15);
        // With 15 characters and the caret at the end, the appended 16th must be removed, leaving
        // the field unchanged.
        edit.getText().append("!");
        assertEquals("fifteen letters", edit.getText().toString());
        answer.findViewById(R.id.open_cloud_text_id).performClick();
        // Saving the answer sets tactics to 4 and stores both the question and the 15-character
        // answer.
        await(() -> server.user(ME).tactics == 4);
        assertEquals(question, server.user(ME).question);
        assertEquals("fifteen letters", server.user(ME).answer);
    }

    @Test
    public void blacklistPageListsAndRemoves() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImNavigationUtils.toBlackListSetting(from);
        BlackListSettingActivity blacklist = next(BlackListSettingActivity.class);
        ListView list = ((PullToRefreshListView) blacklist.findViewById(R.id.black_list)).getRefreshableView();
        await(() -> rowIndex(list, "Eve") >= 0);

        // The title bar action is tapped by its text; after that, a row click is expected to
        // remove that user.
        clickText(blacklist.findViewById(R.id.title_bar), "解除");
        int row = rowIndex(list, "Eve");
        // Item positions include list headers, while rowIndex excludes them, so the header count
        // is added back.
        list.performItemClick(null, row + list.getHeaderViewsCount(), row);
        await(() -> !server.blacklistOf(ME).contains(EVE) && rowIndex(list, "Eve") < 0);
        assertTrue(server.blacklistOf(ME).contains(FRANK));

        // taken off elsewhere: a pull to refresh drops the row
        server.removeFromBlacklist(ME, FRANK);
        // DOWN at y 10, then MOVE and UP at y 400, a 390-pixel pull down that starts a refresh.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            blacklist.findViewById(R.id.black_list).dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 1, e[1], 0));
        }
        // Only header rows left means both blacklisted users are gone.
        await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount());
    }

    /**
     * The tab id goes in as the KEY_NAV_ID extra, and idle() runs work the activity posted during
     * setup.
     */
    private MyChatActivity openHome(int tab) {
        Intent intent = new Intent(app, MyChatActivity.class).putExtra(MyChatActivity.KEY_NAV_ID, tab);
        MyChatActivity home = Robolectric.buildActivity(MyChatActivity.class, intent).setup().get();
        idle();
        return home;
    }

    /** The friend rows of every folder by the name they show. */
    private static Map<String, View> rows(FloatingGroupExpandableListView list) {
        // When two rows show the same text, the later one replaces the earlier; a null adapter
        // gives an empty map.
        Map<String, View> rows = new HashMap<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                rows.put(((TextView) row.findViewById(R.id.item_name)).getText().toString(), row);
            }
        }
        return rows;
    }

    /**
     * Skips adapter items that are not MyMessageInfo, keeping adapter order.
     */
    private static List<Long> senders(ListView messages) {
        List<Long> uids = new ArrayList<>();
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            if (messages.getAdapter().getItem(i) instanceof MyMessageInfo) {
                uids.add(((MyMessageInfo) messages.getAdapter().getItem(i)).senderUid);
            }
        }
        return uids;
    }

    /**
     * Returns the index among data rows, headers excluded, or -1 when no row shows the name.
     */
    private static int rowIndex(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.item_name)).getText().toString())) {
                return i - list.getHeaderViewsCount();
            }
        }
        return -1;
    }
}
