/*
 * Event objects built from the positional Object[] arguments of buddy-related callbacks. Each
 * constructor reads its fields from fixed array slots by casting. Each getEventCode returns a
 * fixed code that tells the event kinds apart. A null array leaves every field at its default (0
 * or null) and does not throw. GetFriendListEvent does the most work, turning per-folder id lists
 * into UserInfo objects tagged with folder id and name. The other events copy slots as given, and
 * several set result to 0 instead of reading it.
 */
package com.yy.im.buddy;

import com.im.protocol.ProtocolMessages;
import com.yy.im.ImEvent;
import com.yy.im.user.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state of its own; each nested class is an independent event type.
 */
public class BuddyEvents {
    /**
     * Friend list grouped by folder: folderUsers maps folder id to that folder's users, and
     * folderNames maps folder id to its display name.
     */
    public static class GetFriendListEvent extends ImEvent {
        public int result;
        public Map<Integer, ArrayList<UserInfo>> folderUsers;
        public Map<Integer, String> folderNames;

        /**
         * Expects param[2] as a Map from Integer folder id to FriendIdList and param[3] as a Map
         * from folder id to name; slots 0 and 1 are not read. Example: {1 -> [10, 11]} with names
         * {1 -> "Friends"} gives folderUsers {1 -> [UserInfo 10, UserInfo 11]}, both tagged folder
         * 1 and "Friends".
         */
        public GetFriendListEvent(Object[] param) {
            if (param == null) return;
            this.result = 0;
            Map friendIdLists = ((Map) param[2]);
            this.folderNames = ((Map) param[3]);
            this.folderUsers = new HashMap();
            for (Map.Entry entry : (Set<Map.Entry>) friendIdLists.entrySet()) {
                int folderId = ((Integer) entry.getKey()).intValue();
                ArrayList users = new ArrayList();
                for (Long uid : ((ProtocolMessages.FriendIdList) entry.getValue()).friendIds) {
                    UserInfo user = new UserInfo(uid);
                    user.mFolderId = ((Integer) entry.getKey());
                    // A folder id with no entry in folderNames leaves mFolderName null, but the
                    // users are still kept under that id.
                    user.mFolderName = ((String) this.folderNames.get(entry.getKey()));
                    users.add(user);
                }
                ((Map) this.folderUsers).put(entry.getKey(), users);
            }
        }

        @Override
        public int getEventCode() {
            return 42006;
        }
    }

    public static class SetFolderEvent extends ImEvent {
        public int result;
        public int type;
        public Collection<Long> uids;

        /**
         * Slots are read in order: result, type, then the affected uid collection, which is stored
         * as the same object rather than copied.
         */
        public SetFolderEvent(Object[] param) {
            if (param == null) return;
            this.result = ((Integer) param[0]);
            this.type = ((Integer) param[1]);
            this.uids = ((Collection) param[2]);
        }

        @Override
        public int getEventCode() {
            return 42047;
        }
    }

    public static class GetUserIdsEvent extends ImEvent {
        public int result;
        public Collection<Long> uids;

        /**
         * Only param[0] is read, as the uid collection; result is fixed at 0 here.
         */
        public GetUserIdsEvent(Object[] param) {
            if (param == null) return;
            this.result = 0;
            this.uids = ((Collection) param[0]);
        }

        @Override
        public int getEventCode() {
            return 42019;
        }
    }

    public static class GetDeviceListEvent extends ImEvent {
        public int result;
        public ArrayList<ProtocolMessages.DeviceInfo> devices;

        /**
         * The device list in param[0] is kept as the same list object.
         */
        public GetDeviceListEvent(Object[] param) {
            if (param == null) return;
            this.result = 0;
            this.devices = ((ArrayList) param[0]);
        }

        @Override
        public int getEventCode() {
            return 42020;
        }
    }

    public static class GetAccountTokenListEvent extends ImEvent {
        public int result;
        public ArrayList<ProtocolMessages.AccountToken> tokens;

        /**
         * The token list in param[0] is kept as the same list object, and result is fixed at 0.
         */
        public GetAccountTokenListEvent(Object[] param) {
            if (param == null) return;
            this.result = 0;
            this.tokens = ((ArrayList) param[0]);
        }

        @Override
        public int getEventCode() {
            return 42021;
        }
    }

    public static class GetFriendStateEvent extends ImEvent {
        public int result;
        public long uid;

        /**
         * Unboxing throws NullPointerException if either slot holds null, so both must be present.
         */
        public GetFriendStateEvent(Object[] param) {
            if (param == null) return;
            this.result = ((Integer) param[0]);
            this.uid = ((Long) param[1]);
        }

        @Override
        public int getEventCode() {
            return 42027;
        }
    }

    public static class GetUserInfoEvent extends ImEvent {
        public int result;
        public UserInfo userInfo;
        public String extra;

