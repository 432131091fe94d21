/*
 * Exposes three JavaScript-callable queries about the current user's IM relationships: membership
 * in a group given by an alias id, friendship with a user id, and the full friend list. The two
 * yes/no queries answer with the string "1" or "0" and fold every failure into "0". friendList
 * returns a JSON array of simplified friend records, or an empty result when logged out. Each
 * result goes to the optional JS callback and is also returned, and getApiMethods registers the
 * handlers by name.
 */
package com.yy.mobile.plugin.im.ui.utils.js.apimodule;

import android.content.Context;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.im.IImCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FriendQueryApi {

    /**
     * Resolves the alias id through IImCore to a groupId/folderId pair, each defaulting to 0 when
     * absent from the map, and asks isInGroup with that pair.
     */
    private IApiModule.IApiMethod isInGroupMethod = new IApiModule.IApiMethod() {
        @Override
        public String methodName() {
            return "isInGroup";
        }

        @Override
        public String invoke(String args, IApiModule.IJSCallback callback, Context context) {
            // "0" is the starting value, so an absent IImCore, an unresolved alias, a parse
            // failure and a real non-member all give the same answer.
            String result = "0";
            try {
                JSONObject json = new JSONObject(args);
                long aliasid = json.getLong("aliasid");
                // No login check is made here, unlike the chat-opening handlers.
                if (ICoreManagerBase.getCore(IImCore.class) != null) {
                    Map<String, Long> retMap = ICoreManagerBase.getCore(IImCore.class).getGroupIdsByAliasId(aliasid);
                    if (retMap != null) {
                        Long groupId = retMap.get("groupId") != null ? retMap.get("groupId") : 0;
                        Long aliasId = retMap.get("folderId") != null ? retMap.get("folderId") : 0;
                        if (ICoreManagerBase.getCore(IImCore.class).isInGroup(groupId, aliasId)) {
                            result = "1";
                        } else {
                            result = "0";
                        }
                    } else {
                        result = "0";
                    }
                }
            } catch (Exception e) {
                result = "0";
                Logger.error("shobal", "[WebInterface].[DataModule]." +
                        "[isInGroup] error=" + (e == null ? "null" : e.getMessage()));
            }
            if (callback != null) {
                // The callback gets JsonParser.toJson(result) directly, not the quoted literal
                // from toJsStringLiteral that friendList uses.
                callback.invokeCallback(JsonParser.toJson(result));
            }
            return result;
        }
    };
    /**
     * Answers "1" only when friend info for the uid exists and isFriend is true; when the info is
     * missing, it answers "0" without asking isFriend.
     */
    private IApiModule.IApiMethod isMyFriendMethod = new IApiModule.IApiMethod() {
        @Override
        public String methodName() {
            return "isMyFriend";
        }

        @Override
        public String invoke(String args, IApiModule.IJSCallback callback, Context context) {
            String result = "0";
            try {
                JSONObject json = new JSONObject(args);
                // A missing or malformed "uid" throws here, and the method returns "0" from the
                // catch.
                long uid = json.getLong("uid");
                if (CoreFactory.getCore(IImFriendCore.class).getFriendInfo(uid) != null) {
                    boolean isFriend = CoreFactory.
                            getCore(IImFriendCore.class).isFriend(uid);
                    if (isFriend) {
                        result = "1";
                    } else {
                        result = "0";
                    }
                } else {
                    result = "0";
                }

            } catch (Exception e) {
                result = "0";
                Logger.error("shobal", "[WebInterface].[UiModule]." +
                        "[isMyFriend] error=" + (e == null ? "null" : e.getMessage()));
            }

            if (callback != null) {
                callback.invokeCallback(JsonParser.toJson(result));
            }
            return result;
        }
    };

    /**
     * Returns the logged-in user's friends as a JSON array of flat string maps.
     */
    private IApiModule.IApiMethod friendListMethod = new IApiModule.IApiMethod() {
        @Override
        public String methodName() {
            return "friendList";
        }

        @Override
        public String invoke(String args, IApiModule.IJSCallback callback, Context context) {
            // When logged out, the callback receives '[]', an empty JSON array as a quoted JS
            // string, while the return value is the empty string.
            if (LoginUtil.isLogined()) {
                Object result = "";
                // This handler has no try/catch, so any exception from here on propagates to its
                // caller instead of becoming a fallback answer.
                List<ImFriendInfo> infos = ICoreManagerBase.getCore(IImFriendCore.class).getFriendList();
                List<Map<String, String>> retInfos = new ArrayList<Map<String, String>>();
                for (ImFriendInfo info : infos) {
                    Map<String, String> retInfo = new HashMap<String, String>();
                    // Each record has four string fields: uid from id, nickName, yyId from imId,
                    // and headPhoto.
                    retInfo.put("uid", String.valueOf(info.id));
                    retInfo.put("nickName", info.nickName);
                    retInfo.put("yyId", String.valueOf(info.imId));
                    // The 100x100 photo URL is preferred; when StringUtils.isEmpty reports it
                    // empty, the plain headPhotoUrl is used.
                    if (StringUtils.isEmpty(info.headPhotoUrl_100_100)) {
                        retInfo.put("headPhoto", info.headPhotoUrl);
                    } else {
                        retInfo.put("headPhoto", info.headPhotoUrl_100_100);
                    }
                    retInfos.add(retInfo);
                }
                if (callback != null) {
                    // The same array text is sent to the callback quoted for JS and returned
                    // unquoted.
                    callback.invokeCallback(toJsStringLiteral(JsonParser.toJson(retInfos)));
                }
                result = JsonParser.toJson(retInfos);
                return (String) result;
            } else {
                if (callback != null) {
                    callback.invokeCallback("'[]'");
                }
                return "";
            }

        }
    };

    /**
     * Quotes a value for splicing into JS exactly as ChatLaunchApi does: single quotes around it,
     * with backslash, single quote, CR, LF, U+2028 and U+2029 escaped. Example: a nickName O'Neil
     * appears as O\'Neil inside the literal.
     */
    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    // Maps each JS method name to its handler.
    public Map<String, IApiModule.IApiMethod> getApiMethods() {
        // Built fresh on each call and keyed by each handler's own methodName().
        Map<String, IApiModule.IApiMethod> maps = new HashMap<>();
        maps.put(isInGroupMethod.methodName(), isInGroupMethod);
        maps.put(isMyFriendMethod.methodName(), isMyFriendMethod);
        maps.put(friendListMethod.methodName(), friendListMethod);
        return maps;
    }

}
