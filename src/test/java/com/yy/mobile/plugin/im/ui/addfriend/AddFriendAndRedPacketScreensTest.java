/*
 * Exercises the add-friend search tab and the PaoSao group chat screens with Robolectric. Each
 * screen is opened through ImNavigationUtils from a bare host Activity and picked up with next.
 * signIn seeds ImServer and the Team group only when no login core exists yet, signs in only when
 * not logged in, and reads the current uid into me, which the tests use for server checks. addById
 * searches a uid and taps add on its row. The tests then answer whatever validation screen or
 * dialog follows, and await the server's friend lists, pending requests or group messages, the
 * latest toast, or the Intents started.
 */
package com.yy.mobile.plugin.im.ui.addfriend;

import static com.yy.mobile.plugin.im.core.ImTestHost.await;
import static com.yy.mobile.plugin.im.core.ImTestHost.clickText;
import static com.yy.mobile.plugin.im.core.ImTestHost.idle;
import static com.yy.mobile.plugin.im.core.ImTestHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvato.core.paosao.PaoSaoApi;
import com.garvato.core.paosao.PaoSaoApiImpl;
import com.garvato.core.redpacket.RedPacketServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.im.server.ImServer;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImLoginCore;
import com.yy.mobile.plugin.im.core.ImTestHost;
import com.yy.mobile.plugin.im.ui.chat.GroupChatActivity;
import com.yy.mobile.plugin.im.ui.chat.GroupChatPaoSaoActivity;
import com.yy.mobile.plugin.im.ui.chat.GroupChatPaoSaoFragment;
import com.yy.mobile.plugin.im.ui.chatpaosao.RedPacketResultDetailsActivity;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ylink.bridge.CoreApiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Adding friends by id through the search tab and each verification the target asks for, and a
 * red packet sent, grabbed and listed in a PaoSao group chat, against the server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendAndRedPacketScreensTest {
    /**
     * Each target uid gets the verification settings its test needs; DEE and OTTO only get
     * nicknames.
     */
    private static final long ME = 43001L, IDA = 43002L, QUIN = 43003L, SAM = 43004L, RICH = 43005L, NOBODY = 43006L,
            DEE = 43007L, SMS = 43008L, OTTO = 43009L;
    private static final int TEAM = 5301;

    private final ImServer server = ImServer.getInstance();
    private Application app;
    private long me;

    @Before
    public void signIn() {
        app = ImTestHost.attach();
        // A null login core means nothing has signed in yet, so the reset and seeding happen only
        // then.
        if (ImLoginCore.getInstance() == null) {
            server.reset();
            server.group(TEAM).name = "Team";
            server.joinGroup(TEAM, TEAM, ME);
        }
        if (ImLoginCore.getInstance() == null || !ImLoginCore.getInstance().isImLoggedIn()) {
            ImTestHost.signIn(ME);
        }
        // me is read back from the login state, whichever sign-in produced it, and used for every
        // server check.
        me = LoginUtil.getUid();
    }

    @Test
    public void addFriendByIdThroughEachVerification() {
        // Me's score of 50 sets the outcome against each target's required score: Sam's 30 lets
        // the add through, while Rich's 100 is refused with a toast.
        server.user(me).score = 50;
        server.user(IDA).reVerify = true;
        server.user(IDA).captcha = "7k3p";
        server.user(QUIN).tactics = 4;
        server.user(QUIN).question = "Team?";
        server.user(QUIN).answer = "Red";
        server.user(SAM).tactics = 3;
        server.user(SAM).needScore = 30;
        server.user(RICH).tactics = 3;
        server.user(RICH).needScore = 100;
        server.user(NOBODY).tactics = 2;
        ImNavigationUtils.toAddFriendGroup(Robolectric.buildActivity(Activity.class).setup().get(), 0, null);
        AddFriendGroupActivity add = next(AddFriendGroupActivity.class);
        // One search view serves every add in this test.
        View search = friendTab(add).getView();

        // no check: the friend is added at once, and no failure follows
        server.user(DEE).nick = "Dee";
        // Dee has no verification settings: submitting the validation screen adds him at once.
        addById(search, DEE);
        clickText(next(FriendValidateActivity.class).findViewById(R.id.title_bar), "提交");
        await(0, () -> server.friendsOf(me).contains(DEE));

        // identity, then the picture code the target asks for
        addById(search, IDA);
        FriendValidateActivity identity = next(FriendValidateActivity.class);
        ((EditText) identity.findViewById(R.id.et)).setText("from the team");
        clickText(identity.findViewById(R.id.title_bar), "提交");
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.pic_login_input)).setText("7k3p");
        captcha.findViewById(R.id.pic_login_button).performClick();
        // With reVerify set, the identity note is followed by a picture-code dialog; the right
        // code leaves a pending request on Ida's side and a waiting-for-confirmation toast.
        await(0, () -> server.addMeRequestsOf(IDA).contains(me)
                && "成功添加好友,等待对方确认".equals(ShadowToast.getTextOfLatestToast()));

        addById(search, QUIN);
        FriendValidateActivity question = next(FriendValidateActivity.class);
        // Quin's question is shown with a prefix, and his set answer makes the add succeed.
        assertEquals("问题:Team?", ((TextView) question.findViewById(R.id.tv)).getText().toString());
        ((EditText) question.findViewById(R.id.et)).setText("Red");
        clickText(question.findViewById(R.id.title_bar), "提交");
        await(0, () -> server.friendsOf(me).contains(QUIN));

        addById(search, SAM);
        // Sam's add completes without a submit, and no dialog is left showing.
        await(0, () -> server.friendsOf(me).contains(SAM));
        assertFalse(add.getDialogLinkManager().isDialogShowing());

        addById(search, RICH);
        // Rich's refusal toast names his 100-point requirement; Nobody's says the target refuses
        // adds.
        await(0, () -> "对方要求至少100积分才可加好友".equals(ShadowToast.getTextOfLatestToast()));
        addById(search, NOBODY);
        await(0, () -> "对方拒绝添加好友".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!server.friendsOf(me).contains(RICH) && !server.friendsOf(me).contains(NOBODY));
        // Across all the adds above, the generic failure toast was never shown.
        assertFalse(ShadowToast.showedToast("添加好友失败"));
    }

    @Test
    public void addFriendBySmsCode() {
        server.user(SMS).tactics = 304;
        ImNavigationUtils.toAddFriendGroup(Robolectric.buildActivity(Activity.class).setup().get(), 0, null);
        addById(friendTab(next(AddFriendGroupActivity.class)).getView(), SMS);
        // The add is followed by a dialog with a send-code button, which is awaited before use.
        await(0, () -> ShadowDialog.getLatestDialog().findViewById(R.id.send_verify_code) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.send_verify_code).performClick();
        // The server stores the code sent to me, and it is read back below.
        await(0, () -> !server.user(me).smsCode.isEmpty());
        EditText code = dialog.findViewById(R.id.input_verify_code);
        // A wrong code still enables OK and gives the failure toast; the code read from the server
        // then completes the add.
        code.setText("000000");
        assertTrue(dialog.findViewById(R.id.dialog_ok_txt).isEnabled());
        dialog.findViewById(R.id.dialog_ok_txt).performClick();
        await(0, () -> ShadowToast.showedToast("添加好友失败"));
        code.setText(server.user(me).smsCode);
        dialog.findViewById(R.id.dialog_ok_txt).performClick();
        await(0, () -> server.friendsOf(me).contains(SMS));
    }

    @Test
    public void quickGroupMessagesBothShow() {
        server.joinGroup(TEAM + 1, TEAM + 1, me);
        ImNavigationUtils.toGroupChat(Robolectric.buildActivity(Activity.class).setup().get(), TEAM + 1, TEAM + 1, 0);
        GroupChatActivity chat = next(GroupChatActivity.class);
        // Both messages are sent back to back without waiting; each must reach the server and the
        // chat adapter, two entries in each.
        for (String text : new String[] {"Quick one", "Quick two"}) {
            ((EditText) chat.findViewById(R.id.et_input)).setText(text);
            chat.findViewById(R.id.btn_send).performClick();
        }
        await(() -> server.groupMessages(TEAM + 1).size() == 2 && chat.getChatAdapter().getCount() == 2);
    }

    @Test
    public void groupChatSendsGrabsAndListsRedPacket() {
        server.user(me).nick = "Mia";
        ((PaoSaoApiImpl) CoreApiManager.getInstance().getApi(PaoSaoApi.class)).setTeam("Team", 880001L, 10, 1);
        ImNavigationUtils.toGroupChatPaoSao(Robolectric.buildActivity(Activity.class).setup().get(), TEAM, TEAM, 0, null);
        GroupChatPaoSaoActivity chat = next(GroupChatPaoSaoActivity.class);
        ArrayList<View> title = new ArrayList<>();
        chat.findViewById(R.id.title_bar).findViewsWithText(title, "Team", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());

        chat.findViewById(R.id.btn_redbag).performClick();
        idle();
        View sender = chat.getSupportFragmentManager().findFragmentByTag(GroupChatPaoSaoFragment.redPacketTag).getView();
        ((EditText) sender.findViewById(R.id.num_edit)).setText("32.3");
        ((EditText) sender.findViewById(R.id.packet_num_edit)).setText("1");
        await(0, () -> sender.findViewById(R.id.send_btn).isEnabled());
        sender.findViewById(R.id.send_btn).performClick();

        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chat_list)).getRefreshableView();
        // The sent packet becomes a single group message on the server.
        await(0, () -> server.groupMessages(TEAM).size() == 1);

        // another member's packet: one tap shows the grab dialog once and opens the details once
        server.user(OTTO).nick = "Otto";
        RedPacketServer.INSTANCE.send(OTTO, TEAM, 2, 3000, "Good luck");
        // The list holds its headers plus two packets, mine and Otto's.
        await(0, () -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
        // Drains the Intents recorded so far, so the checks below only see what the tap starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        ListAdapter adapter = list.getAdapter();
        // Otto's packet is the last row and sits in a left bubble.
        adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.left_bubble).performClick();
        // the status query the bubble waits for was answered: the touch shield is down again
        await(0, () -> chat.findViewById(R.id.top_bar_view).getVisibility() == View.GONE
                && chat.getSupportFragmentManager().findFragmentByTag(GroupChatPaoSaoFragment.redPacketGrabberTag) != null);
        // The details screen starts after the grab; idle lets any further start happen before the
        // checks for exactly one Intent and one grabber fragment.
        await(0, () -> shadowOf(app).peekNextStartedActivity() != null);
        idle();
        Intent details = shadowOf(app).getNextStartedActivity();
        // 1500 is the grab value expected from the 3000 Otto sent.
        assertEquals(1500, details.getLongExtra("key_extra_grab_value", 0));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, chat.getSupportFragmentManager().getFragments().stream()
                .filter(f -> GroupChatPaoSaoFragment.redPacketGrabberTag.equals(f.getTag())).count());

        // The recorded Intent is replayed to build the details screen, which lists one grabber,
        // Mia, with the same 1500.
        RedPacketResultDetailsActivity result = Robolectric.buildActivity(RedPacketResultDetailsActivity.class, details).setup().get();
        ListView grabbers = ((PullToRefreshListView) result.findViewById(R.id.list_view)).getRefreshableView();
        await(0, () -> grabbers.getAdapter() != null && grabbers.getAdapter().getCount() == grabbers.getHeaderViewsCount() + 1);
        View row = grabbers.getAdapter().getView(grabbers.getHeaderViewsCount(), null, grabbers);
        assertEquals("1500红钻", ((TextView) row.findViewById(R.id.result_num)).getText().toString());
        ArrayList<View> nick = new ArrayList<>();
        row.findViewsWithText(nick, "Mia", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, nick.size());

        // my own packet of 32.3 Y arrives whole
        adapter.getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.right_bubble).performClick();
        // My own packet, the first row after the headers in a right bubble, opens details with
        // 32300, a thousandfold of the 32.3 entered.
        await(0, () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(32300, shadowOf(app).getNextStartedActivity().getLongExtra("key_extra_grab_value", 0));
    }

    private static MySearchAddFragment friendTab(AddFriendGroupActivity add) {
        for (Fragment fragment : add.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by the id argument holding the tab's label; if none matches, the
            // test fails.
            if (fragment instanceof MySearchAddFragment && "添加好友".equals(fragment.getArguments().getString("id"))) {
                return (MySearchAddFragment) fragment;
            }
        }
        throw new AssertionError("no add-friend tab");
    }

    /** Searches the id, waits for its row and taps "add". */
    private static void addById(View search, long uid) {
        ((EditText) search.findViewById(R.id.search_input)).setText(String.valueOf(uid));
        // The tap on search_cancel_tip follows the typed uid; the list must then hold exactly one
        // result with that id before add is tapped.
        search.findViewById(R.id.search_cancel_tip).performClick();
        ListView list = search.findViewById(R.id.listview_pattern);
        await(0, () -> list.getAdapter().getCount() == 1 && ((ImFriendInfo) list.getAdapter().getItem(0)).id == uid);
        list.getAdapter().getView(0, null, list).findViewById(R.id.search_acceptBtn).performClick();
    }
}