        /**
         * param[0] must be a ProfileUpdate and param[4] the extra string; slots 1 to 3 are not
         * read. The UserInfo is keyed by profileId, and each profile field goes into the UserInfo
         * slot the code pairs it with.
         */
        public GetUserInfoEvent(Object[] param) {
            if (param == null) return;
            this.result = 0;
            ProtocolMessages.ProfileUpdate up = (ProtocolMessages.ProfileUpdate) param[0];
            this.userInfo = new UserInfo(Long.valueOf(up.profileId));
            this.userInfo.mUid = up.profileId;
            this.userInfo.mImid = up.updateTime;
            this.userInfo.mPhotoIndex = up.revision;
            this.userInfo.mProfileName = up.bio;
            this.userInfo.mSex = up.sex;
            this.userInfo.mStatus = up.ageGroup;
            this.userInfo.mPhotoUrl = up.avatarUrl;
            this.userInfo.mSign = up.backgroundUrl;
            // Birthday and city are not carried in the update, so they are set to 0 rather than
            // left unset.
            this.userInfo.mBirthDay = 0;
            this.userInfo.mCity = 0;
            this.extra = ((String) param[4]);
        }

        @Override
        public int getEventCode() {
            return 42018;
        }
    }

    public static class AddFriendEvent extends ImEvent {
        public int result;
        public long uid;
        public byte flag;
        public String remark;

        public AddFriendEvent(Object[] param) {
            if (param == null) return;
            this.result = 0;
            this.uid = ((Long) param[0]);
            // param[1] must be a boxed Byte; an Integer in that slot fails the cast with
            // ClassCastException.
            this.flag = ((Byte) param[1]);
            this.remark = ((String) param[2]);
        }

        @Override
        public int getEventCode() {
            return 42009;
        }
    }

    public static class FriendStatusEvent extends ImEvent {
        public int result;
        public long uid;

        public FriendStatusEvent(Object[] param) {
            if (param == null) return;
            // Same slot order as GetFriendStateEvent: result first, uid second.
            this.result = ((Integer) param[0]);
            this.uid = ((Long) param[1]).longValue();
        }

        @Override
        public int getEventCode() {
            return 42024;
        }
    }

    public static class DelFriendEvent extends ImEvent {
        public long uid;
        public int result;

        /**
         * Slot order is the reverse of FriendStatusEvent: uid comes from param[0] and result from
         * param[1].
         */
        public DelFriendEvent(Object[] param) {
            if (param == null) return;
            this.uid = ((Long) param[0]);
            this.result = ((Integer) param[1]);
        }

        @Override
        public int getEventCode() {
            return 42036;
        }
    }

    public static class RemoveUserToBlackListEvent extends ImEvent {
        public int result;
        public int taskId;

        /**
         * result comes from slot 0 and taskId from slot 1; both must be non-null Integers.
         */
        public RemoveUserToBlackListEvent(Object[] param) {
            if (param == null) return;
            this.result = ((Integer) param[0]);
            this.taskId = ((Integer) param[1]);
        }

        @Override
        public int getEventCode() {
            return 42048;
        }

        @Override
        public String toString() {
            return "RemoveUserToBlackListEvent{result=" + this.result + ", taskId=" + this.taskId + '}';
        }
    }

    public static class UpdateMyRemarkEvent extends ImEvent {
        public int result;
        public long targetId;
        public int type;
        public String newRemark;

        public UpdateMyRemarkEvent(Object[] param) {
            if (param == null) {
                return;
            }
            // localInt advances after each read, so the four fields come from param[0] through
            // param[3] in declaration order. Reordering these lines changes which slot feeds which
            // field.
            int localInt = 0;
            this.result = ((Integer) param[(localInt++)]);
            this.targetId = ((Long) param[(localInt++)]);
            this.type = ((Integer) param[(localInt++)]);
            this.newRemark = ((String) param[(localInt++)]);
        }

        @Override
        public int getEventCode() {
            return 42041;
        }

        @Override
        public String toString() {
            return "UpdateMyRemarkEvent{result=" + this.result + ", targetID=" + this.targetId + ", type=" + this.type + ", newRemark='" + this.newRemark + '\'' + '}';
        }
    }

    public static class RecvAddMeReqEvent extends ImEvent {
        public int result;
        public long uid;
        public String nickname;
        public String leftMsg;

        /**
         * result is fixed at 0; uid, nickname and leftMsg come from slots 0 to 2.
         */
        public RecvAddMeReqEvent(Object[] param) {
            if (param == null) return;
            this.result = 0;
            this.uid = ((Long) param[0]);
            this.nickname = ((String) param[1]);
            this.leftMsg = ((String) param[2]);
        }

        @Override
        public int getEventCode() {
            return 42007;
        }

        @Override
        public String toString() {
            return "RecvAddMeReqEvent{result=" + this.result + ", uid=" + this.uid + ", nickname='" + this.nickname + '\'' + ", leftMsg='" + this.leftMsg + '\'' + '}';
        }
    }
}
