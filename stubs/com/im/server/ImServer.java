// Stand-in for the IM server behind the native IM SDK: keeps users, friends, blacklists, messages and groups in memory and answers each request.
package com.im.server;

import android.util.Log;

import com.garvato.core.LinkUriProvider;
import com.garvato.core.ent.EntCoreImpl;
import com.im.module.UidConverter;
import com.im.outlet.ChannelCodec;
import com.im.proto.response.ImRequestPackets;
import com.im.proto.system.ImPacketFactory;
import com.im.protocol.message.MessageTypes;
import com.im.protobase.Marshallable;
import com.im.protocol.ProtocolMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One server for every user: the signed-in client is whoever logged in last; every other user is
 * played by the server itself. Requests arrive as (module, type, body) from ShadowImSdk, are
 * decoded with the project's codec on the server thread and answered through the bridge's
 * onEvent(module, type, body). A caller (host example or test) seeds users, friendships, groups
 * and incoming messages through the public methods.
 */
public class ImServer {
    private static final String TAG = "ImServer";
    public static final int MOD_SYSTEM = 0;
    public static final int MOD_IM = 100;
    public static final int RES_OK = 200;
    public static final int RES_NOT_FOUND = 404;

    /** Presence bytes as the plug-in reads them. */
    public static final byte ONLINE = 0;
    public static final byte INVISIBLE = 1;
    public static final byte OFFLINE = 2;
    /** The folder friends go to unless another is named: the client's default folder (FriendListState). */
    private static final int DEFAULT_FOLDER = 1;

    public static class User {
        public final long uid;
        public long imId;
        public String nick = "";
        public byte sex;
        public String sign = "";
        public int score;
        public String stageName = "";
        public String photoUrl = "";
        public byte presence = OFFLINE;
        /** Add-friend policy: 1 anyone, 2 nobody, 3 by score, 4 by question, 304 by a code texted to the requester. */
        public int tactics = 1;
        public String question = "";
        public String answer = "";
        public int needScore;
        public boolean reVerify;
        /** Text of the picture code an add request must carry (empty: none asked). */
        public String captcha = "";
        /** The code last texted to this user's phone for an add request (tactics 304). */
        public String smsCode = "";
        /** Live/link state shown to friends: type 0 = not live. */
        public byte linkType;
        public String linkTitle = "";
        public long topCid;
        public long subCid;
        public long linkTime;
        /** Where the user last reported being (the location update): country, province, city, district, latitude, longitude. */
        public String country = "";
        public String province = "";
        public String city = "";
        public String district = "";
        public double latitude;
        public double longitude;
        final TreeMap<Integer, String> folders = new TreeMap<Integer, String>();
        final TreeMap<Long, Integer> friends = new TreeMap<Long, Integer>();
        final TreeMap<Long, String> remarks = new TreeMap<Long, String>();
        final LinkedHashSet<Long> blacklist = new LinkedHashSet<Long>();
        final LinkedHashSet<Long> addMeRequests = new LinkedHashSet<Long>();

        User(long uid) {
            this.uid = uid;
            this.imId = uid;
            folders.put(DEFAULT_FOLDER, "我的好友");
        }
    }

    /** A 1-to-1 message; (seq, seqEx) is its place in the receiver's inbox. */
    static class Msg {
        long from;
        long to;
        int clientSeq;
        int type;
        String text;
        int time;
        int seq;
        int seqEx;
    }

    /** A message to a group folder (folder id == group id for the group itself); time in microseconds. */
    static class GroupMsg {
        int gid;
        int fid;
        long from;
        long time;
        int msgId;
        String text;
        Map<Integer, String> ext;
    }

    /** A group; folder id == group id stands for the group itself. */
    public static class Group {
        public final int gid;
        public int aliasId;
        public long owner;
        public String name = "";
        public String logoUrl = "";
        public String desc = "";
        public String bulletin = "";
        public int authMode;
        public int topicMode;
        public int createTime = (int) (System.currentTimeMillis() / 1000L);
        final TreeMap<Integer, String> folders = new TreeMap<Integer, String>();
        /** member -> folder -> message receive mode */
        final TreeMap<Long, TreeMap<Integer, Integer>> members = new TreeMap<Long, TreeMap<Integer, Integer>>();

        Group(int gid) {
            this.gid = gid;
            this.aliasId = gid;
        }
    }

    private static ImServer instance;

