/*
 * Drives the plug-in end to end as a host would. It gives Robolectric's application to AppConfig
 * and HostUi, starts the plug-in, and seeds the in-process ImServer with two users, a friendship
 * and a shared group. It then signs in and walks through friends, the JS API, 1v1 and group
 * messages and the message list. Each asynchronous step is followed by waitFor, which pumps the
 * main looper until a condition on the client or collected events holds. Order matters, because
 * each step relies on the sign-in and the data set up before it.
 */
package com.yy.mobile.plugin.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.AuthCoreImpl;
import com.im.server.ImServer;
import com.yy.mobile.EventCenter;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.event.ImEvent;
import com.yy.mobile.plugin.im.core.GroupMsgCore;
import com.yy.mobile.plugin.im.core.IImDbReadyClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.IImGroupMsgClient;
import com.yy.mobile.plugin.im.core.IMineMessageClient;
import com.yy.mobile.plugin.im.core.IMineMessageCore;
import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.core.ImGroupMsgInfo;
import com.yy.mobile.plugin.im.core.ImLoginCore;
import com.yy.mobile.plugin.im.core.MessageType;
import com.yy.mobile.plugin.im.core.MyMessageInfo;
import com.yy.mobile.plugin.im.core.event.GroupMessageEvent;
import com.yy.mobile.plugin.im.core.event.ImMessageEvent;
import com.yy.mobile.plugin.im.core.event.ImSessionListEvent;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.plugin.im.core.ImMsgSyncResult;
import com.yy.mobile.plugin.im.ui.MyChatActivity;
import com.yy.mobile.ui.HostUi;
import com.yy.mobile.util.javascript.apiModule.ApiModuleManager;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.ILiveImMsgApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

