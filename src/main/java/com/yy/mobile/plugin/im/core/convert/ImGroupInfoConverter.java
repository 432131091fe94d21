/*
 * Converts group data field by field in both directions between ImGroupInfo's public fields and a
 * builder-made GroupProfile. The field names on the two sides differ (logoIndex pairs with
 * memberLimit, groupBulletin with logoUrl), but both methods use the same pairing, so a change to
 * one direction must be mirrored in the other. toGroupDataMap applies toGroupData to each map
 * entry and keeps only the profiles whose hasIdentity returns true.
 */
package com.yy.mobile.plugin.im.core.convert;

import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.core.friend.model.GroupProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * 群信息的转换类
 */
public class ImGroupInfoConverter {

    /**
     * Returns null for null input. Otherwise it returns a new ImGroupInfo with each field taken
     * from the GroupProfile getter paired with it.
     */
    public static ImGroupInfo toImGroupInfo(GroupProfile groupData) {
        ImGroupInfo groupInfo = null;
        if (groupData != null) {
            groupInfo = new ImGroupInfo();
            groupInfo.groupId = groupData.getGroupId();
            groupInfo.folderId = groupData.getSubGroupId();
            groupInfo.aliasId = groupData.getOwnerId();
            groupInfo.groupName = groupData.getGroupName();
            groupInfo.folderName = groupData.getAlias();
            groupInfo.logoIndex = groupData.getMemberLimit();
            groupInfo.logoUrl = groupData.getIntroduction();
            groupInfo.allowAdHocChat = groupData.isSearchable();
            groupInfo.authMode = groupData.getAuthMode();
            groupInfo.topicMod = groupData.getTopicMode();
            groupInfo.msgRcvMode = groupData.getMsgReceiveMode();
            groupInfo.category = groupData.getLevel();
            groupInfo.subCategory = groupData.getCategoryId();
            groupInfo.createTime = groupData.getSortOrder();
            groupInfo.groupBulletin = groupData.getLogoUrl();
            groupInfo.groupDesc = groupData.getBannerUrl();
            groupInfo.isPrivate = groupData.isVerified();
            groupInfo.isBanMe = groupData.isHidden();
            groupInfo.reserve1 = groupData.getWelcomeText();
            groupInfo.reserve2 = groupData.getNoticeText();
            groupInfo.reserve3 = groupData.getRuleText();
        }
        return groupInfo;
    }

    /**
     * Unlike toImGroupInfo, there is no null check: a null argument throws NullPointerException on
     * the first field read.
     */
    public static GroupProfile toGroupData(ImGroupInfo imGroupInfo) {
        GroupProfile.GroupProfileBuilder groupProfileBuilder = new GroupProfile.GroupProfileBuilder();
        groupProfileBuilder.setGroupId(imGroupInfo.groupId)
                .setSubGroupId(imGroupInfo.folderId)
                .setOwnerId(imGroupInfo.aliasId)
                .setGroupName(imGroupInfo.groupName)
                .setAlias(imGroupInfo.folderName)
                .setMemberLimit(imGroupInfo.logoIndex)
                .setIntroduction(imGroupInfo.logoUrl)
                .setSearchable(imGroupInfo.allowAdHocChat)
                .setAuthMode(imGroupInfo.authMode)
                .setTopicMode(imGroupInfo.topicMod)
                .setMsgReceiveMode(imGroupInfo.msgRcvMode)
                .setLevel(imGroupInfo.category)
                .setSortOrder(imGroupInfo.createTime)
                .setCategoryId(imGroupInfo.subCategory)
                .setLogoUrl(imGroupInfo.groupBulletin)
                .setBannerUrl(imGroupInfo.groupDesc)
                .setVerified(imGroupInfo.isPrivate)
                .setHidden(imGroupInfo.isBanMe)
                .setWelcomeText(imGroupInfo.reserve1)
                .setNoticeText(imGroupInfo.reserve2)
                .setRuleText(imGroupInfo.reserve3);
        return groupProfileBuilder.create();
    }

    /**
     * Always returns a non-null map, which is empty for null input. Entries keep their keys, and
     * any entry whose profile fails hasIdentity is dropped. Example: {1→A, 2→B} where only A's
     * profile has an identity yields {1→profile of A}. A null value in the input throws
     * NullPointerException inside toGroupData.
     */
    public static Map<Long, GroupProfile> toGroupDataMap(Map<Long, ImGroupInfo> groupInfoMap) {
        Map<Long, GroupProfile> groupDataMap = new HashMap<>();
        if (groupInfoMap != null) {
            groupDataMap = new HashMap<>();
            for (Long imUid : groupInfoMap.keySet()) {
                GroupProfile groupData = toGroupData(groupInfoMap.get(imUid));
                if (groupData.hasIdentity()) {
                    groupDataMap.put(imUid, groupData);
                }
            }
        }
        return groupDataMap;
    }

}
