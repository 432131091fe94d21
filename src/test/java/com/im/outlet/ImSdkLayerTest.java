/*
 * Tests of the IM SDK's wire layer. The first checks that a chat send request encodes the same
 * bytes each time and reads back field by field through Marshallable, and that a buddy-list answer
 * decodes into ChannelMemberBundle. The second feeds that answer to ImSdkCore.onChunk twice, under
 * the IM and system modules. It checks that only the IM module's chunk reaches a YYHandler method
 * tagged with the matching message id, once the main looper has run.
 */
package com.im.outlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.im.channel.ChannelProtocols;
import com.im.core.ImSdkCore;
import com.im.proto.response.ImRequestPackets;
import com.im.protobase.Marshallable;
import com.im.protocol.ProtocolMessages;
import com.yy.mobile.YYHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The one codec, and an answer's way from ImSdkCore's listener to a host handler. */
@RunWith(RobolectricTestRunner.class)
public class ImSdkLayerTest {

    /** Buddy-list answer (type 17): admins, mutes, folder to friend ids, folder names (16-bit lengths). */
    private static byte[] buddyListAnswer() {
        // Written in the order the decoder reads them: admin list, mute list, a map with one entry
        // from folder 3 to its ids, and a map with one entry from folder 3 to its name.
        Marshallable m = new Marshallable();
        m.writeList(Arrays.asList(7), Integer.class);
        m.writeList(Arrays.asList(8, 9), Integer.class);
        // This leading 1 is the entry count of the map that follows, and 3 is the folder key.
        m.writeInt(1);
        m.writeInt(3);
        // -2 is written as a signed 32-bit int and decoded as unsigned, so it comes back as
        // 4294967294, that is 2^32 - 2.
        m.writeList(Arrays.asList(10001, -2), Integer.class);
        m.writeInt(1);
        m.writeInt(3);
        m.writeShortString("好友");
        return m.writeToBytes();
    }

    @Test
    public void chatSendRequestAndBuddyListAnswerReadBack() {
        Map<Integer, String> ext = new TreeMap<Integer, String>();
        ext.put(1, "x");
        ImRequestPackets.ImChatSendRequest req = new ImRequestPackets.ImChatSendRequest(10001, 10002, 5, 0, "hi",
                true, (byte) 1, (byte) 2, (byte) 3, ext);
        Marshallable in = new Marshallable();
        byte[] sent = req.encode();
        // A second encode must give the same bytes, which shows encoding is repeatable.
        assertArrayEquals(sent, req.encode());
        // Fields are read back in encode order: two ints for the uids, two more ints, the text,
        // the flag, three bytes and the ext map.
        in.readFromBytes(sent);
        assertEquals(10001, in.readInt());
        assertEquals(10002, in.readInt());
        assertEquals(5, in.readInt());
        assertEquals(0, in.readInt());
        assertEquals("hi", in.readString());
        assertTrue(in.readBoolean());
        assertEquals(1, in.readByte());
        assertEquals(2, in.readByte());
        assertEquals(3, in.readByte());
        assertEquals(ext, in.readMap(Integer.class, String.class));

        ChannelProtocols.ChannelMemberBundle answer = new ChannelProtocols.ChannelMemberBundle();
        answer.decode(buddyListAnswer());
        assertEquals(17, answer.getType());
        assertEquals(Arrays.asList(7L), answer.adminUids);
        assertEquals(Arrays.asList(8L, 9L), answer.muteUids);
        assertEquals(Arrays.asList(10001L, 4294967294L), answer.memberMap.get(3).friendIds);
        assertEquals("好友", answer.nameMap.get(3));
    }

    @Test
    public void answerChunkIsPostedToHandler() {
        final List<Object[]> got = new ArrayList<Object[]>();
        // The handler runs on the main looper, so deliveries queue until the looper is idled
        // below.
        ImModule.getInstance().addHandler(new YYHandler(Looper.getMainLooper()) {
            @MessageHandler(message = 42006)
            public void onBuddyList(ArrayList<Long> blocked, ArrayList<Long> muted,
                                    Map<Integer, ProtocolMessages.FriendIdList> folders, Map<Integer, String> names) {
                got.add(new Object[] {blocked, muted, folders, names});
            }
        });
        ImSdkCore core = new ImSdkCore(false);
        // Making ImModule a watcher of the request sender is what routes decoded answers to
        // handlers added to ImModule.
        core.getRequestSender().addWatcher(ImModule.getInstance());

        core.onChunk(ImSdkCore.MOD_IM, 17, buddyListAnswer());
        core.onChunk(ImSdkCore.MOD_SYSTEM, 17, buddyListAnswer()); // another module's type 17: not a buddy list
        // Runs the queued deliveries; until then got is empty.
        shadowOf(Looper.getMainLooper()).idle();

        // One delivery only: the same bytes under MOD_SYSTEM are not treated as a buddy list.
        assertEquals(1, got.size());
        assertEquals(Arrays.asList(7L), got.get(0)[0]);
        assertEquals(Arrays.asList(8L, 9L), got.get(0)[1]);
        // The unsigned reading of -2 carries through to the handler's folder map.
        assertEquals(Arrays.asList(10001L, 4294967294L), ((Map<Integer, ProtocolMessages.FriendIdList>) got.get(0)[2]).get(3).friendIds);
        assertEquals("好友", ((Map<?, ?>) got.get(0)[3]).get(3));
    }
}
