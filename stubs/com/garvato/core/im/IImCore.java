// Stand-in for the host app's IM core contract (com.garvato.core.im), implemented by the plug-in's ImCoreImpl.
package com.garvato.core.im;

import android.content.Context;

import com.garvato.core.IBaseCore;

import java.util.Map;

public interface IImCore extends IBaseCore {

    void removeFriendCacheEntry(String cache);

    Map<String, Integer> getFriendCacheCounts();

    Map<String, Object> getGroupInfoMap(long groupId);

    boolean isGroupMember(long groupId, long uid);

    boolean hasUnreadMessages();

    boolean isBuddyInList(long uid);

    void updateMsgNoticeSetting(Context context, String key, String switchCode);

    boolean isFriend(long uid);

    boolean isImLogined();

    void checkUrl(String url);

    Map<String, Integer> getUrlSafetyMap();

    Map<String, Long> getGroupIdsByAliasId(long aliasId);

    boolean isInGroup(long groupId, long aliasId);
}
