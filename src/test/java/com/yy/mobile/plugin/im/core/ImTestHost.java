package com.yy.mobile.plugin.im.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.AuthCoreImpl;
import com.im.server.ImServer;
import com.yy.mobile.EventCenter;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.event.ImEvent;
import com.yy.mobile.plugin.im.ImPluginEntry;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part in the core tests: starts the plug-in (its entry and the host's ImEvent), signs a user in through
 * the host sign-in (the IM sign-in follows it; signed in once the user's IM database is ready) and waits for
 * the server stand-in's answers on the main looper.
 */
final class ImTestHost {

    public static class DbReadyClient {
        volatile String dbName;

        @CoreEvent(IImDbReadyClient.class)
        public void onImLoginDbReady(String dbName) {
            this.dbName = dbName;
        }
    }

    private static final DbReadyClient dbReady = new DbReadyClient();
    private static boolean started;
    private static long nextUid = 40001L;

    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        ImPluginEntry.init();
        EventCenter.getDefault().post(new ImEvent());
        ICoreManagerBase.addClient(dbReady);
    }

    /** A user the server has not seen, so each test starts from an empty account and database. */
    static synchronized long newUid() {
        return nextUid++;
    }

    static void signIn(final long uid) {
        start();
        ((AuthCoreImpl) ICoreManagerBase.getAuthCore()).login(uid);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ImLoginCore.getInstance().isImLoggedIn() && ImServer.getInstance().getSignedInUid() == uid
                        && (uid + ".db").equals(dbReady.dbName);
            }
        });
    }

    /**
     * Runs the main looper until the condition holds (answers come from the server thread), at most 10 s; the
     * looper clock moves with it, so delayed tasks (the 1-a-second send queue) run.
     */
    static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private ImTestHost() {
    }
}
