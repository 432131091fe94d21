package com.yy.mobile.plugin.im.core;

import static org.junit.Assert.assertEquals;

import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.blackList.IImBlackListClient;
import com.garvato.core.blackList.IImBlackListCore;
import com.im.server.ImServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Blacklist add, page, check and remove through the core and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImBlackListCoreImplTest {

    public static class BlackListClient {
        final List<Long> moved = new ArrayList<>();
        Collection<Long> page;
        Boolean inBlackList;
        List<Long> removed;

        @CoreEvent(coreClientClass = IImBlackListClient.class)
        public void onMoveBuddyToBackListNotify(long uid, int code) {
            moved.add(uid);
        }

        @CoreEvent(coreClientClass = IImBlackListClient.class)
        public void onIsInBlackListBatchRes(int code, int taskId, Collection<Long> uids) {
            page = uids;
        }

        @CoreEvent(coreClientClass = IImBlackListClient.class)
        public void onIsInBlackListRes(int code, int taskId, long uid, boolean in) {
            inBlackList = in;
        }

        @CoreEvent(coreClientClass = IImBlackListClient.class)
        public void onImDelBlackListBatchRes(List<Long> uids, int taskId, int code) {
            removed = uids;
        }
    }

    @Test
    public void addPageCheckRemove() {
        ImServer server = ImServer.getInstance();
        long me = ImTestHost.newUid(), a = ImTestHost.newUid(), b = ImTestHost.newUid();
        ImTestHost.signIn(me);
        final BlackListClient client = new BlackListClient();
        ICoreManagerBase.addClient(client);
        IImBlackListCore core = CoreFactory.getCore(IImBlackListCore.class);

        core.addToBlackList(a);
        core.addToBlackList(b);
        ImTestHost.await(() -> client.moved.size() == 2);
        assertEquals(Arrays.asList(a, b), new ArrayList<>(server.blacklistOf(me)));

        core.requestBlackListPage(20, 0);
        ImTestHost.await(() -> client.page != null);
        assertEquals(Arrays.asList(a, b), new ArrayList<>(client.page));

        core.checkIsInBlackList(a);
        ImTestHost.await(() -> client.inBlackList != null);
        assertEquals(true, client.inBlackList);

        core.removeFromBlackList(Collections.singletonList(a), 7);
        ImTestHost.await(() -> client.removed != null);
        assertEquals(Collections.singletonList(a), client.removed);
        assertEquals(Collections.singletonList(b), new ArrayList<>(server.blacklistOf(me)));
        ICoreManagerBase.removeClient(client);
    }
}
