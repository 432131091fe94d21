package com.im.outlet.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.im.outlet.ImModuleManager;
import com.im.server.ImServer;
import com.yy.mobile.YYHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Sign-in through the SDK's own path against the IM server stand-in (robolectric.properties). */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {

    @Test
    public void loginStateHandlerGets200() throws Exception {
        ImServer.getInstance().reset();
        final List<Integer> states = new ArrayList<Integer>();
        ImModuleManager.addHandler(new YYHandler(Looper.getMainLooper()) {
            @MessageHandler(what = 30001)
            public void onIMStateChanged(int state) {
                states.add(state);
            }
        });

        ImModuleManager.init(RuntimeEnvironment.getApplication(), new byte[0], new byte[0], 0, 1, "1.0");
        ImLogin.login(10001L, "passport", new byte[0], (byte) 0, "", new byte[0], 0, false, 0, false);

        // The server answers on its own thread; the handler runs on the main looper.
        for (int i = 0; i < 100 && states.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList(200), states);
    }
}
