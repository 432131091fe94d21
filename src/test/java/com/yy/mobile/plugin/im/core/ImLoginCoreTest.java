package com.yy.mobile.plugin.im.core;

import static org.junit.Assert.assertEquals;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.im.server.ImServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** IM sign-in follows the host sign-in; a kick-off from the server signs the IM side out. */
@RunWith(RobolectricTestRunner.class)
public class ImLoginCoreTest {

    public static class LoginClient {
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

        ImTestHost.signIn(me);
        assertEquals(IImLoginClient.ImState.Logined, ImLoginCore.getInstance().getImState());
        assertEquals(me, ImLoginCore.getCurrentUid());
        assertEquals(me, (long) client.succeeded.get(client.succeeded.size() - 1));

        ImServer.getInstance().kickOff();
        ImTestHost.await(() -> client.kickOffs == 1);
        assertEquals(IImLoginClient.ImState.NotLogin, ImLoginCore.getInstance().getImState());
        ICoreManagerBase.removeClient(client);
    }
}
