/*
 * Maps an SDK int to a GroupAuthMode by ordinal position.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

import com.yy.mobile.plugin.im.core.GroupAuthMode;

/**
 * SDK的加群验证方式（0不验证，1需验证，2按会话，3不允许加入）转为GroupAuthMode
 */
public class AuthModeConverter {

    public static GroupAuthMode convert(int authMode) {
        GroupAuthMode[] modes = GroupAuthMode.values();
        // An index outside 0 to values().length - 1, such as -1, falls back to NoAuth; an index in
        // range, such as 2, picks the third constant.
        return authMode >= 0 && authMode < modes.length ? modes[authMode] : GroupAuthMode.NoAuth;
    }
}
