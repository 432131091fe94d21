package com.yy.mobile.plugin.im;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.AuthCoreImpl;
import com.im.server.ImServer;
import com.yy.mobile.EventCenter;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.event.ImEvent;
import com.yy.mobile.plugin.im.core.IImDbReadyClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;
import com.yy.mobile.plugin.im.core.ImLoginCore;
import com.yy.mobile.plugin.im.core.event.ImMessageEvent;
import com.yy.mobile.plugin.im.core.event.ImSessionListEvent;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.plugin.im.core.ImMsgSyncResult;
import com.yy.mobile.util.javascript.apiModule.ApiModuleManager;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.ILiveImMsgApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part, under Robolectric: loads the plug-in (its entry and the host's ImEvent), has a
 * friend on the IM server stand-in, signs its user in, and prints what the plug-in reports: IM state,
 * friend list, a JS API answer, a message sent through the plug-in's live IM API and one received.
 * Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static final long ME = 90001L, FRIEND = 90002L;

    /** The plug-in tells when the signed-in user's IM database is open. */
    public static class DbReady {
        volatile String dbName;

        @CoreEvent(IImDbReadyClient.class)
        public void onImLoginDbReady(String dbName) {
            this.dbName = dbName;
        }
    }

    @Test
    public void run() {
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        ImPluginEntry.init();
        EventCenter.getDefault().post(new ImEvent());

        ImServer server = ImServer.getInstance();
        server.user(ME).nick = "Host user";
        server.user(FRIEND).nick = "Alice";
        server.user(FRIEND).presence = ImServer.ONLINE;
        server.makeFriends(ME, 0, FRIEND, 0);

        final DbReady dbReady = new DbReady();
        ICoreManagerBase.addClient(dbReady);
        ((AuthCoreImpl) ICoreManagerBase.getAuthCore()).login(ME);
        waitFor(() -> ImLoginCore.getInstance().isImLoggedIn() && (ME + ".db").equals(dbReady.dbName));
        System.out.println("IM state: " + ImLoginCore.getInstance().getImState() + ", uid " + ImLoginCore.getCurrentUid());

        final IImFriendCore friends = CoreFactory.getCore(IImFriendCore.class);
        waitFor(() -> friends.isFriend(FRIEND) && friends.getFriendInfo(FRIEND) != null
                && "Alice".equals(friends.getFriendInfo(FRIEND).getNickName()));
        for (long uid : friends.getFriendUids()) {
            ImUserInfo info = friends.getFriendInfo(uid);
            System.out.println("Friend: " + uid + " " + info.getNickName() + " (" + info.getOnlineState() + ")");
        }

        // A web page asks the plug-in's JS API (registered by the entry) whether Alice is a friend.
        String jsReply = ApiModuleManager.invoke("DataModule", "isMyFriend", "{\"uid\":" + FRIEND + "}", null,
                RuntimeEnvironment.getApplication());
        System.out.println("JS DataModule.isMyFriend(" + FRIEND + "): " + jsReply);

        final List<ImMessageEvent> sent = new ArrayList<>();
        final List<ImSessionListEvent> received = new ArrayList<>();
        EventCenter.getDefault().register(ImMessageEvent.class).subscribe(sent::add);
        EventCenter.getDefault().register(ImSessionListEvent.class).subscribe(received::add);

        CoreApiManager.getInstance().getApi(ILiveImMsgApi.class).sendTextMsg(FRIEND, "Hello Alice");
        waitFor(() -> !sent.isEmpty());
        System.out.println("Sent to " + sent.get(0).getMsgId() + ": \"Hello Alice\", server seq " + sent.get(0).getSendTime());

        server.deliverMessage(FRIEND, ME, "Hi! Nice to see you.");
        waitFor(() -> !received.isEmpty());
        for (ImMsgSyncResult session : received.get(0).getSessions()) {
            for (Im1v1MsgInfo msg : session.getMsgList()) {
                System.out.println("Received from " + msg.sendUid + ": \"" + msg.msgText + "\"");
            }
        }
    }

    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the plug-in did not answer in time");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
