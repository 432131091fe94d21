/*
 * Builds MyChatActivity with Robolectric in two ways, directly and through
 * ImNavigationUtils.toMyChatForShare, and checks what each shows or sends. The first test reads
 * the tab strip and pushes a connectivity change through ICoreManagerBase.notifyClients. The
 * second seeds a friendship on ImServer, signs in, taps the friend in the share list, and checks
 * both the messages the server recorded and the activity's result code.
 */
package com.yy.mobile.plugin.im.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;
import com.im.server.ImServer;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.ImTestHost;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The IM home opens as the host opens it and shows its three tabs; opened to share a channel, it sends the ticket. */
@RunWith(RobolectricTestRunner.class)
public class MyChatActivityTest {

    @Test
    public void homeShowsMessageFriendAndGroupTabs() {
        ImTestHost.attach();
        ImTestHost.start();

        MyChatActivity home = Robolectric.buildActivity(MyChatActivity.class).setup().get();

        // The tab container's first child holds one view per tab; each label is read from that
        // tab's tab_text view.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.my_chat_top_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("消息", ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_text)).getText().toString());
        assertEquals("好友", ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_text)).getText().toString());
        assertEquals("群组", ((TextView) tabs.getChildAt(2).findViewById(R.id.tab_text)).getText().toString());

        // The host's connectivity core tells its clients the network is gone: the status bar says so.
        ICoreManagerBase.notifyClients(IConnectivityClient.class, "onConnectivityChange",
                IConnectivityCore.ConnectivityState.ConnectedViaWifi, IConnectivityCore.ConnectivityState.NetworkUnavailable);
        ImTestHost.idle();
        // The status bar text is read only after idle, so the notification has been handled.
        assertEquals("网络不可用，请检查网络设置", ((TextView) home.findViewById(R.id.text_change_connect)).getText().toString());
    }

    @Test
    public void shareDialogSendsTheChannelTicketToTheFriendTapped() {
        ImTestHost.attach();
        ImServer server = ImServer.getInstance();
        long me = ImTestHost.newUid(), friend = ImTestHost.newUid();
        server.makeFriends(me, 1, friend, 1);
        ImTestHost.signIn(me);
        Activity liveRoom = Robolectric.buildActivity(Activity.class).setup().get();
        // Share mode is opened from a plain host activity with true and ids 11 and 22; next then
        // yields the MyChatActivity it started.
        ImNavigationUtils.toMyChatForShare(liveRoom, true, 11, 22);
        MyChatActivity share = ImTestHost.next(MyChatActivity.class);

        ExpandableListView list = share.findViewById(R.id.im_list_expand);
        // Friends load after sign-in, so this waits for the adapter and for a child in its first
        // folder.
        ImTestHost.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(0) > 0);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // The single friendship gives one folder group; expanding it gives its first child a flat
        // position to click.
        list.expandGroup(0);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fly_tosay)).setText("come along");
        dialog.findViewById(R.id.dialog_ok_txt).performClick();

        // The server holds two messages from me to the friend: first a link built from 11 and 22
        // ending in a newline, then the typed note; the share screen then carries result code
        // 5002.
        ImTestHost.await(() -> server.messagesBetween(me, friend).size() == 2);
        assertEquals(Arrays.asList("yy://pd-[sid=11&subid=22]\n", "come along"), server.messagesBetween(me, friend));
        assertEquals(5002, shadowOf(share).getResultCode());
    }
}