    /** Created on first use; it then also serves the IM service on the host's service link. */
    public static synchronized ImServer getInstance() {
        if (instance == null) {
            instance = new ImServer();
            EntCoreImpl.registerSvcServer(LinkUriProvider.SVC_TYPE_IM, new EntCoreImpl.SvcServer() {
                @Override
                public byte[] answer(byte[] data) {
                    return instance.answerSvcData(data);
                }
            });
        }
        return instance;
    }

    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "im-server");
            t.setDaemon(true);
            return t;
        }
    });
    private com.im.jni.ImSdk bridge;
    private final Map<Long, User> users = new TreeMap<Long, User>();
    private final Map<Integer, Group> groups = new TreeMap<Integer, Group>();
    private final Set<String> invitations = new LinkedHashSet<String>();
    private final List<Msg> messages = new ArrayList<Msg>();
    /** reader -> peer -> (seq, seqEx) of the last message read from that peer. */
    private final Map<Long, Map<Long, int[]>> readMarks = new TreeMap<Long, Map<Long, int[]>>();
    private int msgCounter;
    private final List<GroupMsg> groupMsgs = new ArrayList<GroupMsg>();
    /** reader -> folder -> time (s) up to which the reader has read the folder. */
    private final Map<Long, Map<Integer, Integer>> groupReadMarks = new TreeMap<Long, Map<Integer, Integer>>();
    private long me;
    private boolean connected;
    private boolean loggedIn;
    private boolean linkSubscribed;

    // ---- native side

    void attach(com.im.jni.ImSdk bridge) {
        this.bridge = bridge;
    }

    void receive(final int module, final int type, byte[] body) {
        final byte[] copy = body == null ? new byte[0] : body.clone();
        serverThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handle(module, type, copy);
                } catch (RuntimeException e) {
                    Log.e(TAG, "request " + module + "/" + type + " failed", e);
                }
            }
        });
    }

    /** Answers leave from the server thread, after the request being handled, in order. */
    private void answer(final int module, final int type, Marshallable out) {
        final byte[] body = out.toBytes();
        final com.im.jni.ImSdk to = bridge;
        if (to != null) {
            serverThread.execute(new Runnable() {
                @Override
                public void run() {
                    to.onEvent(module, type, body);
                }
            });
        }
    }

    // ---- seeding API for the host example and tests

    /** Forgets every user, group and message and the sign-in, as a fresh server (the link stays). */
    public synchronized void reset() {
        users.clear();
        groups.clear();
        invitations.clear();
        messages.clear();
        readMarks.clear();
        groupMsgs.clear();
        groupReadMarks.clear();
        loggedIn = false;
        linkSubscribed = false;
    }

    /** The user with this uid, created (offline, imId = uid) on first use. */
    public synchronized User user(long uid) {
        User u = users.get(uid);
        if (u == null) {
            u = new User(uid);
            users.put(uid, u);
        }
        return u;
    }

    public synchronized void addFolder(long owner, int folderId, String name) {
        user(owner).folders.put(folderId, name);
    }

    /** Makes a and b friends, each in the other's given folder, and tells the signed-in side. */
    public synchronized void makeFriends(long a, int folderOfBAtA, long b, int folderOfAAtB) {
        link(a, b, folderOfBAtA);
        link(b, a, folderOfAAtB);
        if (loggedIn && (a == me || b == me)) {
            friendAdded(user(me), user(a == me ? b : a));
        }
    }

    /** a drops b as a friend; a signed-in b is told as it is of a removal of its own. */
    public synchronized void removeFriends(long a, long b) {
        Integer folder = user(b).friends.get(a);
        unlink(a, b);
        unlink(b, a);
        if (loggedIn && b == me && folder != null) {
            Marshallable out = new Marshallable();
            out.writeInt(RES_OK);
            out.writeInt(UidConverter.toInt(a));
            out.writeInt(folder);
            answer(MOD_IM, 33, out);
        }
    }

    /**
     * A message from another user to uid, as if that user sent it. A signed-in receiver is told
     * of it and pulls it. Returns the message's (seq, seqEx).
     */
    public synchronized int[] deliverMessage(long from, long to, String text) {
        return deliverMessage(from, to, text, (int) (System.currentTimeMillis() / 1000L));
    }

    /** deliverMessage with the send time given (seconds): history older than now. */
    public synchronized int[] deliverMessage(long from, long to, String text, int time) {
        return deliverMessage(from, to, text, time, 0);
    }

    /** deliverMessage of the message type given (0 text, 11 greeting). */
    public synchronized int[] deliverMessage(long from, long to, String text, int time, int msgType) {
        Msg m = store(from, to, msgCounter + 1, msgType, text); // the sender's own seq: one a message
        m.time = time;
        m.seq = time;
        if (loggedIn && to == me) {
            Marshallable out = new Marshallable();
            out.writeInt(m.seq);
            out.writeInt(m.seqEx);
            answer(MOD_IM, 74, out);
        }
        return new int[] { m.seq, m.seqEx };
    }

    /**
     * uid goes live (type != 0) in channel topCid/subCid, or leaves (type 0). A subscribed
     * signed-in friend is told.
     */
    public synchronized void setLinkState(long uid, byte type, String title, long topCid, long subCid) {
        User u = user(uid);
        u.linkType = type;
        u.linkTitle = title == null ? "" : title;
        u.topCid = topCid;
        u.subCid = subCid;
        u.linkTime = System.currentTimeMillis();
        if (loggedIn && linkSubscribed && user(me).friends.containsKey(uid)) {
            List<User> live = new ArrayList<User>();
            live.add(u);
            answer(MOD_IM, 258, linkStates(0, live, ""));
        }
    }

    /** The group with this id, created on first use. */
    public synchronized Group group(int gid) {
        Group g = groups.get(gid);
        if (g == null) {
            g = new Group(gid);
            groups.put(gid, g);
        }
        return g;
    }

    public synchronized void addGroupFolder(int gid, int fid, String name) {
        group(gid).folders.put(fid, name);
    }

    /** uid joins the group (fid == gid) or one of its folders. */
    public synchronized void joinGroup(int gid, int fid, long uid) {
        join(group(gid), fid, uid);
    }

    /** inviter invites uid; a signed-in uid is told and may accept. */
    public synchronized void inviteToGroup(int gid, int fid, long inviter, long uid, String message) {
        Group g = group(gid);
        invitations.add(gid + ":" + fid + ":" + uid);
        if (loggedIn && uid == me) {
            Marshallable out = new Marshallable();
            out.writeInt(gid);
            out.writeInt(fid);
            out.writeInt(UidConverter.toInt(uid));
            out.writeInt(UidConverter.toInt(inviter));
            out.writeInt(g.members.size());
            out.writeString(message);
            out.writeString("");
            out.writeInt(0);
            answer(MOD_IM, 90, out);
        }
    }

    /** uid asks to join the group: an open group (auth mode 0) takes uid, else a signed-in owner is asked. */
    public synchronized void askToJoinGroup(int gid, long uid, String reason) {
        Group g = group(gid);
        if (g.authMode == 0) {
            join(g, gid, uid);
        } else if (loggedIn && g.owner == me) {
            Marshallable out = new Marshallable();
            out.writeInt(gid);
            out.writeInt(UidConverter.toInt(uid));
            out.writeString(reason);
            answer(MOD_IM, 95, out);
        }
    }

    public synchronized Set<Long> membersOf(int gid, int fid) {
        Set<Long> out = new LinkedHashSet<Long>();
        for (Map.Entry<Long, TreeMap<Integer, Integer>> e : group(gid).members.entrySet()) {
            if (e.getValue().containsKey(fid)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /** from asks to add to; a signed-in to is told its add-me list at once. */
    public synchronized void requestFriendship(long from, long to) {
        user(to).addMeRequests.add(from);
        if (loggedIn && to == me) {
            Marshallable out = new Marshallable();
            out.writeList(ints(user(me).addMeRequests), Integer.class);
            answer(MOD_IM, 38, out);
        }
    }

    /**
     * A message from any user (the server's own notices come from their owner) to a group folder;
     * a signed-in member of the folder receives it. Returns the message id.
     */
    public synchronized int deliverGroupMessage(int gid, int fid, long from, String text, Map<Integer, String> ext) {
        GroupMsg m = storeGroupMsg(gid, fid, from, text, ext);
        TreeMap<Integer, Integer> mine = group(gid).members.get(me);
        if (loggedIn && mine != null && mine.containsKey(fid)) {
            Marshallable out = new Marshallable();
            out.writeInt(gid);
            out.writeInt(fid);
            out.writeInt(UidConverter.toInt(from));
            out.writeInt(0);
            out.writeInt(0);
            out.writeLong(m.time);
            out.writeString(text);
            out.writeString("");
            out.writeInt(m.msgId);
            out.writeMap(ext == null ? new TreeMap<Integer, String>() : ext, String.class);
            answer(MOD_IM, 53, out);
        }
        return m.msgId;
    }

    /** The texts sent to a group folder, oldest first. */
    public synchronized List<String> groupMessages(int fid) {
        List<String> out = new ArrayList<String>();
        for (GroupMsg m : groupMsgs) {
            if (m.fid == fid) {
                out.add(m.text);
            }
        }
        return out;
    }

    /** The texts from has sent to to, oldest first. */
    public synchronized List<String> messagesBetween(long from, long to) {
        List<String> out = new ArrayList<String>();
        for (Msg m : messages) {
            if (m.from == from && m.to == to) {
                out.add(m.text);
            }
        }
        return out;
    }

    public synchronized long getSignedInUid() {
        return loggedIn ? me : 0;
    }

    /** Ends the signed-in client's session as another device's login would. */
    public synchronized void kickOff() {
        if (loggedIn) {
            loggedIn = false;
            user(me).presence = OFFLINE;
            sendState(1);
        }
    }

    public synchronized Set<Long> friendsOf(long uid) {
        return new LinkedHashSet<Long>(user(uid).friends.keySet());
    }

    public synchronized Set<Long> blacklistOf(long uid) {
        return new LinkedHashSet<Long>(user(uid).blacklist);
    }

    /** Who asked uid to add them and waits for uid's answer. */
    public synchronized Set<Long> addMeRequestsOf(long uid) {
        return new LinkedHashSet<Long>(user(uid).addMeRequests);
    }

    /** owner's remark for uid, as if owner had set it earlier. */
    public synchronized void setRemark(long owner, long uid, String remark) {
        user(owner).remarks.put(uid, remark);
    }

    public synchronized String remarkOf(long owner, long uid) {
        return user(owner).remarks.get(uid);
    }

    /** owner has put uid on the blacklist earlier. */
    public synchronized void addToBlacklist(long owner, long uid) {
        user(owner).blacklist.add(uid);
    }

    /** owner takes uid off the blacklist. */
    public synchronized void removeFromBlacklist(long owner, long uid) {
        user(owner).blacklist.remove(uid);
    }

    // ---- request handling

    synchronized void handle(int module, int type, byte[] body) {
        Marshallable in = new Marshallable();
        in.readFromBytes(body);
        if (module == MOD_IM && type > 2000) {
            handleGroup(type, in);
        } else if (module == MOD_IM && type > 1000) {
            handleChat(type, in);
        } else if (module == MOD_IM) {
            handleIm(type, in);
        } else if (module == MOD_SYSTEM) {
            handleSystem(type, in);
        } else {
            Log.w(TAG, "unhandled module " + module + " type " + type);
        }
    }

    private void handleSystem(int type, Marshallable in) {
        switch (type) {
            case ImPacketFactory.ConnectInfo.TYPE:
                connected = true;
                break;
            case ImPacketFactory.LoginRequest.TYPE: {
                long uid = UidConverter.toUid(in.readInt());
                in.readString(); // passport
                in.readBytes(); // token
                boolean invisible = in.readBoolean();
                if (!connected) {
                    sendState(2);
                } else if (uid == 0) {
                    sendState(1000403);
                } else if (loggedIn && uid == me) {
                    sendState(27);
                } else {
                    me = uid;
                    loggedIn = true;
                    User self = user(uid);
                    self.presence = invisible ? INVISIBLE : ONLINE;
                    sendState(RES_OK);
                    Marshallable time = new Marshallable();
                    time.writeInt((int) (System.currentTimeMillis() / 1000L));
                    answer(MOD_SYSTEM, 100, time);
                    sendPresence(self);
                }
                break;
            }
            case ImPacketFactory.LogoutRequest.TYPE:
                if (loggedIn) {
                    user(me).presence = OFFLINE;
                    loggedIn = false;
                    linkSubscribed = false;
                }
                break;
            case ImPacketFactory.SetStatusRequest.TYPE:
                if (loggedIn) {
                    User self = user(me);
                    self.presence = in.readByte();
                    sendPresence(self);
                }
                break;
            default:
                // network change and flags change nothing on the server
                break;
        }
    }

    private void sendPresence(User self) {
        Marshallable out = new Marshallable();
        out.writeByte(self.presence);
        answer(MOD_SYSTEM, 8, out);
    }

    private void handleIm(int type, Marshallable in) {
        User self = user(me);
        switch (type) {
            case 501: { // my IM id
                Marshallable out = new Marshallable();
                out.writeInt(UidConverter.toInt(self.imId));
                answer(MOD_IM, 601, out);
                break;
            }
            case 27: // buddy folders and list
                answer(MOD_IM, 17, buddyList(self));
                break;
            case 12: { // base user info: ids, context echoed in all four answers
                List<Integer> ids = in.readList(ArrayList.class, Integer.class);
                Map<Integer, String> context = in.readMap(Integer.class, String.class);
                baseInfo(ids, context);
                break;
            }
            case 11: { // detail user info
                long uid = UidConverter.toUid(in.readInt());
                User u = users.get(uid);
                Marshallable out = new Marshallable();
                out.writeInt(u == null ? RES_NOT_FOUND : RES_OK);
                writeFullProfile(out, u == null ? new User(uid) : u, self);
                answer(MOD_IM, 3, out);
                break;
            }
            case 38: { // move to blacklist
                long uid = UidConverter.toUid(in.readInt());
                self.blacklist.add(uid);
                Integer folder = self.friends.get(uid);
                unlink(self.uid, uid);
                if (folder != null) { // told as for a friend removed elsewhere
                    Marshallable gone = new Marshallable();
                    gone.writeInt(RES_OK);
                    gone.writeInt(UidConverter.toInt(uid));
                    gone.writeInt(folder);
                    answer(MOD_IM, 33, gone);
                }
                Marshallable out = new Marshallable();
                out.writeInt(UidConverter.toInt(uid));
                out.writeInt(RES_OK);
                answer(MOD_IM, 44, out);
                break;
            }
            case 253: { // remove from blacklist: task id, uids
                int taskId = in.readInt();
                List<Integer> ids = in.readList(ArrayList.class, Integer.class);
                for (Integer id : ids) {
                    self.blacklist.remove(UidConverter.toUid(id));
                }
                Marshallable out = new Marshallable();
                out.writeInt(RES_OK);
                out.writeInt(taskId);
                answer(MOD_IM, 252, out);
                break;
            }
            case 254: { // is one uid in the blacklist: task id, uid
                int taskId = in.readInt();
                int uid = in.readInt();
                Marshallable out = new Marshallable();
                out.writeInt(RES_OK);
                out.writeInt(taskId);
                out.writeInt(uid);
                out.writeBoolean(self.blacklist.contains(UidConverter.toUid(uid)));
                answer(MOD_IM, 253, out);
                break;
            }
            case 268: { // which of these uids are in the blacklist: task id, uids
                int taskId = in.readInt();
                List<Integer> ids = in.readList(ArrayList.class, Integer.class);
                List<Integer> found = new ArrayList<Integer>();
                for (Integer id : ids) {
                    if (self.blacklist.contains(UidConverter.toUid(id))) {
                        found.add(id);
                    }
                }
                Marshallable out = new Marshallable();
                out.writeInt(RES_OK);
                out.writeInt(taskId);
                out.writeList(found, Integer.class);
                answer(MOD_IM, 269, out);
                break;
            }
            case 252: { // blacklist page: task id, offset, batch size
                int taskId = in.readInt();
                int offset = in.readInt();
                int batch = in.readInt();
                List<Long> all = new ArrayList<Long>(self.blacklist);
                Marshallable out = new Marshallable();
                out.writeInt(RES_OK);
                out.writeInt(taskId);
                out.writeList(ints(all.subList(Math.min(offset, all.size()), Math.min(offset + batch, all.size()))), Integer.class);
                answer(MOD_IM, 251, out);
                break;
            }
            case 22: { // remove friend
                long uid = UidConverter.toUid(in.readInt());
                Integer folder = self.friends.get(uid);
                unlink(self.uid, uid);
                unlink(uid, self.uid);
                Marshallable out = new Marshallable();
                out.writeInt(folder == null ? RES_NOT_FOUND : RES_OK);
                out.writeInt(UidConverter.toInt(uid));
                out.writeInt(folder == null ? 0 : folder);
                answer(MOD_IM, 33, out);
                break;
            }
            case 43: { // set remark: uid, text
                int uid = in.readInt();
                String remark = in.readString();
                self.remarks.put(UidConverter.toUid(uid), remark);
                Marshallable out = new Marshallable();
                out.writeInt(RES_OK);
                out.writeInt(uid);
                out.writeInt(0);
                out.writeShortString(remark);
                answer(MOD_IM, 304, out);
                break;
            }
            case 42: { // all remarks
                Marshallable out = new Marshallable();
                out.writeMap(intKeys(self.remarks), String.class);
                answer(MOD_IM, 303, out);
                break;
            }
            case 44: { // remarks of these uids
                List<Integer> ids = in.readList(ArrayList.class, Integer.class);
                Map<Integer, String> found = new TreeMap<Integer, String>();
                for (Integer id : ids) {
                    String remark = self.remarks.get(UidConverter.toUid(id));
                    if (remark != null) {
                        found.put(id, remark);
                    }
                }
                Marshallable out = new Marshallable();
                out.writeMap(found, String.class);
                answer(MOD_IM, 305, out);
                break;
            }
            case 50: // get own add-friend policy
                answer(MOD_IM, 307, policy(self));
                break;
            case 45: // policy: anyone
                setPolicy(self, 1, self.question, self.answer, self.needScore, self.reVerify);
                break;
            case 49: // policy: nobody
                setPolicy(self, 2, self.question, self.answer, self.needScore, self.reVerify);
                break;
            case 46: // policy: by score
                setPolicy(self, 3, self.question, self.answer, in.readInt(), self.reVerify);
                break;
            case 48: // policy: by question, confirmed by hand
                setPolicy(self, 4, in.readString(), in.readString(), self.needScore, true);
                break;
            case 47: // policy: by question
                setPolicy(self, 4, in.readString(), in.readString(), self.needScore, false);
                break;
            case 259: { // link state of these users: task id, uids
                int taskId = in.readInt();
                List<Integer> ids = in.readList(ArrayList.class, Integer.class);
                List<User> live = new ArrayList<User>();
                for (Integer id : ids) {
                    live.add(user(UidConverter.toUid(id)));
                }
                answer(MOD_IM, 257, linkStates(RES_OK, live, String.valueOf(taskId)));
                break;
            }
            case 37: { // batch base info
                List<Integer> ids = in.readList(ArrayList.class, Integer.class);
                Marshallable out = new Marshallable();
                out.writeInt(RES_OK);
                List<User> known = new ArrayList<User>();
                for (Integer id : ids) {
                    User u = users.get(UidConverter.toUid(id));
                    if (u != null) {
                        known.add(u);
                    }
                }
                out.writeInt(known.size());
                for (User u : known) {
                    out.writeInt(UidConverter.toInt(u.uid));
                    writeProfile(out, u);
                }
                out.writeMap(new TreeMap<Integer, String>(), String.class);
                answer(MOD_IM, 4, out);
                break;
            }
            case 15: { // search by IM id: id, key, data echoed
                long imId = UidConverter.toUid(in.readInt());
                String key = in.readString();
                String data = in.readString();
                User found = null;
                for (User u : users.values()) {
                    if (u.imId == imId) {
                        found = u;
                    }
                }
                Marshallable out = new Marshallable();
                out.writeInt(found == null ? RES_NOT_FOUND : RES_OK);
                out.writeInt(found == null ? 0 : UidConverter.toInt(found.uid));
                out.writeInt(found == null ? OFFLINE : presenceSeen(found));
                out.writeString(key);
                out.writeString(data);
                out.writeInt(0);
                answer(MOD_IM, 11, out);
                break;
            }
            case 17: { // add-friend strategy of a user
                User target = user(UidConverter.toUid(in.readInt()));
                Marshallable out = new Marshallable();
                out.writeInt(UidConverter.toInt(target.uid));
                out.writeInt(target.blacklist.contains(self.uid) ? 761 : target.tactics);
                out.writeInt(target.needScore);
                out.writeString(target.question);
                out.writeString(target.captcha.isEmpty() ? "" : "captcha-" + target.uid);
                out.writeString(target.captcha);
                answer(MOD_IM, 9, out);
                break;
            }
            case 18: { // add request checked against the target's policy: uid, type, question, answer, extra
                User target = user(UidConverter.toUid(in.readInt()));
                int verifyType = in.readInt();
                String question = in.readString();
                String answer = in.readString();
                String extra = in.readString();
                boolean sendCode = target.tactics == 304 && extra.isEmpty(); // text a code to the requester (306)
                if (sendCode) {
                    self.smsCode = String.valueOf(100000 + new Random().nextInt(900000));
                }
                boolean passes = (target.tactics == 1 && (target.captcha.isEmpty() || target.captcha.equals(extra)))
                        || (target.tactics == 3 && self.score >= target.needScore)
                        || (target.tactics == 4 && target.answer.equals(answer))
                        || (target.tactics == 304 && !extra.isEmpty() && extra.equals(self.smsCode));
                int res = target.blacklist.contains(self.uid) ? 761 : sendCode ? 306 : passes ? requestFriend(self, target) : 761;
                Marshallable out = new Marshallable();
                out.writeInt(res);
                out.writeInt(UidConverter.toInt(target.uid));
                out.writeInt(verifyType);
                out.writeString(question);
                out.writeString(answer);
                out.writeString(extra);
                answer(MOD_IM, 10, out);
                break;
            }
            case 32: { // answer the target's question: uid, question id, answer
                User target = user(UidConverter.toUid(in.readInt()));
                in.readInt();
                String answer = in.readString();
                boolean ok = target.tactics == 4 && target.answer.equals(answer) && !target.blacklist.contains(self.uid);
                int res = ok ? requestFriend(self, target) : 4;
                Marshallable out = new Marshallable();
                out.writeInt(UidConverter.toInt(target.uid));
                out.writeBoolean(ok);
                out.writeInt(res);
                out.writeString(target.question);
                out.writeString(answer);
                answer(MOD_IM, 16, out);
                break;
            }
            case 31: { // add by own score: uid, key, value
                User target = user(UidConverter.toUid(in.readInt()));
                boolean ok = target.tactics == 3 && self.score >= target.needScore && !target.blacklist.contains(self.uid);
                if (ok) {
                    requestFriend(self, target);
                }
                Marshallable out = new Marshallable();
                out.writeInt(UidConverter.toInt(target.uid));
                out.writeBoolean(ok);
                out.writeInt(target.needScore);
                answer(MOD_IM, 14, out);
                break;
            }
            case 29: { // answer an add-me request: uid, folder, nick, reason, remark, 0 accept / 1 reject
                User requester = user(UidConverter.toUid(in.readInt()));
                int folder = in.readInt();
                in.readString();
                String reason = in.readString();
                in.readString();
                byte kind = in.readByte();
                boolean asked = self.addMeRequests.remove(requester.uid);
                if (asked && kind == 0) {
                    link(self.uid, requester.uid, folder);
                    link(requester.uid, self.uid, DEFAULT_FOLDER);
                    friendAdded(self, requester);
                }
                Marshallable out = new Marshallable();
                out.writeInt(UidConverter.toInt(requester.uid));
                out.writeByte(asked ? kind : (byte) -1);
                out.writeString(reason);
                answer(MOD_IM, 8, out);
                break;
            }
            case 36: { // who asked to add me
                Marshallable out = new Marshallable();
                out.writeList(ints(self.addMeRequests), Integer.class);
                answer(MOD_IM, 38, out);
                break;
            }
            case 255: // my location: country, province, city, district, latitude, longitude
                self.country = in.readString();
                self.province = in.readString();
                self.city = in.readString();
                self.district = in.readString();
                self.latitude = in.readDouble();
                self.longitude = in.readDouble();
                break;
            case 256: // delete my location (no body)
                self.country = self.province = self.city = self.district = "";
                self.latitude = self.longitude = 0;
                break;
            default:
                Log.w(TAG, "unhandled IM request type " + type);
                break;
        }
    }

    private void handleChat(int type, Marshallable in) {
        switch (type) {
            case ImRequestPackets.GrpChatSendRequest.TYPE: { // folder, type, client seq, text, nick, private, ext
                int fid = in.readInt();
                in.readInt();
                int seq = in.readInt();
                String text = in.readString();
                in.readString();
                in.readInt();
                Map<Integer, String> ext = in.readMap(Integer.class, String.class);
                Group g = groupOfFolder(fid);
                TreeMap<Integer, Integer> mine = g == null ? null : g.members.get(me);
                boolean member = mine != null && mine.containsKey(fid);
                GroupMsg m = member ? storeGroupMsg(g.gid, fid, me, text, ext) : null;
                Marshallable out = new Marshallable();
                out.writeInt(member ? RES_OK : 403);
                out.writeInt(fid);
                out.writeInt(seq);
                out.writeInt(UidConverter.toInt(me));
                out.writeLong(m == null ? 0 : m.msgId);
                answer(MOD_IM, 50, out);
                break;
            }
            case ImRequestPackets.GroupChatUnreadCntRequest.TYPE: { // folders (none = all mine) -> unread from others, read mark
                List<Integer> asked = in.readList(ArrayList.class, Integer.class);
                Map<Integer, Integer> marks = groupReadMarksOf(me);
                Map<Integer, Integer> unread = new TreeMap<Integer, Integer>();
                for (Group g : groups.values()) {
                    TreeMap<Integer, Integer> mine = g.members.get(me);
                    if (mine == null) {
                        continue;
                    }
                    for (Integer fid : mine.keySet()) {
                        if (asked.isEmpty() || asked.contains(fid)) {
                            unread.put(fid, 0);
                        }
                    }
                }
                for (GroupMsg m : groupMsgs) {
                    Integer mark = marks.get(m.fid);
                    if (unread.containsKey(m.fid) && m.from != me && m.time / 1000000L > (mark == null ? 0 : mark)) {
                        unread.put(m.fid, unread.get(m.fid) + 1);
                    }
                }
                Marshallable out = new Marshallable();
                out.writeInt(unread.size());
                for (Map.Entry<Integer, Integer> e : unread.entrySet()) {
                    Integer mark = marks.get(e.getKey());
                    out.writeInt(e.getKey());
                    out.writeInt(e.getValue());
                    out.writeLong(mark == null ? 0 : mark);
                }
                answer(MOD_IM, 45, out);
                break;
            }
            case ImRequestPackets.BatchSendReq.TYPE: { // folder, read infos (group, folder, read time)
                in.readInt();
                int count = in.readInt();
                Map<Integer, Integer> marks = groupReadMarksOf(me);
                for (int i = 0; i < count; i++) {
                    in.readInt();
                    int fid = in.readInt();
                    int time = in.readInt();
                    Integer old = marks.get(fid);
                    marks.put(fid, Math.max(old == null ? 0 : old, time));
                }
                break;
            }
            case ImRequestPackets.ImChatSendRequest.TYPE: {
                long from = UidConverter.toUid(in.readInt());
                long to = UidConverter.toUid(in.readInt());
                int clientSeq = in.readInt();
                int msgType = in.readInt();
                String text = in.readString();
                boolean blocked = user(to).blacklist.contains(from);
                Msg m = blocked ? null : store(from, to, clientSeq, msgType, text);
                Marshallable out = new Marshallable();
                out.writeInt(UidConverter.toInt(to));
                out.writeInt(clientSeq);
                out.writeInt(blocked ? 403 : 0); // the chat screen reads 0 as sent
                out.writeByte((byte) msgType);
                out.writeString(text);
                out.writeInt(m == null ? 0 : m.seq);
                out.writeInt(m == null ? 0 : m.seqEx);
                answer(MOD_IM, 73, out);
                break;
            }
            case ImRequestPackets.ImPullMsgRequest.TYPE: {
                int seq = in.readInt();
                int seqEx = in.readInt();
                Marshallable out = new Marshallable();
                writeInbox(out, seq, seqEx);
                answer(MOD_IM, 75, out);
                break;
            }
            case ImRequestPackets.ImLoginPullRequest.TYPE:
            case ImRequestPackets.ImLoginPullV2Request.TYPE: {
                in.readInt(); // uid
                int seq = in.readInt();
                int seqEx = in.readInt();
                Marshallable out = new Marshallable();
                writeInbox(out, seq, seqEx);
                Map<Long, int[]> marks = readMarksOf(me);
                out.writeInt(marks.size());
                for (Map.Entry<Long, int[]> e : marks.entrySet()) {
                    out.writeInt(UidConverter.toInt(e.getKey()));
                    out.writeInt(e.getValue()[0]);
                    out.writeInt(e.getValue()[1]);
                }
                answer(MOD_IM, 76, out);
                break;
            }
            case ImRequestPackets.ImSeqReadUploadRequest.TYPE: {
                for (int n = in.readInt(); n > 0; n--) {
                    long peer = UidConverter.toUid(in.readInt());
                    readMarksOf(me).put(peer, new int[] { in.readInt(), in.readInt() });
                }
                break;
            }
            case ImRequestPackets.ImReadInfoSyncRequest.TYPE: {
                long peer = UidConverter.toUid(in.readInt());
                int seq = in.readInt();
                int[] mark = readMarksOf(me).get(peer);
                readMarksOf(me).put(peer, new int[] { seq, mark == null ? 0 : mark[1] });
                break;
            }
            case ImRequestPackets.ImChatRelationRequest.TYPE: {
                // 0 friend; 10 a stranger I have not written to; 11 a stranger I have written to
                List<Integer> ids = in.readList(ArrayList.class, Integer.class);
                Map<Integer, Byte> relations = new TreeMap<Integer, Byte>();
                for (Integer id : ids) {
                    long peer = UidConverter.toUid(id);
                    relations.put(id, user(me).friends.containsKey(peer) ? (byte) 0
                            : messagesBetween(me, peer).isEmpty() ? (byte) 10 : (byte) 11);
                }
                Marshallable out = new Marshallable();
                out.writeMap(relations, Byte.class);
                answer(MOD_IM, 262, out);
                break;
            }
            case ImRequestPackets.ImLinkStateSubscribeRequest.TYPE:
                linkSubscribed = true;
                break;
            default:
                Log.w(TAG, "unhandled chat request type " + type);
                break;
        }
    }

    private void handleGroup(int type, Marshallable in) {
        switch (type) {
            case MessageTypes.EmptyMessageH.TYPE: { // my groups and folders with receive modes
                Marshallable out = new Marshallable();
                List<Group> mine = new ArrayList<Group>();
                for (Group g : groups.values()) {
                    if (g.members.containsKey(me)) {
                        mine.add(g);
                    }
                }
                out.writeInt(mine.size());
                for (Group g : mine) {
                    out.writeInt(g.gid);
                    out.writeMap(g.members.get(me), Integer.class);
                }
                answer(MOD_IM, 60, out);
                break;
            }
            case MessageTypes.IdsMessageM.TYPE: { // names of groups
                List<Integer> ids = in.readList(ArrayList.class, Integer.class);
                Marshallable out = new Marshallable();
                List<Group> found = existing(ids);
                out.writeInt(found.size());
                for (Group g : found) {
                    out.writeInt(g.gid);
                    out.writeInt(g.gid);
                    out.writeInt(0); // logo index: none, the url holds the logo
                    out.writeString(g.name);
                }
                answer(MOD_IM, 64, out);
                break;
            }
            case MessageTypes.IdsMessageF.TYPE: { // full properties of groups
                List<Integer> ids = in.readList(ArrayList.class, Integer.class);
                Marshallable out = new Marshallable();
                List<Group> found = existing(ids);
                out.writeInt(found.size());
                for (Group g : found) {
                    out.writeInt(g.gid);
                    out.writeInt(g.gid);
                    out.writeInt(g.aliasId);
                    out.writeInt(g.createTime);
                    out.writeInt(0);
                    out.writeString(g.logoUrl);
                    out.writeString(g.name);
                    out.writeString(g.desc);
                    out.writeString(g.bulletin);
                    out.writeShort((short) 0);
                    out.writeShort((short) 0);
                    out.writeBoolean(false);
                    out.writeBoolean(true);
                    out.writeInt(g.authMode);
                    out.writeInt(g.topicMode);
                }
                answer(MOD_IM, 65, out);
                break;
            }
            case MessageTypes.IntMessage.TYPE: { // group by alias id
                int alias = in.readInt();
                Group found = null;
                for (Group g : groups.values()) {
                    if (g.aliasId == alias) {
                        found = g;
                    }
                }
                Marshallable out = new Marshallable();
                out.writeInt(found == null ? RES_NOT_FOUND : RES_OK);
                out.writeInt(found == null ? 0 : found.gid);
                out.writeInt(alias);
                out.writeInt(found == null ? 0 : UidConverter.toInt(found.owner));
                out.writeInt(found == null ? 0 : found.authMode);
                out.writeString(found == null ? "" : found.name);
                answer(MOD_IM, 46, out);
                break;
            }
            case MessageTypes.IntMessageC.TYPE: { // member count
                int gid = in.readInt();
                Group g = groups.get(gid);
                Marshallable out = new Marshallable();
                out.writeInt(gid);
                out.writeInt(g == null ? 0 : g.members.size());
                out.writeInt(g == null ? RES_NOT_FOUND : RES_OK);
                answer(MOD_IM, 151, out);
                break;
            }
            case MessageTypes.IntIdsMessageC.TYPE: { // folder names
                int gid = in.readInt();
                List<Integer> fids = in.readList(ArrayList.class, Integer.class);
                Group g = group(gid);
                Marshallable out = new Marshallable();
                out.writeInt(gid);
                List<Integer> found = folders(g, fids);
                out.writeInt(found.size());
                for (Integer fid : found) {
                    out.writeInt(fid);
                    out.writeInt(fid);
                    out.writeString(g.folders.get(fid));
                    out.writeByte((byte) g.authMode);
                }
                answer(MOD_IM, 67, out);
                break;
            }
            case MessageTypes.IntIdsMessageB.TYPE: { // folder properties
                int gid = in.readInt();
                List<Integer> fids = in.readList(ArrayList.class, Integer.class);
                Group g = group(gid);
                Marshallable out = new Marshallable();
                out.writeInt(gid);
                List<Integer> found = folders(g, fids);
                out.writeInt(found.size());
                for (Integer fid : found) {
                    out.writeInt(fid);
                    out.writeInt(fid);
                    out.writeInt(g.createTime);
                    out.writeString(g.folders.get(fid));
                    out.writeString(g.desc);
                    out.writeString(g.bulletin);
                    out.writeByte((byte) g.authMode);
                    out.writeByte((byte) g.topicMode);
                }
                answer(MOD_IM, 68, out);
                break;
            }
            case MessageTypes.ThreeIntMessage.TYPE: { // set receive mode: group, folder, mode
                int gid = in.readInt();
                int fid = in.readInt();
                int mode = in.readInt();
                Group g = groups.get(gid);
                TreeMap<Integer, Integer> mine = g == null ? null : g.members.get(me);
                int key = fid == 0 ? gid : fid;
                boolean member = mine != null && mine.containsKey(key);
                if (member) {
                    mine.put(key, mode);
                }
                Marshallable out = new Marshallable();
                out.writeInt(member ? RES_OK : RES_NOT_FOUND);
                out.writeInt(gid);
                out.writeInt(fid);
                out.writeInt(mode);
                answer(MOD_IM, 63, out);
                break;
            }
            case MessageTypes.TwoIntMessage.TYPE: { // quit group (folder == group or 0) or folder
                int gid = in.readInt();
                int fid = in.readInt();
                Group g = groups.get(gid);
                TreeMap<Integer, Integer> mine = g == null ? null : g.members.get(me);
                boolean whole = fid == 0 || fid == gid;
                boolean member = mine != null && (whole || mine.containsKey(fid));
                if (member && whole) {
                    g.members.remove(me);
                } else if (member) {
                    mine.remove(fid);
                }
                Marshallable out = new Marshallable();
                out.writeInt(member ? RES_OK : RES_NOT_FOUND);
                out.writeInt(gid);
                out.writeInt(fid);
                out.writeInt(UidConverter.toInt(me));
                out.writeBoolean(false);
                answer(MOD_IM, 84, out);
                break;
            }
            case MessageTypes.IntLongMessage.TYPE: { // owner approves uid's join request
                int gid = in.readInt();
                long uid = UidConverter.toUid(in.readInt());
                Group g = groups.get(gid);
                boolean allowed = g != null && g.owner == me;
                if (allowed) {
                    join(g, gid, uid);
                }
                Marshallable out = new Marshallable();
                out.writeInt(allowed ? RES_OK : 403);
                out.writeInt(UidConverter.toInt(uid));
                out.writeInt(gid);
                out.writeInt(gid);
                out.writeInt(UidConverter.toInt(me));
                out.writeByte((byte) 0);
                answer(MOD_IM, 71, out);
                break;
            }
            case MessageTypes.LongIntMessage.TYPE: { // accept an invitation: group, folder, inviter, checksum, 0, type
                int gid = in.readInt();
                int fid = in.readInt();
                long inviter = UidConverter.toUid(in.readInt());
                in.readInt();
                in.readInt();
                int kind = in.readInt();
                boolean invited = invitations.remove(gid + ":" + fid + ":" + me);
                if (invited) {
                    join(group(gid), fid, me);
                }
                Marshallable out = new Marshallable();
                out.writeInt(invited ? RES_OK : RES_NOT_FOUND);
                out.writeInt(gid);
                out.writeInt(fid);
                out.writeInt(UidConverter.toInt(me));
                out.writeInt(UidConverter.toInt(inviter));
                out.writeInt(kind);
                out.writeBoolean(false);
                answer(MOD_IM, 91, out);
                break;
            }
            case MessageTypes.LongStringMessage.TYPE: { // reject an invitation: group, folder, inviter, text, type
                int gid = in.readInt();
                int fid = in.readInt();
                invitations.remove(gid + ":" + fid + ":" + me);
                break;
            }
            case MessageTypes.IntStringMessage.TYPE: { // join a group: group, reason; an open group (auth mode 0) takes anyone
                int gid = in.readInt();
                Group g = groups.get(gid);
                int res = g == null ? RES_NOT_FOUND : g.authMode == 0 ? RES_OK : 202;
                if (res == RES_OK) {
                    join(g, gid, me);
                }
                Marshallable out = new Marshallable();
                out.writeInt(res);
                out.writeInt(UidConverter.toInt(me));
                out.writeInt(gid);
                out.writeInt(gid);
                out.writeInt(0);
                out.writeByte((byte) 0);
                answer(MOD_IM, 71, out);
                break;
            }
            default:
                Log.w(TAG, "unhandled group request type " + type);
                break;
        }
    }

    private GroupMsg storeGroupMsg(int gid, int fid, long from, String text, Map<Integer, String> ext) {
        GroupMsg m = new GroupMsg();
        m.gid = gid;
        m.fid = fid;
        m.from = from;
        // microseconds, each after the last, as two messages in one millisecond are still apart
        m.time = Math.max(System.currentTimeMillis() * 1000L, groupMsgs.isEmpty() ? 0 : groupMsgs.get(groupMsgs.size() - 1).time + 1);
        m.msgId = ++msgCounter;
        m.text = text;
        m.ext = ext;
        groupMsgs.add(m);
        return m;
    }

    private Group groupOfFolder(int fid) {
        for (Group g : groups.values()) {
            if (g.gid == fid || g.folders.containsKey(fid)) {
                return g;
            }
        }
        return null;
    }

    private Map<Integer, Integer> groupReadMarksOf(long reader) {
        Map<Integer, Integer> marks = groupReadMarks.get(reader);
        if (marks == null) {
            marks = new TreeMap<Integer, Integer>();
            groupReadMarks.put(reader, marks);
        }
        return marks;
    }

    private void join(Group g, int fid, long uid) {
        TreeMap<Integer, Integer> mine = g.members.get(uid);
        if (mine == null) {
            mine = new TreeMap<Integer, Integer>();
            g.members.put(uid, mine);
            mine.put(g.gid, 0);
        }
        if (fid != 0) {
            mine.put(fid, 0);
        }
    }

    private List<Group> existing(List<Integer> ids) {
        List<Group> out = new ArrayList<Group>();
        for (Integer id : ids) {
            Group g = groups.get(id);
            if (g != null) {
                out.add(g);
            }
        }
        return out;
    }

    private static List<Integer> folders(Group g, List<Integer> fids) {
        List<Integer> out = new ArrayList<Integer>();
        for (Integer fid : fids) {
            if (g.folders.containsKey(fid)) {
                out.add(fid);
            }
        }
        return out;
    }

    private Msg store(long from, long to, int clientSeq, int msgType, String text) {
        Msg m = new Msg();
        m.from = from;
        m.to = to;
        m.clientSeq = clientSeq;
        m.type = msgType;
        m.text = text;
        m.time = (int) (System.currentTimeMillis() / 1000L);
        m.seq = m.time;
        m.seqEx = ++msgCounter;
        messages.add(m);
        return m;
    }

    private Map<Long, int[]> readMarksOf(long reader) {
        Map<Long, int[]> marks = readMarks.get(reader);
        if (marks == null) {
            marks = new TreeMap<Long, int[]>();
            readMarks.put(reader, marks);
        }
        return marks;
    }

    /** The newest (seq, seqEx) of the inbox, then its messages after (seq, seqEx) by sender. */
    private void writeInbox(Marshallable out, int seq, int seqEx) {
        int maxSeq = seq;
        int maxSeqEx = seqEx;
        Map<Long, List<Msg>> bySender = new TreeMap<Long, List<Msg>>();
        for (Msg m : messages) {
            if (m.to != me || compare(m.seq, m.seqEx, seq, seqEx) <= 0) {
                continue;
            }
            List<Msg> list = bySender.get(m.from);
            if (list == null) {
                list = new ArrayList<Msg>();
                bySender.put(m.from, list);
            }
            list.add(m);
            if (compare(m.seq, m.seqEx, maxSeq, maxSeqEx) > 0) {
                maxSeq = m.seq;
                maxSeqEx = m.seqEx;
            }
        }
        out.writeInt(maxSeq);
        out.writeInt(maxSeqEx);
        out.writeInt(bySender.size());
        for (Map.Entry<Long, List<Msg>> e : bySender.entrySet()) {
            out.writeInt(UidConverter.toInt(e.getKey()));
            out.writeInt(e.getValue().size());
            for (Msg m : e.getValue()) {
                out.writeBoolean(false);
                out.writeLong(m.clientSeq);
                out.writeString(m.text);
                out.writeInt(0);
                out.writeInt(m.time);
                out.writeInt(m.clientSeq);
                out.writeInt(m.type);
                out.writeInt(m.seq);
                out.writeInt(m.seqEx);
            }
        }
    }

    private static int compare(int seq, int seqEx, int otherSeq, int otherSeqEx) {
        long a = UidConverter.toUid(seq);
        long b = UidConverter.toUid(otherSeq);
        if (a != b) {
            return a < b ? -1 : 1;
        }
        return Long.compare(UidConverter.toUid(seqEx), UidConverter.toUid(otherSeqEx));
    }

    /**
     * The service link's link-state query (ChannelCodec's SubscribeRequest: my uid, task id, uids)
     * is answered with a ChannelInfoPush; its subscription (TaskIdRequest) needs no answer.
     */
    synchronized byte[] answerSvcData(byte[] data) {
        Marshallable packet = new Marshallable();
        packet.readFromBytes(data);
        int type = packet.readInt();
        if (type != 169527) {
            return null;
        }
        Marshallable in = new Marshallable();
        in.readFromBytes(packet.readBytes());
        long uid = UidConverter.toUid(in.readInt());
        long taskId = in.readLong();
        List<Integer> ids = in.readSet(ArrayList.class, Integer.class);
        Map<Long, ProtocolMessages.SyncRequest> states = new TreeMap<Long, ProtocolMessages.SyncRequest>();
        for (Integer id : ids) {
            User u = user(UidConverter.toUid(id));
            ProtocolMessages.SyncRequest state = new ProtocolMessages.SyncRequest();
            state.sequenceId = u.uid;
            state.clientSeq = u.topCid;
            state.serverSeq = u.subCid;
            state.flags = u.linkType;
            state.createTime = u.linkTime;
            state.extraInfo = u.linkTitle;
            states.put(u.uid, state);
        }
        return ChannelCodec.encode(new ChannelCodec.ChannelInfoPush(uid, taskId, states, ""));
    }

    private Marshallable linkStates(int head, List<User> live, String cookie) {
        Marshallable out = new Marshallable();
        out.writeInt(head);
        out.writeInt(live.size());
        for (User u : live) {
            out.writeInt(UidConverter.toInt(u.uid));
            out.writeInt(UidConverter.toInt(u.uid));
            out.writeInt(UidConverter.toInt(u.topCid));
            out.writeInt(UidConverter.toInt(u.subCid));
            out.writeByte(u.linkType);
            out.writeLong(u.linkTime);
            out.writeString(u.linkTitle);
            out.writeMap(new TreeMap<Integer, String>(), String.class);
        }
        out.writeString(cookie);
        return out;
    }

    private Marshallable buddyList(User self) {
        List<Long> blockedMe = new ArrayList<Long>();
        for (User u : users.values()) {
            if (u.blacklist.contains(self.uid)) {
                blockedMe.add(u.uid);
            }
        }
        Marshallable out = new Marshallable();
        out.writeList(ints(blockedMe), Integer.class);
        out.writeList(ints(self.blacklist), Integer.class);
        out.writeInt(self.folders.size());
        for (Integer folder : self.folders.keySet()) {
            List<Long> members = new ArrayList<Long>();
            for (Map.Entry<Long, Integer> e : self.friends.entrySet()) {
                if (e.getValue().equals(folder)) {
                    members.add(e.getKey());
                }
            }
            out.writeInt(folder);
            out.writeList(ints(members), Integer.class);
        }
        out.writeMapWithLen(self.folders, Marshallable.ELenType.E_NONE, Marshallable.ELenType.E_SHORT);
        return out;
    }

    private void baseInfo(List<Integer> ids, Map<Integer, String> context) {
        Marshallable imIds = new Marshallable();
        Marshallable simple = new Marshallable();
        Marshallable photos = new Marshallable();
        Marshallable presence = new Marshallable();
        List<User> known = new ArrayList<User>();
        for (Integer id : ids) {
            User u = users.get(UidConverter.toUid(id));
            if (u != null) {
                known.add(u);
            }
        }
        imIds.writeInt(known.size());
        simple.writeInt(known.size());
        photos.writeInt(known.size());
        Map<Integer, Byte> states = new TreeMap<Integer, Byte>();
        for (User u : known) {
            int id = UidConverter.toInt(u.uid);
            imIds.writeInt(id);
            imIds.writeInt(UidConverter.toInt(u.imId));
            simple.writeInt(id);
            simple.writeInt(id);
            simple.writeString(u.nick);
            simple.writeInt(u.score);
            simple.writeByte(u.sex);
            simple.writeString(u.sign);
            simple.writeString(u.stageName);
            photos.writeInt(id);
            photos.writeInt(0);
            photos.writeString(u.photoUrl);
            states.put(id, presenceSeen(u));
        }
        imIds.writeMap(context, String.class);
        simple.writeMap(context, String.class);
        photos.writeMap(context, String.class);
        presence.writeMap(states, Byte.class);
        presence.writeMap(new TreeMap<Integer, Integer>(), Integer.class);
        presence.writeMap(context, String.class);
        answer(MOD_IM, 202, imIds);
        answer(MOD_IM, 203, simple);
        answer(MOD_IM, 204, photos);
        answer(MOD_IM, 205, presence);
    }

    /** Others see an invisible or signed-out user as offline. */
    private byte presenceSeen(User u) {
        if (u.uid == me) {
            return loggedIn ? u.presence : OFFLINE;
        }
        return u.presence == INVISIBLE ? OFFLINE : u.presence;
    }

    private void writeFullProfile(Marshallable out, User u, User viewer) {
        String remark = viewer.remarks.get(u.uid);
        out.writeInt(UidConverter.toInt(u.uid));
        out.writeString(u.nick);
        out.writeByte(u.sex);
        out.writeInt(0); // region
        out.writeInt(0); // country
        out.writeInt(0); // language
        out.writeInt(0); // level
        out.writeString(u.nick);
        out.writeInt(u.score);
        out.writeInt(0); // rank
        out.writeString(u.sign);
        out.writeString(u.photoUrl);
        out.writeByte(presenceSeen(u));
        out.writeString(u.photoUrl);
        out.writeString(u.photoUrl);
        out.writeString(u.photoUrl);
        out.writeString(u.photoUrl);
        out.writeInt(0); // photo index: none, the urls hold the photo
        out.writeInt(UidConverter.toInt(u.imId));
        out.writeString(remark == null ? "" : remark);
    }

    private Marshallable policy(User u) {
        Marshallable out = new Marshallable();
        out.writeInt(RES_OK);
        out.writeInt(u.tactics);
        out.writeString(u.question);
        out.writeString(u.answer);
        out.writeInt(u.needScore);
        out.writeBoolean(u.reVerify);
        return out;
    }

    private void setPolicy(User u, int tactics, String question, String answer, int score, boolean reVerify) {
        u.tactics = tactics;
        u.question = question;
        u.answer = answer;
        u.needScore = score;
        u.reVerify = reVerify;
        answer(MOD_IM, 306, policy(u));
    }

    /**
     * The target takes the request as its policy says: a hand-confirmed target keeps it pending
     * (202), any other makes the two friends at once and the signed-in side is told (200).
     */
    private int requestFriend(User self, User target) {
        if (target.reVerify) {
            target.addMeRequests.add(self.uid);
            return 202;
        }
        link(self.uid, target.uid, DEFAULT_FOLDER);
        link(target.uid, self.uid, DEFAULT_FOLDER);
        friendAdded(self, target);
        return RES_OK;
    }

    /** Tells the signed-in owner that friend is now in one of its folders. */
    private void friendAdded(User owner, User friend) {
        String remark = owner.remarks.get(friend.uid);
        Marshallable out = new Marshallable();
        writeProfile(out, friend);
        out.writeInt(owner.friends.get(friend.uid));
        out.writeInt(friend.score);
        out.writeInt(0);
        out.writeString(remark == null ? "" : remark);
        answer(MOD_IM, 35, out);
    }

    private void writeProfile(Marshallable out, User u) {
        out.writeInt(UidConverter.toInt(u.uid));
        out.writeInt(UidConverter.toInt(u.imId));
        out.writeInt(0); // photo index: none, the url holds the photo
        out.writeString(u.nick);
        out.writeByte(u.sex);
        out.writeByte(presenceSeen(u));
        out.writeString(u.photoUrl);
        out.writeString(u.sign);
    }

    private void link(long owner, long friend, int folder) {
        User o = user(owner);
        if (!o.folders.containsKey(folder)) {
            o.folders.put(folder, "Folder " + folder);
        }
        o.friends.put(friend, folder);
        o.addMeRequests.remove(friend);
    }

    private void unlink(long owner, long friend) {
        user(owner).friends.remove(friend);
    }

    private void sendState(int code) {
        Marshallable out = new Marshallable();
        out.writeInt(code);
        answer(MOD_SYSTEM, 1, out);
    }

    private static List<Integer> ints(Collection<Long> uids) {
        List<Integer> out = new ArrayList<Integer>();
        for (Long uid : uids) {
            out.add(UidConverter.toInt(uid));
        }
        return out;
    }

    private static Map<Integer, String> intKeys(Map<Long, String> map) {
        Map<Integer, String> out = new TreeMap<Integer, String>();
        for (Map.Entry<Long, String> e : map.entrySet()) {
            out.put(UidConverter.toInt(e.getKey()), e.getValue());
        }
        return out;
    }
}
