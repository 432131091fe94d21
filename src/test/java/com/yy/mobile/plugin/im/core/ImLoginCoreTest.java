/*
 * Checks that a host sign-in also signs the IM side in, and that location events posted on
 * EventCenter set and clear the user's city on the ImServer. It also checks that a server kick-off
 * reaches registered IM login clients and leaves the login core in NotLogin. LoginClient records
 * the callbacks that the assertions read.
 */
package com.yy.mobile.plugin.im.core;

import static org.junit.Assert.assertEquals;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.foundation.event.DeleteMyLocationEventArgs;
import com.garvato.core.foundation.event.UpdateMyLocationEventArgs;
import com.im.server.ImServer;
import com.yy.mobile.EventCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** IM sign-in follows the host sign-in; the host's location reaches the server; a kick-off from the server signs the IM side out. */
@RunWith(RobolectricTestRunner.class)
public class ImLoginCoreTest {

    public static class LoginClient {
        /**
         * One uid per onImLoginSucceed; the test reads the last entry.
         */
        final List<Long> succeeded = new ArrayList<>();
        int kickOffs;

        @CoreEvent(IImLoginClient.class)
        public void onImLoginSucceed(long uid) {
            succeeded.add(uid);
        }

        @CoreEvent(IImLoginClient.class)
        public void onImKickOff() {
            kickOffs++;
        }
    }

    @Test
    public void hostSignInSignsInToImAndKickOffSignsOut() {
        ImTestHost.start();
        final LoginClient client = new LoginClient();
        ICoreManagerBase.addClient(client);
        long me = ImTestHost.newUid();

        // signIn already waits for the IM login and the user's database, so the state can be
        // asserted right away.
        ImTestHost.signIn(me);
        assertEquals(IImLoginClient.ImState.Logined, ImLoginCore.getInstance().getImState());
        assertEquals(me, ImLoginCore.getCurrentUid());
        assertEquals(me, (long) client.succeeded.get(client.succeeded.size() - 1));

        // The host's location reaches the server, and its delete clears it there.
        EventCenter.getDefault().post(new UpdateMyLocationEventArgs("CN", "GD", "Guangzhou", "Tianhe", 23.1, 113.3));
        // The city is the third field of the update event.
        ImTestHost.await(() -> "Guangzhou".equals(ImServer.getInstance().user(me).city));
        EventCenter.getDefault().post(new DeleteMyLocationEventArgs());
        // Clearing goes through the server, so the emptied city is polled too.
        ImTestHost.await(() -> "".equals(ImServer.getInstance().user(me).city));

        ImServer.getInstance().kickOff();
        // Exactly one kick-off callback is expected before the state is checked.
        ImTestHost.await(() -> client.kickOffs == 1);
        assertEquals(IImLoginClient.ImState.NotLogin, ImLoginCore.getInstance().getImState());
        ICoreManagerBase.removeClient(client);
    }
}
