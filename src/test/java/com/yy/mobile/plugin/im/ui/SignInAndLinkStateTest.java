/*
 * Drives sign-in state changes through ImTestHost, ImServer and the auth core while a
 * MyChatActivity is open on its friend tab, and reads the tab's ExpandableListAdapter to see the
 * result. openFriendTab builds the home from an Intent carrying KEY_NAV_ID 1 and idles once. row
 * renders every folder's children to find a friend by shown name and returns the folder name and
 * detail line joined by a space. Each test uses fresh uids from newUid and awaits state rather
 * than waiting fixed times.
 */
package com.yy.mobile.plugin.im.ui;

import static com.yy.mobile.plugin.im.core.ImTestHost.await;
import static com.yy.mobile.plugin.im.core.ImTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.AuthCoreImpl;
import com.garvato.core.foundation.IDirectSeedingRoomStatusCore;
import com.garvato.core.im.IImCore;
import com.im.server.ImServer;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImLoginClient;
import com.yy.mobile.plugin.im.core.ImCoreImpl;
import com.yy.mobile.plugin.im.core.ImLoginCore;
import com.yy.mobile.plugin.im.core.ImTestHost;
import com.yy.mobile.ui.widget.FloatingGroupExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Sign-in as the IM home sees it: a kick-off, live link state in the friend tab, an account switch. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndLinkStateTest {
    private final ImServer server = ImServer.getInstance();

    private static MyChatActivity openFriendTab() {
        // attach returns the Application, which serves as the Intent's context.
        Intent intent = new Intent(ImTestHost.attach(), MyChatActivity.class).putExtra(MyChatActivity.KEY_NAV_ID, 1);
        MyChatActivity home = Robolectric.buildActivity(MyChatActivity.class, intent).setup().get();
        idle();
        return home;
    }

    /** The friend tab's rows: the shown name, then its folder's name and the detail line. */
    private static String row(MyChatActivity home, String name) {
        FloatingGroupExpandableListView list = home.findViewById(R.id.im_list_expand);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // adapter can still be null before the list is filled; the loop then finds nothing and
        // null is returned, as for a missing name.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.item_name)).getText().toString())) {
                    // Example: Carol in folder Work with an empty detail line gives "Work ".
                    return ((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.group_name)).getText()
                            + " " + ((TextView) row.findViewById(R.id.item_detail)).getText();
                }
            }
        }
        return null;
    }

    @Test
    public void kickedOffUserReconnectingGetsTheLoginFailure() {
        ImTestHost.signIn(ImTestHost.newUid());
        MyChatActivity home = openFriendTab();
        server.kickOff();
        // kickOff drops the session, and the login core's state goes to NotLogin.
        await(() -> ImLoginCore.getInstance().getImState() == IImLoginClient.ImState.NotLogin);
        // Tapping the status bar tries to sign in again, and for a kicked-off user the state has
        // to end at Failed.
        home.findViewById(R.id.internet_status_bar).performClick();
        await(() -> ImLoginCore.getInstance().getImState() == IImLoginClient.ImState.Failed);
    }

    @Test
    public void linkStateChangeShowsInTheOpenFriendTab() {
        long me = ImTestHost.newUid(), bob = ImTestHost.newUid();
        server.user(bob).nick = "Bob";
        // Bob is online and a friend, so his row has a detail line that can carry the link state.
        server.user(bob).presence = ImServer.ONLINE;
        server.makeFriends(me, 1, bob, 1);
        ImTestHost.signIn(me);
        // A chat closed since the sign-in stopped the pushes.
        ICoreManagerBase.getCore(IDirectSeedingRoomStatusCore.class).stopSubscribe();
        MyChatActivity home = openFriendTab();
        await(() -> row(home, "Bob") != null);
        // The first subscription goes out a while after the sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        await(() -> {
            // The link state is sent again on every poll until Bob's detail line ends with the
            // room name, so a send that came before the subscription is retried.
            server.setLinkState(bob, (byte) 1, "Room 9", 9, 9);
            return row(home, "Bob").endsWith("正在看：Room 9");
        });
        ((ImCoreImpl) ICoreManagerBase.getCore(IImCore.class)).removeFriendRecord(bob);
        await(() -> row(home, "Bob") == null && row(home, "") == null);
    }

    @Test
    public void switchedToAccountShowsItsCachedFriendsInTheirFolders() {
        long a = ImTestHost.newUid(), b = ImTestHost.newUid(), carol = ImTestHost.newUid();
        server.user(carol).nick = "Carol";
        // Folder 5, named Work, exists only for b; Carol is b's friend in it but a's friend in
        // folder 1.
        server.addFolder(b, 5, "Work");
        server.makeFriends(b, 5, carol, 1);
        server.makeFriends(a, 1, carol, 1);
        ImTestHost.signIn(b);
        MyChatActivity first = openFriendTab();
        await(() -> row(first, "Carol") != null);
        ImTestHost.signIn(a);
        // Waits until a's friends are loaded, so the switch back below starts from a's data.
        await(() -> ICoreManagerBase.getCore(IImFriendCore.class).isFriend(carol));
        // The server answers nothing while held, so what the tab shows comes from b's database.
        synchronized (server) {
            ((AuthCoreImpl) ICoreManagerBase.getAuthCore()).login(b);
            MyChatActivity home = openFriendTab();
            await(() -> row(home, "Carol") != null);
            // Carol shows up in b's Work folder, so the data is b's and not a's; the empty detail
            // line gives the trailing space.
            assertEquals("Work ", row(home, "Carol"));
            ((ImCoreImpl) ICoreManagerBase.getCore(IImCore.class)).clearFriendRecords();
            await(() -> row(home, "Carol") == null && row(home, "") == null);
        }
    }
}
