/*
 * Event classes that unpack a raw Object[] argument array by position into typed public fields,
 * and each one reports a fixed event code. Two of them convert protocol profile types into
 * UserInfo objects field by field. The others store the array elements as they are.
 */
package com.yy.im.user;

import com.im.entity.types.UserTypes;
import com.yy.im.ImEvent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class UserEvents {
    public static class GetUserDetailInfoEvent extends ImEvent {

        public int mResult;
        public UserInfo mUserInfo;

        /**
         * args[0] must be an Integer result and args[1] a FullUserProfile. Null args leaves
         * mResult at 0 and mUserInfo null, and a null args[0] throws NullPointerException on
         * unboxing.
         */
        public GetUserDetailInfoEvent(Object[] args) {
            if (args != null) {
                mResult = (Integer) args[0];
                UserTypes.FullUserProfile profile = (UserTypes.FullUserProfile) args[1];
                // The UserInfo(Long) constructor also sets mStatus to 2, and mUid is then assigned
                // the same value again.
                mUserInfo = new UserInfo(profile.userId);
                mUserInfo.mUid = profile.userId;
                mUserInfo.mImid = profile.registerTime;
                mUserInfo.mPhotoIndex = profile.birthYear;
                mUserInfo.mProfileName = profile.userName;
                mUserInfo.mSex = profile.userType;
                mUserInfo.mHeadPhotoUrl_Basic = profile.phone;
                mUserInfo.mHeadPhotoUrl_100_100 = profile.email;
                mUserInfo.mHeadPhotoUrl_144_144 = profile.address;
                mUserInfo.mHeadPhotoUrl_640_640 = profile.company;
                mUserInfo.mSign = profile.homeUrl;
                mUserInfo.mBirthDay = profile.regionCode;
                mUserInfo.mCity = profile.levelValue;
                mUserInfo.mIntro = profile.pictureUrl;
                mUserInfo.mJiFen = profile.rank;
                mUserInfo.mStageName = profile.remark;
                mUserInfo.mArea = profile.countryCode;
                mUserInfo.mProvince = profile.langCode;
                mUserInfo.mResume = profile.nickName;
                mUserInfo.mVersion = profile.score;
            }
        }

        @Override
        public int getEventCode() {
            return 42001;
        }

        @Override
        public String toString() {
            return "GetUserDetailInfoEvent{" +
                    "result=" + mResult +
                    ", userInfo=" + mUserInfo +
                    '}';
        }
    }

    public static class GetUserSimpleInfoBatchEvent extends ImEvent {
        public int mResult;
        public Map<Long, UserInfo> mUserInfos;
        public Map<Long, String> mContext;

        /**
         * args[0] is a map from uid to FileTransfer and args[1] a context map. mResult is always 0
         * here, because no result code is read from the array.
         */
        public GetUserSimpleInfoBatchEvent(Object[] args) {
            if (args != null) {
                mResult = 0;
                Map<Long, UserTypes.FileTransfer> map = (Map<Long, UserTypes.FileTransfer>) args[0];
                mUserInfos = new HashMap<Long, UserInfo>();
                // A null map throws NullPointerException, and an empty one yields an empty
                // mUserInfos.
                for (Map.Entry<Long, UserTypes.FileTransfer> entry : map.entrySet()) {
                    long uid = entry.getKey();
                    UserTypes.FileTransfer profile = entry.getValue();

                    UserInfo userInfo = new UserInfo(profile.fileId);
                    userInfo.mUid = profile.fileId;
                    userInfo.mProfileName = profile.fileName;
                    userInfo.mSex = profile.fileType;
                    userInfo.mSign = profile.md5;
                    userInfo.mStageName = profile.downloadUrl;
                    userInfo.mJiFen = profile.fileSize;
                    // The result map is keyed by the incoming map's key, while the UserInfo's mUid
                    // comes from profile.fileId.
                    mUserInfos.put(uid, userInfo);
                }
                mContext = (Map<Long, String>) args[1];
            }
        }

        @Override
        public int getEventCode() {
            return 42033;
        }

        @Override
        public String toString() {
            return "GetUserSimpleInfoBatchEvent{" +
                    "result=" + mResult +
                    ", userInfos=" + mUserInfos +
                    ", context=" + mContext +
                    '}';
        }
    }

    public static class UserInfoChangedEvent extends ImEvent {
        public UserInfo mUserInfo;

        public UserInfoChangedEvent(Object[] args) {
            // There is no null check, so null args throws NullPointerException here, and the same
            // holds for UserInfoEvent.
            mUserInfo = (UserInfo) args[0];
        }

        @Override
        public int getEventCode() {
            return 60005;
        }
    }

    public static class UserInfoEvent extends ImEvent {
        public UserInfo mUserInfo;

        public UserInfoEvent(Object[] args) {
            mUserInfo = (UserInfo) args[0];
        }

        @Override
        public int getEventCode() {
            return 60006;
        }
    }

    public static class UserCollectionEvent extends ImEvent {
        public int mResult;
        public Collection<UserInfo> mUserInfos;

        public UserCollectionEvent(Object[] args) {
            if (args != null) {
                mResult = (Integer) args[0];
                // The collection is stored by reference, so later changes to the caller's
                // collection show through this event.
                mUserInfos = (Collection<UserInfo>) args[1];
            }
        }

        @Override
        public int getEventCode() {
            return 0;
        }
    }

    public static class UserSetEvent extends ImEvent {
        public int mFirst;
		public int mSecond;
		public int mThird;
		
        public Collection<UserTypes.ServerInfo> mMembers;

        /**
         * Expects four elements: three Integers, then the member collection.
         */
        public UserSetEvent(Object[] args) {
            if (args != null) {
				mFirst = (Integer) args[0];
				mSecond = (Integer) args[1];
				mThird = (Integer) args[2];
                mMembers = (Collection<UserTypes.ServerInfo>) args[3];
            }
        }

        @Override
        public int getEventCode() {
            return 42052;
        }
    }
}
