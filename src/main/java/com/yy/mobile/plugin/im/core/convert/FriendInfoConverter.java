/*
 * Maps friend data both ways between the stored ImFriendInfo record and the ImUserInfo model,
 * through two static convert overloads chosen by argument type. The portrait and address ride in
 * ShareCard and PageState objects whose slot names do not match their contents, so both methods
 * must keep the same slot for each field. Changing a slot in one method without the other would
 * scramble photos or locations on a round trip.
 */
package com.yy.mobile.plugin.im.core.convert;

import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.plugin.im.core.friend.model.PageState;
import com.yy.mobile.plugin.im.core.friend.model.ShareCard;

/**
 * 好友信息的转换类
 */
public class FriendInfoConverter {

    /**
     * Returns null for null input. The portrait's slots go back to the photo fields they were
     * filled from (title = photo url, type = photo index, icon url / subtitle / content = 100, 144,
     * 640) and the address to area, city and province.
     */
    public static ImFriendInfo convert(ImUserInfo userInfo) {
        // Starts as null so that a null argument falls straight through to the return.
        ImFriendInfo friendInfo = null;
        if (userInfo != null) {
            friendInfo = new ImFriendInfo();
            friendInfo.id = userInfo.getUserId();
            friendInfo.imId = userInfo.getYyId();
            friendInfo.nickName = userInfo.getNickName();
            friendInfo.sex = userInfo.getGender();
            friendInfo.sign = userInfo.getSignature();
            friendInfo.onlineStatus = userInfo.getOnlineState();
            friendInfo.birthDay = userInfo.getBirthday();
            // The portrait is dereferenced five times with no null check, so the caller must
            // supply a user whose portrait is set; the address and channel state below are
            // optional.
            friendInfo.headPhotoUrl = userInfo.getPortrait().getTitle();
            friendInfo.headPhotoIndex = userInfo.getPortrait().getType();
            friendInfo.headPhotoUrl_100_100 = userInfo.getPortrait().getIconUrl();
            friendInfo.headPhotoUrl_144_144 = userInfo.getPortrait().getSubtitle();
            friendInfo.headPhotoUrl_640_640 = userInfo.getPortrait().getContent();
            // When the address is null this is skipped, and area, city and province keep whatever
            // a new ImFriendInfo holds.
            if (userInfo.getAddress() != null) {
                friendInfo.area = userInfo.getAddress().getPageIndex();
                friendInfo.city = userInfo.getAddress().getTotal();
                friendInfo.province = userInfo.getAddress().getPageSize();
            }
            // Same guard for the channel: its name goes to channelsign and its id to
            // channelvalueid.
            if (userInfo.getChannelState() != null) {
                friendInfo.channelsign = userInfo.getChannelState().getChannelName();
                friendInfo.channelvalueid = userInfo.getChannelState().getChannelId();
            }
            friendInfo.intro = userInfo.getDescription();
            friendInfo.jiFen = userInfo.getPoints();
            friendInfo.resume = userInfo.getResume();
            friendInfo.version = userInfo.getVersion();
            friendInfo.folderId = userInfo.getFolderId();
            friendInfo.folderName = userInfo.getFolderName();
            // Remarks travel in reserve1, and the reverse method reads them back from that same
            // field, while reserve2 and reserve3 keep their own names.
            friendInfo.reserve1 = userInfo.getRemarks();
            friendInfo.reserve2 = userInfo.getReserve2();
            friendInfo.reserve3 = userInfo.getReserve3();
            friendInfo.mStageName = userInfo.getStageName();
        }
        return friendInfo;
    }

    /**
     * The reverse of convert(ImUserInfo). Returns null for null input.
     */
    public static ImUserInfo convert(ImFriendInfo friendInfo) {
        if (friendInfo == null) {
            return null;
        }
        // Unlike the forward method, this always builds a portrait, an address and a channel
        // state. A round trip therefore turns a null address or channel state into objects filled
        // from the record's fields, even if those fields are empty.
        return new ImUserInfo.ImUserInfoBuilder()
                .setUserId(friendInfo.id)
                .setYyId(friendInfo.imId)
                .setNickName(friendInfo.nickName)
                .setGender(friendInfo.sex)
                .setSignature(friendInfo.sign)
                .setOnlineState(friendInfo.onlineStatus)
                .setBirthday(friendInfo.birthDay)
                .setPortrait(new ShareCard.ShareCardBuilder()
                        .setType(friendInfo.headPhotoIndex)
                        .setTitle(friendInfo.headPhotoUrl)
                        .setIconUrl(friendInfo.headPhotoUrl_100_100)
                        .setSubtitle(friendInfo.headPhotoUrl_144_144)
                        .setContent(friendInfo.headPhotoUrl_640_640)
                        .create())
                .setAddress(new PageState.PageStateBuilder()
                        .setPageIndex(friendInfo.area)
                        .setTotal(friendInfo.city)
                        .setPageSize(friendInfo.province)
                        .create())
                .setChannelState(new ImUserInfo.ChannelState2(friendInfo.channelsign, friendInfo.channelvalueid))
                .setDescription(friendInfo.intro)
                .setPoints(friendInfo.jiFen)
                .setResume(friendInfo.resume)
                .setVersion(friendInfo.version)
                .setFolderId(friendInfo.folderId)
                .setFolderName(friendInfo.folderName)
                .setRemarks(friendInfo.reserve1)
                .setReserve2(friendInfo.reserve2)
                .setReserve3(friendInfo.reserve3)
                .setStageName(friendInfo.mStageName)
                .createUserInfo();
    }
}