/**
 * The host's part, under Robolectric: loads the plug-in (its entry and the host's ImEvent), has a
 * friend and a group on the IM server stand-in, signs its user in, and prints what the plug-in reports: IM state,
 * friend list, a JS API answer, a message sent through the plug-in's live IM API and one received, the group list,
 * a group message sent and one received, the message list; then opens the IM home and prints its tabs.
 * Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * The group id is also used as its folder id in every group call below.
     */
    private static final long ME = 90001L, FRIEND = 90002L;
    private static final int GROUP = 9100;

    /** What the plug-in tells its clients: the signed-in user's IM database is open, group messages, the message list. */
    public static class Client {
        /**
         * These fields are written by core events and read by waitFor polling. volatile and the
         * copy-on-write list keep those reads current if events arrive on another thread.
         */
        volatile String dbName;
        final List<ImGroupMsgInfo> groupMsgs = new CopyOnWriteArrayList<>();
        /**
         * The whole list is replaced rather than mutated, so a reader sees either the old list or
         * the new one.
         */
        volatile List<MyMessageInfo> messageList = new ArrayList<>();

        @CoreEvent(IImDbReadyClient.class)
        public void onImLoginDbReady(String dbName) {
            this.dbName = dbName;
        }

        @CoreEvent(IImGroupMsgClient.class)
        public void onRecvGChatMsg2(long groupId, long folderId, List<ImGroupMsgInfo> msgList) {
            groupMsgs.addAll(msgList);
        }

        @CoreEvent(IMineMessageClient.class)
        public void onQueryAllMineMessageList(int result, List<MyMessageInfo> list) {
            messageList = list;
        }

        /**
         * Returns the first row of the given type, or a blank MyMessageInfo. That lets waitFor
         * read unReadCount before any list has arrived, without a null check.
         */
        MyMessageInfo row(MessageType type) {
            for (MyMessageInfo info : messageList) {
                if (info.msgType == type) {
                    return info;
                }
            }
            return new MyMessageInfo();
        }
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().setContext(app);
        HostUi.attach(app);
        ImPluginEntry.init();
        EventCenter.getDefault().post(new ImEvent());

        // Server data is set up before sign-in so the friend and group already exist when the
        // plug-in first syncs.
        ImServer server = ImServer.getInstance();
        server.user(ME).nick = "Host user";
        server.user(FRIEND).nick = "Alice";
        server.user(FRIEND).presence = ImServer.ONLINE;
        server.makeFriends(ME, 1, FRIEND, 1);
        server.group(GROUP).name = "Host fans";
        server.joinGroup(GROUP, GROUP, ME);
        server.joinGroup(GROUP, GROUP, FRIEND);

        final Client client = new Client();
        // The client is registered before login so onImLoginDbReady cannot fire before dbName is
        // being recorded.
        ICoreManagerBase.addClient(client);
        ((AuthCoreImpl) ICoreManagerBase.getAuthCore()).login(ME);
        // Both conditions must hold: with ME = 90001 the expected database name is 90001.db.
        waitFor(() -> ImLoginCore.getInstance().isImLoggedIn() && (ME + ".db").equals(client.dbName));
        System.out.println("IM state: " + ImLoginCore.getInstance().getImState() + ", uid " + ImLoginCore.getCurrentUid());

        final IImFriendCore friends = CoreFactory.getCore(IImFriendCore.class);
        // Friend data arrives after login. Checking the nickname as well ensures the profile has
        // synced, not just the uid.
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
        // Both subscriptions are made before the send and the delivery so neither event can be
        // missed.
        EventCenter.getDefault().register(ImMessageEvent.class).subscribe(sent::add);
        EventCenter.getDefault().register(ImSessionListEvent.class).subscribe(received::add);

        CoreApiManager.getInstance().getApi(ILiveImMsgApi.class).sendTextMsg(FRIEND, "Hello Alice");
        // The send goes through the live IM API that the plug-in exposes to other parts of the
        // host.
        waitFor(() -> !sent.isEmpty());
        System.out.println("Sent to " + sent.get(0).getMsgId() + ": \"Hello Alice\", server seq " + sent.get(0).getSendTime());

        // The server pushes a message from FRIEND to ME. The plug-in reports it as an
        // ImSessionListEvent whose sessions each carry a message list.
        server.deliverMessage(FRIEND, ME, "Hi! Nice to see you.");
        waitFor(() -> !received.isEmpty());
        // Only the first event is printed, which is enough for the single delivered message.
        for (ImMsgSyncResult session : received.get(0).getSessions()) {
            for (Im1v1MsgInfo msg : session.getMsgList()) {
                System.out.println("Received from " + msg.sendUid + ": \"" + msg.msgText + "\"");
            }
        }

        final IImGroupCore groups = CoreFactory.getCore(IImGroupCore.class);
        // The group is looked up with the same id pair it was joined with.
        waitFor(() -> groups.isGroupExist(GROUP, GROUP));
        for (ImGroupInfo info : groups.getGroupList()) {
            System.out.println("Group: " + info.groupId + "/" + info.folderId + " " + info.groupName);
        }

        final List<GroupMessageEvent> groupSent = new ArrayList<>();
        // Subscribed before sendGroupMsg so the sent-message event is caught.
        EventCenter.getDefault().observeEvent(GroupMessageEvent.class).subscribe(groupSent::add);
        ((GroupMsgCore) CoreFactory.getCore(GroupMsgCore.class)).sendGroupMsg(GROUP, GROUP, "Hello fans", "Host user");
        waitFor(() -> !groupSent.isEmpty());
        System.out.println("Sent to group " + groupSent.get(0).getGroupId() + ": \"" + groupSent.get(0).getMessage().msgText
                + "\", send code " + groupSent.get(0).getMessage().sendType);

        server.deliverGroupMessage(GROUP, GROUP, FRIEND, "Welcome, everyone!", null);
        // Received group messages arrive through the Client's onRecvGChatMsg2, not through an
        // EventCenter event.
        waitFor(() -> !client.groupMsgs.isEmpty());
        for (ImGroupMsgInfo msg : client.groupMsgs) {
            System.out.println("Received in group " + msg.groupId + " from " + msg.sendUid + ": \"" + msg.msgText + "\"");
        }

        ((IMineMessageCore) CoreFactory.getCore(IMineMessageCore.class)).queryAllMineMessages();
        // The answer comes back through onQueryAllMineMessageList. The text check rejects a list
        // built before Alice's message was stored, and each row expects exactly one unread
        // message: Alice's in the friend row and the group message in the group row.
        waitFor(() -> client.row(MessageType.FriendMsg).unReadCount == 1 && client.row(MessageType.GroupMsg).unReadCount == 1
                && "Hi! Nice to see you.".equals(client.row(MessageType.FriendMsg).msgText));
        for (MyMessageInfo info : client.messageList) {
            System.out.println("Message list: " + info.msgType + " " + info.senderName + ": \"" + info.msgText
                    + "\", unread " + info.unReadCount);
        }

        // The host opens the IM home.
        MyChatActivity home = Robolectric.buildActivity(MyChatActivity.class).setup().get();
        // The tab strip's first child holds one view per tab, each with a tab_text label.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.my_chat_top_tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("Home tab: " + ((TextView) tabs.getChildAt(i).findViewById(R.id.tab_text)).getText());
        }
    }

    /**
     * Polls for up to 10 s. Each round, idleFor runs main-looper tasks due within 10 ms of
     * simulated time, and the sleep gives other threads 10 ms of real time.
     */
    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // AssertionError is an Error, so the catch below does not wrap it. That catch
                    // only turns exceptions from condition.call or the sleep into failures.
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
