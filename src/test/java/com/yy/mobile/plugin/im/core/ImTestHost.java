package com.yy.mobile.plugin.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.AuthCoreImpl;
import com.im.server.ImServer;
import com.yy.mobile.EventCenter;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.event.ImEvent;
import com.yy.mobile.plugin.im.ImPluginEntry;
import com.yy.mobile.ui.HostUi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the core tests: starts the plug-in (its entry and the host's ImEvent), signs a user in through
 * the host sign-in (the IM sign-in follows it; signed in once the user's IM database is ready) and waits for
 * the server stand-in's answers on the main looper; and, for the screen tests, the host's UI and a user's taps.
 */
public final class ImTestHost {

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

    public static synchronized void start() {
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
    public static synchronized long newUid() {
        return nextUid++;
    }

    public static void signIn(final long uid) {
        start();
        ((AuthCoreImpl) ICoreManagerBase.getAuthCore()).login(uid);
        await(() -> ImLoginCore.getInstance().isImLoggedIn() && ImServer.getInstance().getSignedInUid() == uid
                && (uid + ".db").equals(dbReady.dbName));
    }

    /** This test's application (each test has its own) as the host's context, with the host's UI on it. */
    public static Application attach() {
        Application app = RuntimeEnvironment.getApplication();
        HostUi.attach(app);
        AppConfig.getInstance().setContext(app);
        return app;
    }

    /**
     * Runs the main looper until the condition holds (answers come from the server thread), at most 10 s; the
     * looper clock moves with it, so delayed tasks (the 1-a-second send queue) run.
     */
    public static void await(BooleanSupplier condition) {
        await(10, condition);
    }

    /** As above, the clock moving clockMs a round; 0 keeps it still, so no delayed task runs. */
    public static void await(long clockMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        boolean holds;
        while (!(holds = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMs));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("timed out", holds);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the last one started, once it has, checked for its type and set up. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        await(0, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started[0]).setup().get();
        idle();
        return activity;
    }

    public static void clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(clickText(dialog.getWindow().getDecorView(), text));
        idle();
    }

    /** Clicks the first view under view showing this text; false if there is none. */
    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private ImTestHost() {
    }
}
