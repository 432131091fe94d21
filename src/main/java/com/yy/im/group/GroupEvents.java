/*
 * Defines the event objects that carry the results of group operations. Each is built from a
 * positional Object[] whose slots are cast into typed public fields, and each is tagged with a
 * fixed numeric code from getEventCode. A null array leaves every field at its default (0 or null)
 * rather than failing. Each constructor reads only the slots it needs, so the array must be at
 * least one longer than the highest index read, and each slot must hold the boxed type it is cast
 * to. A null in a slot unboxed to int or long throws NullPointerException. GetGroupInfoListEvent
 * is the only event that transforms its input, turning topic packets into GroupInfo objects.
 */
package com.yy.im.group;

import com.im.protocol.ImGroupPackets.IntIntMapPacket;
import com.im.protocol.ImGroupPackets.TopicPacket;
import com.yy.im.ImEvent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GroupEvents {
    public static class GetGroupListEvent extends ImEvent {
        public int result;
        public Map<Integer, IntIntMapPacket> groups;
        /**
         * result is fixed at 0 rather than read from the array. Slot 0 must be the group map,
         * which is stored by reference, so later changes made by whoever built the array show
         * through groups.
         */
        public GetGroupListEvent(Object[] objects) {
            if (objects != null) {
                this.result = 0;
                this.groups = (Map<Integer, IntIntMapPacket>)objects[0];
            }
        }

        @Override
        public int getEventCode() {
            return 43004;
        }

        @Override
        public String toString() {
            // Reports the map's size instead of its contents, and prints 0 when groups is null, as
            // it is after a null array.
            return "GetGroupListEvent{" +
                    "result=" + this.result +
                    ",gids size=" + (this.groups == null ? 0 : this.groups.size()) +
                    '}';
        }
    }

    public static class GetGroupInfoListEvent extends ImEvent {
        public Map<Integer, GroupInfo> groupInfos;
        /**
         * Rebuilds the topic map as a new HashMap of GroupInfo under the same Integer keys.
         * groupInfos stays null for a null array, and a null map in slot 0 or a null packet value
         * throws NullPointerException.
         */
        public GetGroupInfoListEvent(Object[] objects) {
            if (objects != null) {
                Map<Integer, TopicPacket> source = (Map)objects[0];
                this.groupInfos = new HashMap<>();
                for (Map.Entry<Integer, TopicPacket> entry : source.entrySet()) {
                    TopicPacket topicPacket = entry.getValue();
                    // sid both seeds the constructor and is assigned again below; dataLen becomes
                    // the logo index and subTitle the profile name. For example, a packet with sid
                    // 7 and subTitle "a" yields a GroupInfo with mGroupId 7 and mProfileName "a".
                    GroupInfo groupInfo = new GroupInfo(topicPacket.sid);
                    groupInfo.mGroupBulletin = topicPacket.content;
                    groupInfo.mGroupId = topicPacket.sid;
                    groupInfo.mProfileName = topicPacket.subTitle;
                    groupInfo.mLogoIndex = topicPacket.dataLen;
                    this.groupInfos.put(entry.getKey(), groupInfo);
                }
            }
        }

        @Override
        public int getEventCode() {
            return 43001;
        }
    }

    public static class GroupIdEvent extends ImEvent {
        public int result;
        public long reqUid;
        public int gid;

        /**
         * The slots in order are result, requesting uid and group id, so {0, 5L, 12} gives result
         * 0, reqUid 5 and gid 12. A plain Integer in slot 1 fails the Long cast.
         */
        public GroupIdEvent(Object[] objects) {
            if(objects != null) {
                this.result = (Integer)objects[0];
                this.reqUid = (Long)objects[1];
                this.gid = (Integer)objects[2];
            }
        }

        @Override
        public int getEventCode() {
            return 43002;
        }
    }

    public static class GroupRoleEvent extends ImEvent {
        public int result;
        public int gid;
        public int role;
        public long reqUid;

        /**
         * The slot order differs from GroupIdEvent: gid comes before role, and reqUid is last, at
         * index 3.
         */
        public GroupRoleEvent(Object[] objects) {
            if (objects != null) {
                this.result = (Integer)objects[0];
                this.gid = (Integer)objects[1];
                this.role = (Integer)objects[2];
                this.reqUid = (Long)objects[3];
            }
        }

        @Override
        public int getEventCode() {
            return 43023;
        }
    }

    public static class GroupTimeEvent extends ImEvent {
        public int result;
        public int gid;
        public long timestamp;
        public long seqId;

        public GroupTimeEvent(Object[] objects) {
            // Slot 2 is skipped, and timestamp and seqId come from slots 3 and 4, so the array
            // needs at least five elements.
            if(objects != null) {
                this.result = (Integer)objects[0];
                this.gid = (Integer)objects[1];
                this.timestamp = (Long)objects[3];
                this.seqId= (Long)objects[4];
            }
        }

        @Override
        public int getEventCode() {
            return 43043;
        }
    }

    public static class GroupConfigEvent extends ImEvent {
        public int result;
        public int gid;
        public Map<String, String> config;

        public GroupConfigEvent(Object[] objects) {
            if(objects != null) {
                this.result = (Integer)objects[0];
                this.gid = (Integer)objects[1];
                // The config map is stored as passed, through an unchecked cast, so a map with
                // non-String entries fails only when those entries are read.
                this.config = (Map<String, String>)objects[2];
            }
        }

        @Override
        public int getEventCode() {
            return 43035;
        }
    }

    public static class GroupJoinEvent extends ImEvent {
        public int result;
        public int gid;
        public String msg;
        public long reqUid;

        public GroupJoinEvent(Object[] objects) {
            if(objects != null) {
                this.result = (Integer)objects[0];
                this.gid = (Integer)objects[1];
                this.msg = (String)objects[2];
                this.reqUid = (Long)objects[3];
            }
        }

        @Override
        public int getEventCode() {
            return 43026;
        }
    }

    public static class AcceptedAddGroupEvent extends ImEvent {
        public int result;
        public int gid;
        public long reqUid;
        public String msg;

        public AcceptedAddGroupEvent(Object[] objects) {
            // result is fixed at 0 and the payload starts at slot 0, one position earlier than in
            // GroupJoinEvent, with reqUid placed before msg.
            if (objects != null) {
                this.result = 0;
                this.gid = (Integer) objects[0];
                this.reqUid = (Long) objects[1];
                this.msg= (String) objects[2];
            }
        }

        @Override
        public int getEventCode() {
            return 43030;
        }

        @Override
        public String toString() {
            return "AcceptedAddGroupEvent{" +
                    "result=" + result +
                    ", gid=" + gid +
                    ", reqUid=" + reqUid +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }

    public static class QuitGroupEvent extends ImEvent {
        public int result;
        public int gid;
        public long reqUid;

        public QuitGroupEvent(Object[] objects) {
            // Slot 2 is skipped and reqUid is read from slot 3.
            if (objects != null) {
                this.result = (Integer)objects[0];
                this.gid = (Integer)objects[1];
                this.reqUid = (Long)objects[3];
            }
        }

        @Override
        public int getEventCode() {
            return 43013;
        }

        @Override
        public String toString() {
            return "QuitGroupEvent{" +
                    "result=" + result +
                    ", gid=" + gid +
                    ", reqUid=" + reqUid +
                    '}';
        }
    }

    public static class DismissGroupEvent extends ImEvent {
        public int result;
        public int gid;
        public long reqUid;
        public String groupName;
        public String reason;

        /**
         * Reads five consecutive slots, with reqUid at index 2 rather than the index 3 used by the
         * join and quit events.
         */
        public DismissGroupEvent(Object[] objects) {
            if (objects != null) {
                this.result = (Integer)objects[0];
                this.gid = (Integer)objects[1];
                this.reqUid = (Long)objects[2];
                this.groupName = (String)objects[3];
                this.reason = (String)objects[4];
            }
        }

        @Override
        public int getEventCode() {
            return 43010;
        }

        @Override
        public String toString() {
            return "DismissGroupEvent{" +
                    "result=" + result +
                    ", gid=" + gid +
                    ", reqUid=" + reqUid +
                    ", groupName='" + groupName + '\'' +
                    ", reason='" + reason + '\'' +
                    '}';
        }
    }

    public static class GroupUidsSetEvent extends ImEvent {
        public int result;
        public int gid;
        public long reqUid;
        public Collection<Long> uids;

        public GroupUidsSetEvent(Object[] objects) {
            // Reads slots 0, 1, 3 and 6 and ignores the rest, so the array needs at least seven
            // elements. uids keeps the caller's collection.
            if(objects != null) {
                this.result = (Integer)objects[0];
                this.gid = (Integer)objects[1];
                this.reqUid = (Long)objects[3];
                this.uids = (Collection<Long>)objects[6];
            }
        }

        @Override
        public int getEventCode() {
            return 43048;
        }
    }

    public static class GroupMemberOpEvent extends ImEvent {
        public int result;
        public int gid;
        public int memberUid;

        public GroupMemberOpEvent(Object[] objects) {
            // Slot 1 is skipped; gid is at index 2 and the member uid at index 3. The member uid
            // is held as an int, although the other events carry uids as long.
            if(objects != null) {
                this.result = (Integer)objects[0];
                this.gid = (Integer)objects[2];
                this.memberUid = (Integer)objects[3];
            }
        }

        @Override
        public int getEventCode() {
            return 43051;
        }
    }

    public static class GroupUidListEvent extends ImEvent {
        public int result;
        public Collection<Long> uids;
        public int gid;

        public GroupUidListEvent(Object[] objects) {
            // Here uids sits in slot 2 and gid in slot 3, unlike most events above, which put gid
            // at index 1.
            if (objects != null) {
                this.result = (Integer) objects[0];
                this.uids = (Collection<Long>) objects[2];
                this.gid = (Integer) objects[3];
            }
        }

        @Override
        public int getEventCode() {
            return 43052;
        }
    }
}
