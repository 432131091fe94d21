package com.yy.mobile.plugin.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.im.server.ImServer;
import com.yy.mobile.EventCenter;
import com.yy.mobile.plugin.im.core.event.FriendVerificationPolicyEventArgs;

import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Friend list, delete, remark, add-friend by the target's policy and the own policy, through the friend core. */
@RunWith(RobolectricTestRunner.class)
public class ImFriendCoreImplTest {

    public static class FriendClient {
        final List<Long> deleted = new ArrayList<>();
        final Map<Long, String> remarks = new HashMap<>();
        final List<Long> added = new ArrayList<>();
        final Map<Long, Integer> strategies = new HashMap<>();
        final Map<Long, Boolean> questionAnswers = new HashMap<>();
        final Map<Long, Boolean> scoreAnswers = new HashMap<>();
        final Map<Long, Integer> verifyAnswers = new HashMap<>();

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onDeleteFriendNotify(long uid, CoreError error) {
            deleted.add(uid);
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void updateFriendRemarkInfo(long uid, String remark) {
            remarks.put(uid, remark);
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onAddFriendNotify(long uid, int folderId, ImFriendInfo info) {
            added.add(uid);
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onRequestAddFriendStrategy(long uid, int tactics, int score, String key, String verify, String name) {
            strategies.put(uid, tactics);
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onReqAddBuddyByQuestionRes(long uid, boolean ok, int res, String question, String answer) {
            questionAnswers.put(uid, ok);
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onSearchAddBuddyByJiFenRes(long uid, boolean ok, int score) {
            scoreAnswers.put(uid, ok);
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onReqAddBuddyVerifyRes(int resCode, long uid, int type, String question, String answer, String extra, int size) {
            verifyAnswers.put(uid, resCode);
        }
    }

    private final FriendClient client = new FriendClient();

    private IImFriendCore signIn(long me) {
        ImTestHost.signIn(me);
        ICoreManagerBase.addClient(client);
        return CoreFactory.getCore(IImFriendCore.class);
    }

    @Test
    public void friendListLoadsThenDeleteAndRemark() {
        ImServer server = ImServer.getInstance();
        long me = ImTestHost.newUid(), friend = ImTestHost.newUid(), other = ImTestHost.newUid();
        server.user(friend).nick = "Friend";
        server.makeFriends(me, 0, friend, 0);
        server.makeFriends(me, 0, other, 0);
        final IImFriendCore core = signIn(me);

        ImTestHost.await(() -> core.getFriendList().size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(friend, other)), new HashSet<>(core.getFriendUids()));
        assertEquals("Friend", core.getFriendInfo(friend).getNickName());

        core.updateMyRemark(friend, "Buddy");
        ImTestHost.await(() -> client.remarks.containsKey(friend));
        assertEquals("Buddy", client.remarks.get(friend));

        core.deleteFriend(other);
        ImTestHost.await(() -> client.deleted.contains(other));
        assertFalse(core.isFriend(other));
        assertFalse(server.friendsOf(me).contains(other));
        ICoreManagerBase.removeClient(client);
    }

    @Test
    public void addFriendFollowsTheTargetsPolicy() {
        ImServer server = ImServer.getInstance();
        long me = ImTestHost.newUid(), anyone = ImTestHost.newUid(), asker = ImTestHost.newUid();
        long scorer = ImTestHost.newUid(), denier = ImTestHost.newUid();
        server.user(asker).tactics = 4;
        server.user(asker).question = "colour?";
        server.user(asker).answer = "blue";
        server.user(scorer).tactics = 3;
        server.user(scorer).needScore = 10;
        server.user(me).score = 20;
        server.user(denier).tactics = 2;
        // the answer to an add names the folder the friend goes to, which comes with the buddy list; with no
        // friend at all, the (empty) database cache counts as the newer list and takes the folders away again
        server.makeFriends(me, 0, ImTestHost.newUid(), 0);
        final IImFriendCore core = signIn(me);
        ImTestHost.await(() -> core.getFriendList().size() == 1
                && ((ChannelMemberState) FriendStore.INSTANCE.getState()).getRoleInfo().getFolders().get(0) != null);

        core.requestAddFriendStrategy(asker);
        ImTestHost.await(() -> client.strategies.containsKey(asker));
        assertEquals(4, (int) client.strategies.get(asker));

        core.requestAddBuddyVerify(anyone, 0, "", "", "");
        core.addBuddyByQuestion(asker, 0, "red");
        core.addBuddyByScoreVerify(scorer, "", "");
        ImTestHost.await(() -> client.added.contains(anyone) && client.scoreAnswers.containsKey(scorer)
                && client.added.contains(scorer) && client.questionAnswers.containsKey(asker));
        assertEquals(200, (int) client.verifyAnswers.get(anyone));
        assertFalse(client.questionAnswers.get(asker));
        assertFalse(core.isFriend(asker));

        core.addBuddyByQuestion(asker, 0, "blue");
        ImTestHost.await(() -> client.added.contains(asker));
        assertTrue(core.isFriend(asker) && core.isFriend(anyone) && core.isFriend(scorer));

        // A target that takes nobody answers the add request with an error and stays a stranger.
        core.requestAddBuddyVerify(denier, 0, "", "", "");
        ImTestHost.await(() -> client.verifyAnswers.containsKey(denier));
        assertEquals(761, (int) client.verifyAnswers.get(denier));
        assertFalse(core.isFriend(denier));
        ICoreManagerBase.removeClient(client);
    }

    @Test
    public void ownVerifyPolicyIsSetOnTheServer() {
        long me = ImTestHost.newUid();
        final IImFriendCore core = signIn(me);
        final List<FriendVerificationPolicyEventArgs> events = new ArrayList<>();
        EventCenter.getDefault().register(FriendVerificationPolicyEventArgs.class).subscribe(events::add);

        core.setAddBuddyQuestionLimit("colour?", "blue");
        ImTestHost.await(() -> "colour?".equals(core.getAddBuddyQuestion()));
        assertEquals(4, ImServer.getInstance().user(me).tactics);
        assertEquals("blue", core.getAddBuddyAnswer());
        assertFalse(events.isEmpty());

        core.setAddBuddyScoreLimit(30);
        ImTestHost.await(() -> core.getAddBuddyScoreLimit() == 30);
        assertEquals(3, ImServer.getInstance().user(me).tactics);
        ICoreManagerBase.removeClient(client);
    }
}
