/*
 * Static helpers that turn group operations into protocol messages and hand each one to the SDK's
 * request sender. Every method follows one path: convert any long uids to ints, build a
 * MessageTypes group message from the arguments, then call
 * ImSdk.getInstance().getRequestSender().send. The class holds no state, so the methods need no
 * call order and each send is independent. Collections of uids are rebuilt into new Integer
 * collections, and which collection type is chosen decides whether duplicates and caller order
 * survive.
 */
package com.im.outlet.group;

import com.im.module.UidConverter;
import com.im.protocol.message.MessageTypes;
import com.im.outlet.ImSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * All members are static and read nothing from this class's own state, so the helpers can be
 * called without an instance.
 */
public class GroupRequestSender  extends GroupMessageSender{


    /**
     * Sends the group id unchanged, with no uid involved. The boxed Integer goes straight into the
     * message constructor.
     */
    public static void sendGroupSign(Integer groupId) {
        MessageTypes.GroupSign  msg = new MessageTypes.GroupSign(groupId);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    public static void sendGroupQuit(int groupId) {
        MessageTypes.GroupQuit  msg = new MessageTypes.GroupQuit(groupId);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * The creator is a String here, so no uid conversion takes place. All nine values pass to the
     * message in the order given.
     */
    public static void sendGroupCreate(String name, String avatar, String intro, Short flags, Short type, Short status,
                                       Short maxNum, Integer createdAt, String creator) {
        MessageTypes.GroupCreate  msg = new MessageTypes.GroupCreate(name,avatar,intro,flags,type,status,maxNum,createdAt,creator);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    public static void sendGroupName(int groupId, String name) {
        MessageTypes.GroupName  msg = new MessageTypes.GroupName(groupId, name);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * The quiet value is passed through as given. This method does not check its range.
     */
    public static void sendGroupMute(int groupId, int quiet) {
        MessageTypes.GroupMute msg = new MessageTypes.GroupMute(groupId, quiet);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * UidConverter.convertUid turns the long uid into the int form the message carries. Every long uid in
     * this class goes through it before sending.
     */
    public static void sendGroupKick(int groupId, long uid) {
        int iuid = UidConverter.convertUid(uid);
        MessageTypes.GroupKick msg = new MessageTypes.GroupKick(groupId, iuid);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * Only the uid is converted. The permission and name go into the invite message untouched.
     */
    public static void sendGroupInvite(int groupId, int permission, long uid, String name) {
        int iuid = UidConverter.convertUid(uid);
        MessageTypes.GroupInvite msg = new MessageTypes.GroupInvite(groupId, permission, iuid, name);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * A null uids set throws NullPointerException in the for-each before any message is built. An
     * empty set sends a GroupAdd with an empty member set.
     */
    public static void sendGroupAdd(Integer groupId, Integer type, Set<Long> uids, String name, String creator, int timestamp) {
        HashSet<Integer> nuids = new HashSet<>();
        // The ints go into a HashSet, so the order they are sent in is not the caller's order. Two
        // longs that convert to the same int leave one entry, so three uids can yield fewer than
        // three ints.
        for(Long id : uids) nuids.add(UidConverter.convertUid(id));
        MessageTypes.GroupAdd msg = new MessageTypes.GroupAdd(groupId,type,nuids,name,creator,timestamp);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * Only the uid is converted. The status, level, shutup and fluent values are passed through
     * without checks.
     */
    public static void sendGroupPermission(int groupId, int status, long uid, int level, int shutup, int fluent) {
        int iuid = UidConverter.convertUid(uid);
        MessageTypes.GroupPermission msg = new MessageTypes.GroupPermission(groupId, status, iuid, level, shutup, fluent);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    public static void sendGroupAnnounce(int groupId, long uid, int timestamp, int type) {
        int iuid = UidConverter.convertUid(uid);
        MessageTypes.GroupAnnounce msg = new MessageTypes.GroupAnnounce(groupId,iuid,timestamp,type);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * The content and path travel as given alongside the converted uid. The path is an int here,
     * unlike sendGroupRemark, where it is a String.
     */
    public static void sendGroupNotice(int groupId, int timestamp, long uid, String content, int path) {
        int iuid = UidConverter.convertUid(uid);
        MessageTypes.GroupNotice msg = new MessageTypes.GroupNotice(groupId,timestamp,iuid,content,path);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    public static void sendGroupRemark(int groupId, long uid, String path) {
        int iuid = UidConverter.convertUid(uid);
        MessageTypes.GroupRemark msg = new MessageTypes.GroupRemark(groupId,iuid,path);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * An ArrayList keeps the caller's iteration order and any duplicate ints. That differs from
     * the HashSet-based methods such as sendGroupAdd.
     */
    public static void sendGroupMemberList(Integer groupId, Integer timestamp, Collection<Long> uids) {
        ArrayList<Integer> nuids = new ArrayList<>();
        for(Long id : uids) nuids.add(UidConverter.convertUid(id));
        MessageTypes.GroupMemberList msg = new MessageTypes.GroupMemberList(groupId,timestamp,nuids);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    public static void sendGroupAlias(Integer groupId, String name) {
        MessageTypes.GroupAlias msg = new MessageTypes.GroupAlias(groupId,name);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * The uid is a boxed Long, so passing null depends on how convertUid handles it.
     */
    public static void sendGroupTransfer(Integer groupId, Integer timestamp, Long uid) {
        int iuid = UidConverter.convertUid(uid);
        MessageTypes.GroupTransfer msg = new MessageTypes.GroupTransfer(groupId,timestamp,iuid);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    public static void sendGroupAdmin(Integer groupId, Integer timestamp, Long uid) {
        int iuid = UidConverter.convertUid(uid);
        MessageTypes.GroupAdmin msg = new MessageTypes.GroupAdmin(groupId,timestamp,iuid);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * Combines the fields of sendGroupCreate with a member set built like sendGroupAdd's, so the
     * creation and the members go out as one message.
     */
    public static void sendGroupCreateWithMembers(String name, String avatar, String intro, Short flags, Short type, Short status, Short maxNum, Integer createdAt, String creator, Integer timestamp, Set<Long> uids) {
        HashSet<Integer> nuids = new HashSet<>();
        for(Long id : uids) nuids.add(UidConverter.convertUid(id));
        MessageTypes.GroupCreateWithMembers msg = new MessageTypes.GroupCreateWithMembers(name, avatar, intro, flags, type, status, maxNum, createdAt, creator, timestamp, nuids);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * Uses a HashSet, so repeated or colliding uids are removed only once in the message, in no
     * fixed order.
     */
    public static void sendGroupRemoveMembers(Integer groupId, Set<Long> uids) {
        HashSet<Integer> nuids = new HashSet<>();
        for(Long id : uids) nuids.add(UidConverter.convertUid(id));
        MessageTypes.GroupRemoveMembers msg = new MessageTypes.GroupRemoveMembers(groupId,nuids);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * Accepts only an ArrayList, not any Collection. The converted list keeps the same order and
     * length as the input.
     */
    public static void sendGroupAddMembers(Integer groupId, ArrayList<Long> uids) {
        ArrayList<Integer> nuids = new ArrayList<>();
        for(Long id : uids) nuids.add(UidConverter.convertUid(id));
        MessageTypes.GroupAddMembers msg = new MessageTypes.GroupAddMembers(groupId,nuids);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * Conversion mirrors sendGroupMemberList: list order is kept and nothing is deduplicated.
     */
    public static void sendGroupRoleChange(Integer groupId, Integer timestamp, Collection<Long> uids) {
        ArrayList<Integer> nuids = new ArrayList<>();
        for(Long id : uids) nuids.add(UidConverter.convertUid(id));
        MessageTypes.GroupRoleChange msg = new MessageTypes.GroupRoleChange(groupId,timestamp,nuids);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    public static void sendGroupShare(Integer groupId, Integer timestamp, Collection<Long> uids) {
        ArrayList<Integer> nuids = new ArrayList<>();
        for(Long id : uids) nuids.add(UidConverter.convertUid(id));
        MessageTypes.GroupShare msg = new MessageTypes.GroupShare(groupId,timestamp,nuids);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * The version and the two strings are forwarded untouched. Only the uids collection is
     * converted, in iteration order.
     */
    public static void sendGroupRequestReply(Integer groupId, Integer timestamp,
                                             Collection<Long> uids, String name, String creator, Integer version) {
        ArrayList<Integer> nuids = new ArrayList<>();
        for(Long id : uids) nuids.add(UidConverter.convertUid(id));
        MessageTypes.GroupRequestReply msg = new MessageTypes.GroupRequestReply(groupId,timestamp,nuids,name,creator,version);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * Both the acting uid and every key of settings are converted. The Integer creator is
     * forwarded without conversion.
     */
    public static void sendGroupSettings(Integer groupId, Integer timestamp, Long uid, Map<Long, Integer> settings, Integer creator, String intro, String extend, Integer version) {
        int iuid = UidConverter.convertUid(uid);
        // A TreeMap orders entries by the converted int key, so the message lists them in
        // ascending order whatever order the input map has.
        Map<Integer,Integer> nuids = new TreeMap<Integer, Integer>();
        for(Map.Entry<Long,Integer> e : settings.entrySet()) {
            // If two long keys convert to the same int, the later put in the input map's iteration
            // order wins. For example, entries valued 1 then 2 leave one entry holding 2.
            nuids.put(UidConverter.convertUid(e.getKey()),e.getValue());
        }
        MessageTypes.GroupSettings msg = new MessageTypes.GroupSettings(groupId, timestamp, iuid, nuids, creator, intro, extend, version);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    public static void sendGroupBroadcast(Integer groupId, Integer timestamp, Long src, Collection<Long> targets, String extend) {
        // The source uid is converted on its own, separately from the targets. A null targets
        // collection throws in the loop after this conversion.
        int iuid = UidConverter.convertUid(src);
        ArrayList<Integer> nuids = new ArrayList<>();
        for(Long id : targets) nuids.add(UidConverter.convertUid(id));
        MessageTypes.GroupBroadcast msg = new MessageTypes.GroupBroadcast(groupId, timestamp, iuid, nuids, extend);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * The level is a String and goes into the message without parsing.
     */
    public static void sendGroupLevel(int groupId, int type, String level) {
        MessageTypes.GroupLevel msg = new MessageTypes.GroupLevel(groupId, type, level);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * The converted uid sits third in the constructor, between the timestamp and the expiry,
     * matching sendGroupNotice's order rather than sendGroupAnnounce's.
     */
    public static void sendGroupExpiry(int groupId, int timestamp, long uid, int expiry) {
        int iuid = UidConverter.convertUid(uid);
        MessageTypes.GroupExpiry msg = new MessageTypes.GroupExpiry(groupId,timestamp,iuid,expiry);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

    /**
     * The uid is already an int here and is passed without UidConverter, so callers must supply
     * the form the message expects themselves.
     */
    public static void sendGroupTitle(int groupId, int uid, String type) {
        MessageTypes.GroupTitle msg = new MessageTypes.GroupTitle(groupId,uid,type);
        ImSdk.getInstance().getRequestSender().send(msg);
    }

}
