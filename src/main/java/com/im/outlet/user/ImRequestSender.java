/*
 * Turns caller arguments into request packets and hands each packet to the sender returned by
 * ImSdk.getInstance().getRequestSender(). Each public static method follows the same path: long
 * uids go through UidConverter.toInt, the results and the other arguments go into one PacketTypes
 * packet, and that packet is passed to send. The class keeps no state, so the methods can be
 * called in any order. sendBatchUidQuery can send several packets in one call, and getBaseUserInfo
 * checks its input size and may return without sending anything. Of all the methods, only
 * sendGetUserState checks whether the SDK instance or its sender is null.
 */
package com.im.outlet.user;

import com.duowan.mobile.utils.Logger;
import com.im.module.UidConverter;
import com.im.module.ImPartitioner;
import com.im.channel.PacketTypes;
import com.im.outlet.ImSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ImRequestSender {

    /**
     * Converts each uid in iteration order into a list of ints and keeps any duplicates. A null
     * collection makes the for-each loop throw NullPointerException before anything is sent.
     */
    public static void sendInviteUsers(final Collection<Long> uids) {
        ArrayList<Integer> tmp = new ArrayList<Integer>();
        for (Long i : uids)
            tmp.add(UidConverter.toInt(i));
        PacketTypes.IdSetPacket sendData = new PacketTypes.IdSetPacket(tmp);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Sends one packet holding the converted uid and nothing else.
     */
    public static void sendRemoveFriend(final long uid) {
        PacketTypes.SingleIntFPacket sendData = new PacketTypes.SingleIntFPacket(UidConverter.toInt(uid));

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * The packet takes no arguments, so every call sends the same empty request.
     */
    public static void sendGetVersion() {

        PacketTypes.KeepalivePacket sendData = new PacketTypes.KeepalivePacket();

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * groupID goes into the packet unchanged, and only the uids are converted. Their order and
     * duplicates follow the caller's collection.
     */
    public static void sendAddMembers(final int groupID, final Collection<Long> uids) {

        ArrayList<Integer> tmp = new ArrayList<Integer>();
        for (Long i : uids)
            tmp.add(UidConverter.toInt(i));
        PacketTypes.ScopedIdListPacket sendData = new PacketTypes.ScopedIdListPacket(groupID, tmp);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * The converted uid, the role int and the boolean go into the packet in the same order as the
     * parameters.
     */
    public static void sendSetFlag(final long muid, final int userRole, final boolean createGroup) {
        PacketTypes.IntIntFlagPacket sendData = new PacketTypes.IntIntFlagPacket(UidConverter.toInt(muid), userRole, createGroup);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Takes no input and sends an argument-free packet.
     */
    public static void sendGetGroupList() {

        PacketTypes.ReservedType35Packet sendData = new PacketTypes.ReservedType35Packet();

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Only muid is converted. The four strings and the boolean are passed in parameter order, so
     * the boolean sits between the third and fourth string.
     */
    public static void sendAddContact(final long muid, final int userRole, final String muid1, final String muid2, final String muid3, final boolean createGroup, final String muid4) {

        PacketTypes.SevenFieldRecordPacket sendData = new PacketTypes.SevenFieldRecordPacket(UidConverter.toInt(muid), userRole, muid1, muid2, muid3, createGroup, muid4);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Same shape as sendRemoveFriend but uses a different single-int packet type.
     */
    public static void sendBlockUser(final long uid) {
        PacketTypes.SingleIntCPacket sendData = new PacketTypes.SingleIntCPacket(UidConverter.toInt(uid));

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    public static void sendGetFriendGroups() {

        PacketTypes.ReservedType27Packet sendData = new PacketTypes.ReservedType27Packet();

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    public static void sendBatchUidQuery(final Collection<Long> uids) {
        // uids are split into batches, one packet per batch
        ArrayList<ArrayList<Integer>> tmp = ImPartitioner.partitionUids(uids);
        // When partitionUids returns null, one packet with an empty id list is still sent, so
        // every call sends at least one packet.
        if (tmp == null) {
            PacketTypes.IdListCPacket sendData = new PacketTypes.IdListCPacket(new ArrayList<Integer>());

            ImSdk.getInstance().getRequestSender().send(sendData);
        } else {
            // Sends one packet per batch, in the order the partitioner returns them. The SDK
            // sender is looked up again for each packet.
            for (ArrayList<Integer> anIds : tmp) {
                PacketTypes.IdListCPacket sendData = new PacketTypes.IdListCPacket(anIds);

                ImSdk.getInstance().getRequestSender().send(sendData);
            }
        }
    }

    /**
     * Converts muid and wraps it in a single-int packet.
     */
    public static void sendGetBlacklist(final long muid) {

        PacketTypes.SingleIntDPacket sendData = new PacketTypes.SingleIntDPacket(UidConverter.toInt(muid));

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    public static void sendGetRecentContacts() {

        PacketTypes.ReservedType34Packet sendData = new PacketTypes.ReservedType34Packet();

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * muid is already an int here and is passed without conversion, unlike the long-uid methods.
     */
    public static void sendGetGroupMembers(final int muid) {

        PacketTypes.SingleIntBPacket sendData = new PacketTypes.SingleIntBPacket(muid);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * All six values, including the two doubles, are passed through unchanged.
     */
    public static void sendUpdateLocation(final String country, final String province, final String city, final String district, final double latitude, final double longitude) {

        PacketTypes.DetailedRecordPacket sendData = new PacketTypes.DetailedRecordPacket(country, province, city, district, latitude, longitude);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Converts muid only; the two strings follow it in parameter order.
     */
    public static void sendSetRemark(final long muid, final String muid1, final String muid2) {

        PacketTypes.IntTwoStringsBPacket sendData = new PacketTypes.IntTwoStringsBPacket(UidConverter.toInt(muid), muid1, muid2);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Both firstUid and secondUid are converted, and each follows its own flag in the packet
     * arguments.
     */
    public static void sendCreateGroup(final long muid, final String muid1, final String muid2, final boolean firstFlag,
                                       final long firstUid, final boolean secondFlag, final long secondUid) {

        PacketTypes.LoginPacket sendData = new PacketTypes.LoginPacket(UidConverter.toInt(muid), muid1, muid2, firstFlag,
                UidConverter.toInt(firstUid), secondFlag, UidConverter.toInt(secondUid));

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Both strings go straight into the packet without checks.
     */
    public static void sendSearchGroup(final String muid, final String muid1) {

        PacketTypes.StringPairPacket sendData = new PacketTypes.StringPairPacket(muid, muid1);
        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    public static void sendGetPendingNotices() {

        PacketTypes.ReservedType42Packet sendData = new PacketTypes.ReservedType42Packet();

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * All three ints are passed unconverted and in parameter order.
     */
    public static void sendSetPermission(final int muid, final int muid1, final int muid2) {

        PacketTypes.TripleIntBPacket sendData = new PacketTypes.TripleIntBPacket(muid, muid1, muid2);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    public static void sendSetMembersUnsorted(final int muid, final Collection<Long> uids) {
        // Because this is a HashSet, duplicate converted ids collapse and the order is
        // unspecified. Converted ids 5, 5, 7 give a set of 5 and 7 in no fixed order.
        Set<Integer> tmp = new HashSet<Integer>();
        for (Long i : uids)
            tmp.add(UidConverter.toInt(i));
        PacketTypes.ItemIdListWithIntPacket sendData = new PacketTypes.ItemIdListWithIntPacket(muid, tmp);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Converts muid; the string is passed as given.
     */
    public static void sendSetGroupName(final long muid, final String muid1) {

        PacketTypes.IntStringPacket sendData = new PacketTypes.IntStringPacket(UidConverter.toInt(muid), muid1);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Converts muid; the role and the three strings keep their parameter order.
     */
    public static void sendUpdateProfile(final long muid, final int userRole, final String muid1, final String muid2, final String muid3) {

        PacketTypes.MixedFieldPacket sendData = new PacketTypes.MixedFieldPacket(UidConverter.toInt(muid), userRole, muid1, muid2, muid3);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * None of the three values is converted. The byte goes last.
     */
    public static void sendSetCode(final int code, final String code1, final byte code2) {

        PacketTypes.TokenAuthPacket sendData = new PacketTypes.TokenAuthPacket(code, code1, code2);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    public static void sendGetFriendRequests() {

        PacketTypes.ReservedType36Packet sendData = new PacketTypes.ReservedType36Packet();

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Same argument shape as sendSetFriendGroup and sendSetSignature, but each of the three uses
     * its own packet type.
     */
    public static void sendSetAlias(final long muid, final int userRole, final String muid1) {

        PacketTypes.IntIntStringBPacket sendData = new PacketTypes.IntIntStringBPacket(UidConverter.toInt(muid), userRole, muid1);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * uid is a boxed Long and group comes first in the packet.
     */
    public static void sendSetOwner(final int group, final Long uid) {

        PacketTypes.SwappedIntPairPacket sendData = new PacketTypes.SwappedIntPairPacket(group, UidConverter.toInt(uid));

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    public static void sendGetOnlineUsers() {

        PacketTypes.HeartbeatPacket sendData = new PacketTypes.HeartbeatPacket();

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * The second int of the pair is always 0; only the first comes from the caller.
     */
    public static void sendGetTimeline(final int group) {

        PacketTypes.IntPairPacket sendData = new PacketTypes.IntPairPacket(group, 0);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * roleMap is handed to the packet as is; its keys are already ints and are not converted.
     */
    public static void sendSetMemberRoles(final int muid, final Map<Integer, Byte> roleMap) {

        PacketTypes.ByteValueMapPacket sendData = new PacketTypes.ByteValueMapPacket(muid, roleMap);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    public static void sendGetSettings() {

        PacketTypes.LogoutPacket sendData = new PacketTypes.LogoutPacket();

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Three ints are passed unconverted; the shape matches sendSetPermission but uses a different
     * packet type.
     */
    public static void sendSetRange(final int muid, final int muid1, final int muid2) {

        PacketTypes.TripleIntPacket sendData = new PacketTypes.TripleIntPacket(muid, muid1, muid2);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Converts muid only; the byte kind is the last field.
     */
    public static void sendUpdateContact(final long muid, final int userRole, final String muid1, final String muid2, final String muid3, final byte kind) {
        PacketTypes.SixFieldPacket sendData = new PacketTypes.SixFieldPacket(UidConverter.toInt(muid), userRole, muid1, muid2, muid3, kind);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    public static void getBaseUserInfo(final Collection<Long> uids, final Map<Long, String> predefinedNames) {
        // estimated request size: 4 per uid, 4 plus the name length per predefined name
        int counter = 0;
        if (uids != null)
            counter += (uids.size() * 4/*uid*/);
        // More than 100 uids logs a warning and sends nothing, whatever the names map holds.
        // Exactly 100 uids passes this check and adds 400 to counter.
        if (uids != null && uids.size() > 100) {
            Logger.warn("ImModule", "getBaseUserInfo too many uids(%d)", uids.size());
            return;
        }

        // The TreeMap orders names by converted key. If two long keys convert to the same int, the
        // later entry replaces the earlier, yet counter has already counted both.
        Map<Integer, String> tmp = new TreeMap<Integer, String>();
        if (predefinedNames != null) {
            for (Map.Entry<Long, String> i : predefinedNames.entrySet()) {
                counter += 4;
                // A null name adds only its 4-byte key to counter, and the null value is still
                // stored.
                if (i.getValue() != null)
                    counter += i.getValue().length();
                tmp.put(UidConverter.toInt(i.getKey()), i.getValue());
            }
        }

        // Worked case: 100 uids add 400, and 200 names of 35 characters add 200 × 39 = 7800. The
        // total of 8200 is at least 8172, so the method logs an error and returns without sending.
        if (counter >= 8172) {
            Logger.error("ImModule", "error args overload");
            return;
        }
        ArrayList<Integer> tmp2 = new ArrayList<Integer>();
        // uids is read here with the same null guard used above.
        if (uids != null)
            for (Long i : uids)
                tmp2.add(UidConverter.toInt(i));
        // When both arguments are null, the packet carries an empty list and an empty map.
        PacketTypes.IdAndMapPacket sendData = new PacketTypes.IdAndMapPacket(tmp2, tmp);

        ImSdk.getInstance().getRequestSender().send(sendData);

    }

    /**
     * Both strings are passed unchanged into the packet.
     */
    public static void sendSearchUser(final String muid, final String muid1) {

        PacketTypes.NamedStringsPacket sendData = new PacketTypes.NamedStringsPacket(muid, muid1);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Takes no input and sends an argument-free packet.
     */
    public static void sendGetPrivacy() {

        PacketTypes.AckPacket sendData = new PacketTypes.AckPacket();

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    public static void sendSetMembersSorted(final int muid, final Collection<Long> uids) {

        // A TreeSet removes duplicates and keeps ascending order. Converted ids 9, 3, 9 give the
        // set 3, 9, unlike the unordered set in sendSetMembersUnsorted.
        Set<Integer> tmp = new TreeSet<Integer>();
        for (Long e : uids)
            tmp.add(UidConverter.toInt(e));

        PacketTypes.KeyedIdListPacket sendData = new PacketTypes.KeyedIdListPacket(muid, tmp);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Converts muid; the two strings keep their order. The shape matches sendSetRemark but uses a
     * different packet type.
     */
    public static void sendSetNickname(final long muid, final String muid1, final String muid2) {

        PacketTypes.IntTwoStringsPacket sendData = new PacketTypes.IntTwoStringsPacket(UidConverter.toInt(muid), muid1, muid2);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * muid is an int and is passed without conversion.
     */
    public static void sendDeleteFriendGroup(final int muid) {

        PacketTypes.SingleIntAPacket sendData = new PacketTypes.SingleIntAPacket(muid);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Converts muid; userRole and the string go in unchanged.
     */
    public static void sendSetFriendGroup(final long muid, final int userRole, final String muid1) {

        PacketTypes.IntIntStringPacket sendData = new PacketTypes.IntIntStringPacket(UidConverter.toInt(muid), userRole, muid1);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Same conversion loop as sendInviteUsers: order and duplicates are kept, and a null
     * collection throws.
     */
    public static void sendDeleteUsers(final Collection<Long> uids) {
        ArrayList<Integer> tmp = new ArrayList<Integer>();
        for (Long i : uids)
            tmp.add(UidConverter.toInt(i));
        PacketTypes.IdListBPacket sendData = new PacketTypes.IdListBPacket(tmp);

        ImSdk.getInstance().getRequestSender().send(sendData);

    }

    /**
     * Converts muid; userRole and the string go in unchanged.
     */
    public static void sendSetSignature(final long muid, final int userRole, final String muid1) {

        PacketTypes.IntIntStringCPacket sendData = new PacketTypes.IntIntStringCPacket(UidConverter.toInt(muid), userRole, muid1);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Converts muid and wraps it in a single-int packet.
     */
    public static void sendGetOnlineStatus(final long muid) {

        PacketTypes.SingleIntHPacket sendData = new PacketTypes.SingleIntHPacket(UidConverter.toInt(muid));

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Same conversion loop again, feeding yet another id-list packet type.
     */
    public static void sendRemoveMembers(final Collection<Long> uids) {
        ArrayList<Integer> tmp = new ArrayList<Integer>();
        for (Long i : uids)
            tmp.add(UidConverter.toInt(i));
        PacketTypes.IdListPacket sendData = new PacketTypes.IdListPacket(tmp);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    /**
     * Takes no input and sends an argument-free packet.
     */
    public static void sendGetTags() {

        PacketTypes.NopPacket sendData = new PacketTypes.NopPacket();

        ImSdk.getInstance().getRequestSender().send(sendData);
    }

    public static void sendGetUserState(final long uid) {
        // Checks the instance first, then its sender, so the sender lookup never runs on a null
        // instance. Either failure logs an error and nothing is sent.
        if (ImSdk.getInstance() == null) {
            Logger.error("ImModule", "error im module null");
            return;
        } else if (ImSdk.getInstance().getRequestSender() == null) {
            Logger.error("ImModule", "error im channel null");
            return;
        }
        int uuid = UidConverter.toInt(uid);

        PacketTypes.SingleIntIPacket sendData = new PacketTypes.SingleIntIPacket(uuid);

        ImSdk.getInstance().getRequestSender().send(sendData);
    }
}
