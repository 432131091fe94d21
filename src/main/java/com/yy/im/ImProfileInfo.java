/*
 * Parcelable base for an entry in the user's IM relations, holding a name, a type and a display
 * remark; ProfileType maps integers to entry kinds.
 */
package com.yy.im;

import android.os.Parcelable;

public abstract class ImProfileInfo implements Parcelable {
	
	// 我的IM资料
	public String mProfileName;

	// 我的IM资料类型
	public ImProfileInfo.ProfileType mProfileType;
	
	// 该联系人在我的IM关系中的显示昵称
	public String mRemarkName;

	/**
	 * 我的IM资料类型
	 */
	public enum ProfileType
	{
		// 我自己的IM关系中的一个好友
		FRIEND,

		// 我自己的IM关系中的一个陌生人
		PRIVATE,

		// 我加入的IM群
		GROUP,

		// 预留
		FOLDER,

		// 预留了系统联系人的项
		SYSTEM,

		// 不知道
		UNKNOW;

		/**
		 * 获取枚举项。
		 * @param val
		 * @return ProfileType，不在范围内返回UNKNOW
		 */
		public static ProfileType toValue(int val)
		{	
			// Values 0 to 4 follow declaration order; any other value, e.g. 5 or -1, gives UNKNOW.
			if (val == 0) {
				return FRIEND;
			} else if (val == 1) {
				return PRIVATE;
			} else if (val == 2) {
				return GROUP;
			} else if (val == 3) {
				return FOLDER;
			} else if (val == 4) {
				return SYSTEM;
			}
			return UNKNOW;
		}

	};

}
