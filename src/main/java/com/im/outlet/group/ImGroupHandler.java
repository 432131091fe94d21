/*
 * Declares the abstract callbacks a subclass implements for group, folder and discussion-group
 * events; each is bound by a MessageHandler annotation to its own numeric id, and the constructor
 * passes a Looper to the YYHandler base. Results arrive as scalars, as Integer-keyed maps of
 * ImGroupPackets types, or as uid sets and lists. No id repeats within the class or in
 * ImAppGroupHandler, but several callback names recur there with other ids, some with the same
 * parameters and some with a different order or types.
 */
package com.im.outlet.group;

import android.os.Looper;

import com.im.protocol.ImGroupPackets;
import com.im.protocol.ProtocolMessages;
import com.yy.mobile.YYHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class ImGroupHandler extends YYHandler {

    public ImGroupHandler(Looper mainLooper) {
        super(mainLooper);
    }

    @MessageHandler(message = 43047)
    public abstract void onGetGroupOrFoldRoleList(int tattoo, Map<Integer, ImGroupPackets.LongByteMapPacket> request, Map<Integer, ImGroupPackets.ShortIdListPacket> roleList);

    @MessageHandler(message = 43001)
    public abstract void onGetGroupPropertyRes(Map<Integer, ImGroupPackets.TopicPacket> properties);

    @MessageHandler(message = 43005)
    public abstract void onGetFolderPropertyRes(int request, Map<Integer, ImGroupPackets.VersionInfoPacket> properties);

    @MessageHandler(message = 43006)
    public abstract void onGetGroupSimplePropertyRes(Map<Integer, ImGroupPackets.SequencedTextPacket> properties);

    @MessageHandler(message = 43007)
    public abstract void onGetFolderSimplePropertyRes(int request, Map<Integer, ImGroupPackets.NamedIntPacket> properties);

    /**
     * Same Integer-keyed IntIntMapPacket map as onGetDiscussGroupListRes, which also takes a
     * leading int, and as ImAppGroupHandler's group-list callbacks.
     */
    @MessageHandler(message = 43004)
    public abstract void onGetGroupListRes(Map<Integer, ImGroupPackets.IntIntMapPacket> groups);

    @MessageHandler(message = 43017)
    public abstract void onGetGroupListTimeout(int request);

    /**
     * Parameter types match ImAppGroupHandler's 43060 callback exactly.
     */
    @MessageHandler(message = 43002)
    public abstract void onJoinGroupOrFolderRes(int request, long appZoneId, int subsidUid, int appGroupType, long subsidGroupId, byte hasPassword);

    @MessageHandler(message = 43028)
    public abstract void onAddNewUserToGroupOrFolder(int request, boolean appType, int subsidUid, int appGroupType, long subsidGroupId, long uid, byte hasPassword);

    @MessageHandler(message = 43003)
    public abstract void onSetGrpMsgRcvModeRes(int request, int subUid, int appType, int appGroupType);

    /**
     * Shares its first five parameter types with onRejectUserJoinGrpOrFldBroc (43072), which lacks
     * the trailing byte.
     */
    @MessageHandler(message = 43011)
    public abstract void onRejectUserJoinGrpOrFld(int request, int subUid, long appZoneId, long subsidGroupId, String appType, byte hasPassword);

    @MessageHandler(message = 43072)
    public abstract void onRejectUserJoinGrpOrFldBroc(int request, int subUid, long appZoneId, long subsidGroupId, String appType);

    /**
     * Same parameter types as ImAppGroupHandler's onDismissGrp (43077), while this class's
     * onDismissGrp takes a long then two Strings after its two ints.
     */
    @MessageHandler(message = 43012)
    public abstract void onDismissFld(int request, int subUid, int appGroupType, long subsidGroupId, String subsidUid);

    @MessageHandler(message = 43010)
    public abstract void onDismissGrp(int request, int subUid, long appZoneId, String appGroupType, String subsidGroupId);

    /**
     * The two ArrayList<Long> parameters come muted first, then refused, the reverse of
     * ImAppGroupHandler's 43067 callback; onKickUserOutOfGrpOrFldRes below uses the same
     * muted-first order.
     */
    @MessageHandler(message = 43009)
    public abstract void onKickGrpOrFldMemberNotify(int request, int subUid, int appGroupType, long subsidGroupId, String nick, boolean appType, ArrayList<Long> mutedUides, ArrayList<Long> refusedUides, Map<Long, Integer> refusedReason);

    @MessageHandler(message = 43008)
    public abstract void onGetGroupByAlaisIdRes(int request, int subUid, int appZoneId, long appGroupType, int subsidGroupId, String subsidUid);

    @MessageHandler(message = 43048)
    public abstract void onKickUserOutOfGrpOrFldRes(int request, int subUid, int appGroupType, long subsidGroupId, String nick, boolean appType, ArrayList<Long> mutedUides, ArrayList<Long> refusedUides, Map<Long, Integer> refusedReason);

    /**
     * Receives one NamedIntPacket, the value type in onGetFolderSimplePropertyRes's map.
     */
    @MessageHandler(message = 43022)
    public abstract void onNewFolderSimplePropsRes(int request, ImGroupPackets.NamedIntPacket props);

    /**
     * Receives one TopicPacket, the value type in onGetGroupPropertyRes's map, with no leading
     * int.
     */
    @MessageHandler(message = 43021)
    public abstract void onNewGroupDetialPropsRes(ImGroupPackets.TopicPacket props);

    /**
     * Same int, int, int, long list as onNewGroupNotify below and ImAppGroupHandler's 43058
     * callback.
     */
    @MessageHandler(message = 43024)
    public abstract void onNewGroupFolderBroc(int request, int subUid, int appGroupType, long subsidGroupId);

    @MessageHandler(message = 43023)
    public abstract void onNewGroupNotify(int request, int subUid, int appGroupType, long subsidGroupId);

    @MessageHandler(message = 43025)
    public abstract void onNotifyNewFolder(int request, ImGroupPackets.ChannelInfoPacket folder);

    @MessageHandler(message = 43026)
    public abstract void onInviteUserToGroupOrFolder(int request, int subUid, long subsidGroupId, long appGroupType, int appZoneId, String subsidUid, String nick, int zone);

    @MessageHandler(message = 43027)
    public abstract void onAcceptedInvitationToGroupOrFolderNotify(int request, int subUid, int appGroupType, long subsidGroupId, long appZoneId, int inviterUid, boolean appType);

    @MessageHandler(message = 43013)
    public abstract void onQuitGroupOrFolderNotify(int request, int subUid, int appGroupType, long subsidGroupId, boolean appType);

    @MessageHandler(message = 43014)
    public abstract void onJoinGroupWithVerifyNotifyRes(int request, int subUid, int appGroupType, long subsidGroupId, long adminSubUid, String question);

    /**
     * Starts with a long id and an int result instead of the leading int most callbacks here take;
     * onGrpFldUnbanMe keeps the first three and drops the timeout and text.
     */
    @MessageHandler(message = 43015)
    public abstract void onGrpFldBanMe(long id, int res, int appType, int banTimeout, String why);

    @MessageHandler(message = 43016)
    public abstract void onGrpFldUnbanMe(long id, int res, int appType);

    @MessageHandler(message = 43018)
    public abstract void onAddGrpListRes(int request);

    @MessageHandler(message = 43020)
    public abstract void onGetGroupLogoUrlRes(Map<Integer, String> resList);

    @MessageHandler(message = 43029)
    public abstract void onGetGrpFldChatBanListNotify(int request, Map<Integer, ProtocolMessages.IdListMessage> banList);

    @MessageHandler(message = 43030)
    public abstract void onRecvJoinGroupRequest(int request, long remoteUid, String subsidGroupId);

    @MessageHandler(message = 43031)
    public abstract void onRecvJoinFolderRequest(int request, int res, long subsidGroupId, String appZoneId);

    @MessageHandler(message = 43032)
    public abstract void onInviteToGroupFromChannel(int request, long subsidServerId, long targetGroupId, int channelType, String sourceGroupId, String subsidUid);

    @MessageHandler(message = 43033)
    public abstract void onAcceptedInvitationToGroupFromChannelNotify(int request, int subUid, long subsidGroupId, long appZoneId);

    @MessageHandler(message = 43034)
    public abstract void onSetGroupAliasRes(int request, int subUid, String subsidGroupId);

    @MessageHandler(message = 43036)
    public abstract void onNotifyGroupPropsChange(int request, long appZoneId, Map<String, String> operation);

    @MessageHandler(message = 43039)
    public abstract void onGetDetailGMemberInfoRes(int request, ArrayList<ImGroupPackets.GroupInfoPacket> groupList);

    @MessageHandler(message = 43038)
    public abstract void onGMemberInfoChange(int request, long appZoneId, String remoteUid, int remoteZone, String newDescription, String desc, String alias, String nickname, boolean reasonCode);

    @MessageHandler(message = 43040)
    public abstract void onNewDiscussionGroupNotify(int request, int subUid, long appZoneId, ArrayList<Long> newGroupIds);

    @MessageHandler(message = 43041)
    public abstract void onInviteJoinDiscussionGroupNotify(int request, int subUid, long appZoneId, ArrayList<Long> operatorUid);

    @MessageHandler(message = 43042)
    public abstract void onQuitDiscussionGroupNotify(int request, int subUid, long appZoneId);

    @MessageHandler(message = 43035)
    public abstract void onUpdateGroupPropsRes(int request, int appType, Map<String, String> props);

    /**
     * Matches onGMemberInfoChange's parameters with an extra int inserted second.
     */
    @MessageHandler(message = 43037)
    public abstract void onSetGMemberInfoRes(int request, int subUid, long appZoneId, String remoteUid, int remoteZone, String newDescription, String desc, String alias, String nickname, boolean reasonCode);

    @MessageHandler(message = 43051)
    public abstract void onGetGroupMemberPagesRes(int request, int subUid, int appType, int count);

    @MessageHandler(message = 43052)
    public abstract void onGetGroupPageMembersRes(int request, int subUid, Collection<Long> uids, int count);

    @MessageHandler(message = 43099)
    public abstract void onGetDiscussGroupListRes(int request, Map<Integer, ImGroupPackets.IntIntMapPacket> groupIds);

    @MessageHandler(message = 43053)
    public abstract void onGetImportChannelTimesRes(int request, Map<Long, Integer> importTimes);

    /**
     * Boxed parameters identical to ImAppGroupHandler's 43068 callback; unboxing a null one would
     * throw NullPointerException.
     */
    @MessageHandler(message = 43056)
    public abstract void onInviteJoinGrpOrFldRes(Integer subUid, Integer appGroupType, Long groupId, Integer time, Map<Long, Integer> requestUids);

    /**
     * Differs from onImportChannelRes (43054) only in the third parameter, a Long here and an
     * Integer there; both are boxed and end with two Set<Long> values.
     */
    @MessageHandler(message = 43055)
    public abstract void onImportChannelRoc(Integer subUid, Integer appGroupType, Long path, Long subsidGroupId, Map<Integer, ImGroupPackets.LongSetPacket> messageTypes, Set<Long> infoMap2Queue, Set<Long> infoQueue2Map);

    @MessageHandler(message = 43054)
    public abstract void onImportChannelRes(Integer subUid, Integer appGroupType, Integer id, Long subsidGroupId, Map<Integer, ImGroupPackets.LongSetPacket> groupChannelMap, Set<Long> map2Queue, Set<Long> queue2Map);

    @MessageHandler(message = 43057)
    public abstract void onRejectUserJoinGrpOrFldRes(int request, int subUid, long appZoneId, long subsidGroupId);

    /**
     * The four admin callbacks 43043 to 43046 share one int, int, int, long, long list, the same
     * as ImAppGroupHandler's 43078 to 43081, so only the id tells a set from a revoke or a result
     * from a notice.
     */
    @MessageHandler(message = 43046)
    public abstract void onGroupOrFoldAdminRevokeNotify(int request, int subUid, int appGroupType, long subsidGroupId, long uid);

    @MessageHandler(message = 43045)
    public abstract void onRevokeGroupOrFoldAdminRes(int request, int subUid, int appGroupType, long subsidGroupId, long uid);

    @MessageHandler(message = 43088)
    public abstract void onCopyMemberToFolderNotify(int request, long subsidGroupId, int appGroupType, int flag, int count, Collection<Long> infoQueue);

    @MessageHandler(message = 43044)
    public abstract void onGroupOrFoldAdminSetNotify(int request, int subUid, int appGroupType, long subsidGroupId, long uid);

    @MessageHandler(message = 43043)
    public abstract void onSetGroupOrFoldAdminRes(int request, int subUid, int appGroupType, long subsidGroupId, long uid);

    @MessageHandler(message = 43100)
    public abstract void onImGetGroupMemberSumRes(int request, int subUid, int appGroupType);

    /**
     * Receives only a collection of StatsPacket, with no leading int.
     */
    @MessageHandler(message = 43050)
    public abstract void onGetGroupBindWithChannelInfoRes(Collection<ImGroupPackets.StatsPacket> bindInfos);

    @MessageHandler(message = 43049)
    public abstract void onBindGroupWithChannelRes(int request, int subUid, int appGroupType, long subsidGroupId);

    @MessageHandler(message = 43076)
    public abstract void onGroupLogoUrlUpdatedBroc(int request, int subUid, long appZoneId, String appGroupType, int subsidGroupId);

    /**
     * Receives two Integer-keyed maps of IdListPacket after the leading int, one named for groups
     * and one for folders.
     */
    @MessageHandler(message = 43087)
    public abstract void onGetGroupFoldersRes(int request, Map<Integer, ImGroupPackets.IdListPacket> groupIds, Map<Integer, ImGroupPackets.IdListPacket> folders);

}
