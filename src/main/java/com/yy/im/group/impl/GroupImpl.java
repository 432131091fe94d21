/*
 * Keeps one shared cache of GroupInfo objects keyed by group or sub-group id, and turns each group
 * operation into a request object that it hands to the ImOutlet request sender. The cache is
 * filled only by onGetGroupListRes, which also pushes the ids it finds out through GroupOutlet.
 * The constructor registers the instance as a listener through ImManager. release unregisters it,
 * empties the cache and drops the singleton, so the next getInstance call builds and registers a
 * fresh instance. Request methods return 0 right after sending, and no reply is awaited here.
 */
package com.yy.im.group.impl;

import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.CollectionUtils;
import com.im.util.IdUtils;
import com.im.util.PacketUtils;
import com.im.entity.types.GroupInfoTypes;
import com.im.entity.types.GroupListTypes;
import com.im.entity.request.group.GroupRequests;
import com.im.outlet.ImOutlet;
import com.im.outlet.group.GroupOutlet;
import com.yy.im.ImManager;
import com.yy.im.group.GroupInfo;
import com.yy.im.group.SubGroupInfo;
import com.yy.im.group.IGroup;
import com.yy.im.group.GroupEvents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GroupImpl implements IGroup {
    private static final String TAG = "GroupImpl";
    /**
     * Created lazily under the class lock in getInstance and reset to null by release.
     */
    private static GroupImpl sInstance = null;

    /**
     * Locking on the class means concurrent first calls build only one instance, so the
     * constructor's listener registration runs once per instance.
     */
    public static GroupImpl getInstance() {
        synchronized (GroupImpl.class) {
            if (sInstance == null) {
                sInstance = new GroupImpl();
            }

            return sInstance;
        }
    }

    /**
     * A ConcurrentHashMap, because onGetGroupListRes writes to it without the object lock that the
     * getters hold.
     */
    private Map<Long, GroupInfo> mGroupInfos = new ConcurrentHashMap<Long, GroupInfo>();

    private GroupImpl() {
        registerListener(this);
    }

    /**
     * After this runs, a later getInstance constructs a new instance, which registers itself again
     * and starts with an empty cache.
     */
    public void release() {
        unregisterListener(this);
        mGroupInfos.clear();
        sInstance = null;
    }

    @Override
    public synchronized Map<Long, GroupInfo> getGroupInfoMap() {
        return mGroupInfos;
    }

    @Override
    public synchronized GroupInfo getGroupInfo(long groupId) {
        return mGroupInfos.get(groupId);
    }

    /**
     * event.groups maps an outer group id to a RecvModes whose intMap maps an inner id to a
     * receive mode, where inner id 0 stands for the outer group itself. Each inner entry either
     * reuses a cached object, creates a SubGroupInfo for a new inner id that differs from the
     * outer one, or creates a GroupInfo for the outer id. Its receive mode is then stored on that
     * object.
     */
    public void onGetGroupListRes(GroupEvents.GetGroupListResEvent event) {
        Map<Integer, GroupListTypes.RecvModes> groupListToRecvMode = event.groups;

        Logger.log(TAG, "onGetGroupListRes groupListToRecvMode.size = "
                + CollectionUtils.size(groupListToRecvMode));

        if (groupListToRecvMode != null) {
            List<Long> allGroup = new ArrayList<Long>();
            for (Map.Entry<Integer, GroupListTypes.RecvModes> entry : groupListToRecvMode
                    .entrySet()) {

                List<Long> groups = new ArrayList<Long>();

                for (Map.Entry<Integer, Integer> gourpInfo : entry.getValue().intMap
                        .entrySet()) {
                    GroupInfo info;
                    // Example: for outer 100, inner key 0 gives cache key 100 and inner key 205
                    // gives cache key 205.
                    long cachedKey = gourpInfo.getKey() != 0 ? (long) gourpInfo.getKey()
                            : (long) entry.getKey();
                    if (mGroupInfos.containsKey(cachedKey)) {
                        info = mGroupInfos.get(cachedKey);
                    } else if (gourpInfo.getKey() != 0
                            && entry.getKey().intValue() != gourpInfo.getKey().intValue()) {
                        // a sub group of the group in entry
                        info = new SubGroupInfo(entry
                                .getKey(), gourpInfo.getKey());
                        // Only newly created sub groups go into the per-group list, so sub groups
                        // already cached are not sent again in the B message.
                        mGroupInfos.put((long) gourpInfo.getKey(), info);
                        groups.add((long) gourpInfo.getKey());
                    } else {
                        // Reached for inner key 0, or for an inner key equal to the outer id (100
                        // inside 100), provided the key was not already cached.
                        info = new GroupInfo(entry.getKey());
                        mGroupInfos.put(info.mGroupId, info);
                    }
                    // Runs for cached and new objects alike, so each response refreshes the
                    // receive mode.
                    info.mMsgRecvMode = gourpInfo.getValue();
                }

                allGroup.add((long) entry.getKey());
                // Sent once per outer group, even when no new sub groups were found and the array
                // is empty.
                GroupOutlet.sendIntIdsMessageB((int) entry.getKey(),
                        ListUtils.toArray(groups));
            }
            // Carries every outer group id in the response, whether it was newly cached or not.
            GroupOutlet.sendIdsMessageF(ListUtils.toArray(allGroup));
        }
        // Placed outside the null check, so this message goes out even when the event carries no
        // group map.
        GroupOutlet.sendEmptyMessageO();
    }

    @Override
    public int createGroup(String groupNickname, String groupName, String bulletin) {
        // The fixed short values, the -1 and the empty string are passed unchanged on every call,
        // and no group id comes back from this method.
        GroupRequests.StringShortMessage createGroup = new GroupRequests.StringShortMessage(
                groupNickname, groupName, bulletin, Short.parseShort(String.valueOf(1)),
                Short.parseShort(String.valueOf(0)), Short
                .parseShort("1"),Short
                .parseShort("1"),-1, "");
        ImOutlet.getInstance().getRequestSender().send(createGroup);
        return 0;
    }

    @Override
    public int refreshGroupList() {
        GroupRequests.RefreshGroupListRequest refreshGroupListRequest = new GroupRequests.RefreshGroupListRequest();
        ImOutlet.getInstance().getRequestSender().send(refreshGroupListRequest);
        return 0;
    }

    @Override
    public int setGroupFlag(int flag) {
        GroupRequests.SetGroupFlagRequest message = new GroupRequests.SetGroupFlagRequest(
                (int)flag, flag);
        ImOutlet.getInstance().getRequestSender().send(message);
        return 0;
    }

    @Override
    public int setMemberRole(int gid, int uid) {

        GroupRequests.SetMemberRoleRequest setMemberRole = new GroupRequests.SetMemberRoleRequest(
        (int) gid, (int) gid,(int)uid);
        ImOutlet.getInstance().getRequestSender().send(setMemberRole);
        return 0;
    }

    @Override
    public int inviteMembers(int gid, Set<Long> uids, String inviteMsg) {
        Set<Integer> memberList = new HashSet<Integer>();
        for (Long uid : uids) {
            // Ids are narrowed through IdUtils.toIntId, and the HashSet keeps only one entry when
            // two uids map to the same int.
            memberList.add( IdUtils.toIntId(uid) );
        }
        GroupRequests.InviteMembersRequest inviteMemberRequest = new GroupRequests.InviteMembersRequest(
                (int) gid, (int) gid, memberList, inviteMsg, "", 0);
        ImOutlet.getInstance().getRequestSender().send(inviteMemberRequest);
        return 0;
    }

    @Override
    public int deleteGroup(int gid) {
        return 0;
    }

    @Override
    public int removeMember(int gid, long uid) {
        int validUid = (int)IdUtils.toIntId(uid);
        GroupRequests.RemoveMemberRequest removeMember = new GroupRequests.RemoveMemberRequest(
                gid, validUid);
        ImOutlet.getInstance().getRequestSender().send(removeMember);
        return 0;
    }

    @Override
    public int setMemberNickname(int gid, long uid, String nickname) {
        int validUid = (int)IdUtils.toIntId(uid);
        GroupRequests.SetMemberNicknameRequest message = new GroupRequests.SetMemberNicknameRequest(gid,
                1, validUid, nickname);
        ImOutlet.getInstance().getRequestSender().send(message);
        return 0;
    }

    @Override
    public int modifyGroupName(int gid, long apponinter, String name) {
        GroupRequests.ModifyGroupNameRequest message = new GroupRequests.ModifyGroupNameRequest(
                (int) gid, name);
        ImOutlet.getInstance().getRequestSender().send(message);
		return 0;
    }

    @Override
    public int addMembers(int gid, Collection<Long> members) {
        // Unlike inviteMembers, this ArrayList keeps duplicates and the order of the input.
        Collection<Integer> memberList = new ArrayList<Integer>();
        for (Long uid : members) {
            memberList.add((int)IdUtils.toIntId(uid));
        }
        GroupRequests.AddMembersRequest addMembersRequest = new GroupRequests.AddMembersRequest(
        (int) gid, (int) gid, memberList);
        ImOutlet.getInstance().getRequestSender().send(addMembersRequest);
		return 0;
    }

    @Override
    public int setAdmin(int gid, long uid) {
        int validUid = (int)IdUtils.toIntId(uid);
        GroupRequests.SetAdminRequest integerIntegerLongMessage = new GroupRequests.SetAdminRequest(
                (int) gid, (int) gid, validUid);
        ImOutlet.getInstance().getRequestSender().send(integerIntegerLongMessage);
        return 0;
    }

    @Override
    public int requestGroupInfos(Collection<Integer> gids) {
        // null when the ids fit into a single request
        List<List<Integer>> packets = PacketUtils.split(gids);
        // Otherwise one GroupIdsRequest is sent per chunk, in the order that PacketUtils.split
        // returns them.
        if (packets == null) {
            GroupRequests.GroupIdsRequest groupIdsMsg = new GroupRequests.GroupIdsRequest(gids);
            ImOutlet.getInstance().getRequestSender().send(groupIdsMsg);
        } else {
            for (List<Integer> list : packets) {
                GroupRequests.GroupIdsRequest groupIdsMsg = new GroupRequests.GroupIdsRequest(list);
                ImOutlet.getInstance().getRequestSender().send(groupIdsMsg);
            }
        }
        return 0;
    }

    @Override
    public int updateGroupInfo(int gid, GroupInfo groupInfo) {
        // Each field that is set in groupInfo adds its UpdateMask flag and sends its value, while
        // an unset field is sent as an empty string or -1 and its flag stays clear. Example: with
        // only name and logo index set, mask = NAME + LOGO_INDEX and the bulletin goes out as "".
        String name = "";
        // bit mask of the fields to update
        int mask = 0;
        if(groupInfo.mProfileName != null){
            mask += GroupInfoTypes.UpdateMask.NAME.shortValue();
            name = groupInfo.mProfileName;
        }
        String bulletin = "";
        if(groupInfo.mGroupBulletin != null){
            mask += GroupInfoTypes.UpdateMask.BULLETIN.shortValue();
            bulletin = groupInfo.mGroupBulletin;
        }

        // Group type, reserved, receive mode and voice chat position are fixed constants on every
        // update and are never read from groupInfo.
        Short groupType = 0b0100;
        Short reserved = (short) 2;
        Short msgRecvMode = (short) -1;

        short voiceChatPos = -1;

        int logoIndex = -1;
        if(groupInfo.mLogoIndex != null) {
            mask += GroupInfoTypes.UpdateMask.LOGO_INDEX.shortValue();
            logoIndex = groupInfo.mLogoIndex;
        } else {
        	logoIndex = -1;
        }

        // Short.parseShort throws NumberFormatException if the summed mask exceeds 32767.
        Short _mask = Short.parseShort(String.valueOf(mask));

        // The group id sent is groupInfo.mGroupId narrowed to int.
        GroupRequests.UpdateGroupInfoRequest groupInfoRequest = new GroupRequests.UpdateGroupInfoRequest(
        	(int)groupInfo.mGroupId, name, "", bulletin, groupType, reserved,
        	msgRecvMode, voiceChatPos, logoIndex, "", _mask);
        ImOutlet.getInstance().getRequestSender().send(groupInfoRequest);
        return 0;
    }

    @Override
    public int registerListener(Object callback) {
        // Passes through whatever ImManager.postStart returns.
        return ImManager.getInstance().postStart(callback);
    }

    @Override
    public int unregisterListener(Object callback) {
        return ImManager.getInstance().postStop(callback);
    }

}
