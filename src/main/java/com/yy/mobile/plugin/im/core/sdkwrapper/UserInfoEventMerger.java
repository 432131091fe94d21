/*
 * Merges four uid-keyed result maps (online status, simple profile data, a portrait notice and an
 * imid value) into ImUserInfo objects. buildUserInfoList first checks that all four argument
 * holders are non-null. It then walks the uids keyed in the online-status map, starts each builder
 * from the member FriendStore already holds, and applies the four merge helpers in turn. Uids
 * present only in the other maps are never visited. Missing profile data makes mergeSimpleInfo ask
 * IImFriendCore for details rather than fail, and mapValuesEqual separately compares uid-to-text
 * maps.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.im.protocol.ProtocolMessages.FileTransfer;
import com.im.protocol.ProtocolMessages.NoticeItem;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.plugin.im.core.friend.model.ShareCard;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreFactory;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UserInfoEventMerger {

    /**
     * Pairs a uid-keyed value map with a uid-keyed text map; both are stored by reference, so
     * later changes to the caller's maps are visible here.
     */
    private abstract static class EventArgsBase<T> {
        final Map<Long, String> textMap;
        final Map<Long, T> valueMap;

        EventArgsBase(@NonNull Map<Long, T> valueMap, @NonNull Map<Long, String> textMap) {
            this.textMap = textMap;
            this.valueMap = valueMap;
        }
    }

    static final class PhotoInfoArgs
            extends EventArgsBase<NoticeItem> {

        final Map<Long, NoticeItem> getPhotoInfoMap() {
            return valueMap;
        }

        PhotoInfoArgs(Map<Long, NoticeItem> photoInfoMap, Map<Long, String> noticeTextMap) {
            super(photoInfoMap, noticeTextMap);
        }
    }

    static final class OnlineStatusArgs
            extends EventArgsBase<Byte> {

        final Map<Long, Byte> getStatusMap() {
            return valueMap;
        }

        OnlineStatusArgs(Map<Long, Byte> statusMap, Map<Long, String> noticeTextMap) {
            super(statusMap, noticeTextMap);
        }
    }

    static final class SimpleInfoArgs
            extends EventArgsBase<FileTransfer> {

        final Map<Long, FileTransfer> getSimpleInfoMap() {
            return this.valueMap;
        }

        SimpleInfoArgs(Map<Long, FileTransfer> simpleInfoMap, Map<Long, String> noticeTextMap) {
            super(simpleInfoMap, noticeTextMap);
        }
    }


    /**
     * Formats a fixed string resource from the app context through Context.getString(int,
     * Object...), with the given id as its only format argument; mergePhotoInfo passes the notice
     * type here.
     */
    private static String getLocalizedString(int stringId) {
        return AppConfig.getInstance().getAppContext().getString(604505524, stringId);
    }


    static final class ImidListArgs
            extends EventArgsBase<Long> {

        final Map<Long, Long> getImidValueMap() {
            return this.valueMap;
        }

        ImidListArgs(Map<Long, Long> imidValueMap, Map<Long, String> noticeTextMap) {
            super(imidValueMap, noticeTextMap);
        }
    }


    private static void mergeImidInfo(
            @NonNull ImidListArgs imidListArgs,
            @NonNull Long uid, @NonNull ImUserInfo.ImUserInfoBuilder result) {
        // The builder always receives a yyId, 0 when the uid has no entry in the imid map.
        Long yyId =  imidListArgs.getImidValueMap().get(uid);
        result.setYyId(yyId == null ? 0 : yyId);
    }


    private static void mergePhotoInfo(
            @NonNull PhotoInfoArgs photoInfoListNotifyArgs,
            @NonNull Long uid,
            @NonNull ImUserInfo.ImUserInfoBuilder result) {
        NoticeItem noticeItem = photoInfoListNotifyArgs.getPhotoInfoMap().get(uid);
        // Without a notice item, setPortrait is not called and the portrait from the starting
        // builder is kept.
        if (noticeItem != null) {
            // Type 0 uses the notice text as the title; any other type uses
            // getLocalizedString(type), e.g. type 3 gives the fixed resource formatted with 3.
            ShareCard portrait = new ShareCard.ShareCardBuilder()
                    .setType(noticeItem.noticeType)
                    .setTitle(noticeItem.noticeType == 0?
                            noticeItem.noticeText : getLocalizedString(noticeItem.noticeType))
                    .create();
            result.setPortrait(portrait);
        }
    }

    private static void mergeSimpleInfo(
            @NonNull SimpleInfoArgs simpleInfoEventArgs, @NonNull Long uid,
            @NonNull final ImUserInfo.ImUserInfoBuilder result) {
        FileTransfer fileTransfer =
                simpleInfoEventArgs.getSimpleInfoMap().get(uid);
        // With no entry or an empty fileName, as judged by CollectionUtils.isEmpty, a detail
        // request for the uid is sent and the profile fields stay as the builder started.
        if (fileTransfer == null || CollectionUtils.isEmpty(fileTransfer.fileName)) {
            IImFriendCore friendCore = CoreFactory.getCore(IImFriendCore.class);
            friendCore.requestDetailUserInfo(uid);
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug("BaseUserInfoEvents",
                        "mergeUserSimpleInfo simple info uid: %d is empty.", uid);
            }
        } else {
            // FileTransfer fields are reused as profile fields: fileName as nick name, fileType as
            // gender code (1 male, 0 female, otherwise unknown), md5 as signature, fileSize as
            // points and downloadUrl as stage name.
            result.setNickName(fileTransfer.fileName)
                    .setGender(GenderUtil.toGender(fileTransfer.fileType))
                    .setSignature(fileTransfer.md5)
                    .setPoints(fileTransfer.fileSize)
                    .setStageName(fileTransfer.downloadUrl);
        }
    }

    private static void mergeOnlineStatus(
            @NonNull OnlineStatusArgs onlineStatusArgs,
            @NonNull Long uid,
            @NonNull ImUserInfo.ImUserInfoBuilder result) {
        // Only uids with a non-null status byte change online state; the byte goes through
        // OnlineStateUtil, so 3 becomes Busy and 2 becomes Offline.
        Byte status = onlineStatusArgs.getStatusMap().get(uid);
        if (status != null) {
            UserInfo.OnlineState onlineState = OnlineStateUtil.toOnlineState(status.intValue());
            result.setOnlineState(onlineState);
        }
    }


    /**
     * The same reference is equal and a single null is not; sizes must then match. Every key of
     * aMap is looked up in both maps and compared with TextUtils.equals, which treats two nulls as
     * equal. Example: {1:"a"} against {1:"a"} is true, while {1:"a"} against {1:"b"} fails at key
     * 1.
     */
    static boolean mapValuesEqual(Map<Long, String> aMap, Map<Long, String> bMap) {
        if (aMap == bMap) {
            return true;
        }
        if (aMap  == null || bMap == null) {
            return false;
        }
        if (aMap.size() != bMap.size()) {
            return false;
        }
        for (Long key : aMap.keySet()) {
            if (!TextUtils.equals(aMap.get(key), bMap.get(key))) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    static List<ImUserInfo> buildUserInfoList(
            final SimpleInfoArgs simpleInfoArgs,
            final ImidListArgs imidListArgs,
            final PhotoInfoArgs photoInfoArgs,
            final OnlineStatusArgs onlineArgs) {
        // Any null holder aborts the whole merge after logging and returns an immutable empty
        // list, so no partial result is produced.
        if (simpleInfoArgs == null) {
            Logger.error("BaseUserInfoEvents",  "simpleInfoEventArgs is null.");
            return Collections.emptyList();
        }
        if (imidListArgs == null) {
            Logger.error("BaseUserInfoEvents", "imidListEventArgs is null.");
            return Collections.emptyList();
        }
        if (photoInfoArgs == null) {
            Logger.error("BaseUserInfoEvents", "photoInfoListEventArgs is null.");
            return Collections.emptyList();
        }
        if (onlineArgs == null) {
            Logger.error("BaseUserInfoEvents", "onlineStatusListEventArgs is null.");
            return Collections.emptyList();
        }
        // The online-status map alone decides which uids are built; the list is presized to that
        // count.
        Set<Long> _uidSet = onlineArgs.getStatusMap().keySet();
        List<ImUserInfo> result = new ArrayList<>(_uidSet.size());

        for (Long key : _uidSet) {
            // Each builder starts from the stored member, so fields that no merge step sets keep
            // their stored values.
            ImUserInfo oldUserInfo =
                    FriendStore.INSTANCE.getState().getMember(key);
            ImUserInfo.ImUserInfoBuilder builder = new ImUserInfo.ImUserInfoBuilder(oldUserInfo);

            builder.setUserId(key);
            mergeOnlineStatus(onlineArgs, key, builder);
            mergeSimpleInfo(simpleInfoArgs, key, builder);
            mergePhotoInfo(photoInfoArgs, key, builder);
            mergeImidInfo(imidListArgs, key, builder);
            ImUserInfo userInfo = builder.createUserInfo();
            result.add(userInfo);
        }
        return result;
    }
}
