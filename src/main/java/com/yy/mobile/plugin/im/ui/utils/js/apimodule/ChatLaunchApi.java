/*
 * Exposes three JavaScript-callable handlers that open IM screens from a web page. The first opens
 * a one-to-one chat or a profile for a user id, the second opens a one-to-one chat with no friend
 * check, and the third opens a group chat or a group details page for an alias id. Each handler
 * parses its JSON args, rejects a non-positive id with code -1 and a logged-out user with code -2,
 * then navigates; any exception becomes code -3. The ResultData outcome is serialized, sent to the
 * optional callback as a quoted JS string literal, and also returned. getApiMethods registers the
 * handlers by name.
 */
package com.yy.mobile.plugin.im.ui.utils.js.apimodule;

import android.app.Activity;
import android.content.Context;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.util.javascript.ResultData;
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

public class ChatLaunchApi {

    /**
     * Routes by friendship: only a user whose friend info is known and who is a friend gets the
     * chat screen; everyone else, including uids with no friend info, gets the profile page.
     */
    private IApiModule.IApiMethod showPersonChatMethod = new IApiModule.IApiMethod() {
        @Override
        public String methodName() {
            return "showPersonChat";
        }

        @Override
        public String invoke(String args, IApiModule.IJSCallback callback, Context context) {
            ResultData rd = new ResultData();
            try {
                // Invalid JSON or a missing "uid" key throws here, and the catch reports it as
                // code -3.
                JSONObject json = new JSONObject(args);
                long uid = json.getLong("uid");
                // Example: args {"uid":0} stop here with code -1 and message "uid <= 0", before
                // login is checked.
                if (uid <= 0) {
                    rd.code = -1;
                    rd.msg = "uid <= 0";
                    if (callback != null) {
                        // Each early exit notifies the callback and returns at once, so the shared
                        // callback call at the end never runs as well; the callback fires once per
                        // invocation.
                        callback.invokeCallback(toJsStringLiteral(JsonParser.toJson(rd)));
                    }
                    return JsonParser.toJson(rd);
                }
                if (!LoginUtil.isLogined()) {
                    rd.code = -2;
                    rd.msg = "Not logged in!";
                    if (callback != null) {
                        callback.invokeCallback(toJsStringLiteral(JsonParser.toJson(rd)));
                    }
                    return JsonParser.toJson(rd);
                }


                // When getFriendInfo returns null, isFriend is never consulted and the user goes
                // straight to the profile page.
                if (CoreFactory.getCore(IImFriendCore.class).getFriendInfo(uid) != null) {
                    boolean isFriend = CoreFactory.
                            getCore(IImFriendCore.class).isFriend(uid);
                    if (isFriend) {
                        // The cast requires the context to be an Activity; any other Context
                        // throws ClassCastException, which the catch turns into code -3.
                        ImNavigationUtils.toPersonalChat((Activity) context, uid);
                    } else {
                        List<ImFriendInfo> infos = new ArrayList<ImFriendInfo>();
                        ImFriendInfo info = new ImFriendInfo();
                        info.id = uid;
                        infos.add(info);
                        ImNavigationUtils.toProfile(context, uid);
                    }
                } else {
                    List<ImFriendInfo> infos = new ArrayList<ImFriendInfo>();
                    ImFriendInfo info = new ImFriendInfo();
                    info.id = uid;
                    infos.add(info);
                    ImNavigationUtils.toProfile(context, uid);
                }
            } catch (Exception e) {
                // Both the log line and rd.msg carry only the exception's getMessage text, not the
                // stack trace.
                Logger.error("shobal", "[WebInterface].[UiModule]." +
                        "[showPersonChat] error=" + (e == null ? "null" : e.getMessage()));
                rd.code = -3;
                rd.msg = "error = " + (e == null ? "null" : e.getMessage());
            }
            // On success neither code nor msg is set in this method, so the serialized values are
            // whatever ResultData starts with.
            if (callback != null) {
                callback.invokeCallback(toJsStringLiteral(JsonParser.toJson(rd)));
            }
            return JsonParser.toJson(rd);
        }
    };
    /**
     * Same checks and error codes as showPersonChat, but it skips the friend lookup and opens the
     * personal chat for any positive uid once the user is logged in.
     */
    private IApiModule.IApiMethod showPersonChatV2Method = new IApiModule.IApiMethod() {
        @Override
        public String methodName() {
            return "showPersonChatV2";
        }

        @Override
        public String invoke(String args, IApiModule.IJSCallback callback, Context context) {
            ResultData rd = new ResultData();
            try {
                JSONObject json = new JSONObject(args);
                long uid = json.getLong("uid");
                if (uid <= 0) {
                    rd.code = -1;
                    rd.msg = "uid <= 0";
                    if (callback != null) {
                        callback.invokeCallback(toJsStringLiteral(JsonParser.toJson(rd)));
                    }
                    return JsonParser.toJson(rd);
                }
                if (!LoginUtil.isLogined()) {
                    rd.code = -2;
                    rd.msg = "Not logged in!";
                    if (callback != null) {
                        callback.invokeCallback(toJsStringLiteral(JsonParser.toJson(rd)));
                    }
                    return JsonParser.toJson(rd);
                }
                // Same Activity cast as in showPersonChat; a non-Activity context ends in code -3.
                ImNavigationUtils.toPersonalChat((Activity) context, uid);
            } catch (Exception e) {
                Logger.error("shobal", "[WebInterface].[UiModule]." +
                        "[showPersonChatV2] error=" + (e == null ? "null" : e.getMessage()));
                rd.code = -3;
                rd.msg = "error = " + (e == null ? "null" : e.getMessage());
            }
            if (callback != null) {
                callback.invokeCallback(toJsStringLiteral(JsonParser.toJson(rd)));
            }
            return JsonParser.toJson(rd);
        }
    };
    /**
     * Resolves the web-facing alias id to a group id and folder id through IImCore, then opens the
     * chat for members or the details page otherwise.
     */
    private IApiModule.IApiMethod showGroupChatMethod = new IApiModule.IApiMethod() {
        @Override
        public String methodName() {
            return "showGroupChat";
        }

        @Override
        public String invoke(String args, IApiModule.IJSCallback callback, Context context) {
            ResultData rd = new ResultData();
            try {
                JSONObject json = new JSONObject(args);
                // "aliasid" is the only input; the group and folder ids needed for navigation are
                // derived from it below.
                long aliasid = json.getLong("aliasid");
                if (aliasid <= 0) {
                    rd.code = -1;
                    rd.msg = "aliasid <= 0";
                    if (callback != null) {
                        callback.invokeCallback(toJsStringLiteral(JsonParser.toJson(rd)));
                    }
                    return JsonParser.toJson(rd);
                }
                if (!LoginUtil.isLogined()) {
                    rd.code = -2;
                    rd.msg = "Not logged in!";
                    if (callback != null) {
                        callback.invokeCallback(toJsStringLiteral(JsonParser.toJson(rd)));
                    }
                    return JsonParser.toJson(rd);
                }

                // A null context or an absent IImCore skips navigation silently, and the call
                // still reports success.
                if (context != null) {
                    if (ICoreManagerBase.getCore(IImCore.class) != null) {
                        // The returned map is read by the keys "groupId" and "folderId", and a
                        // missing key becomes 0; for example, {"groupId":5} yields groupId 5 and
                        // aliasId 0 for the membership check.
                        Map<String, Long> retMap = ICoreManagerBase.getCore(IImCore.class).getGroupIdsByAliasId(aliasid);
                        if (retMap != null) {
                            Long groupId = retMap.get("groupId") != null ? retMap.get("groupId") : 0;
                            Long aliasId = retMap.get("folderId") != null ? retMap.get("folderId") : 0;
                            // Members go straight to the group chat, where the cast again requires
                            // an Activity. Non-members, and aliases the core cannot resolve, get
                            // the group details page keyed only by the original aliasid, with
                            // every other argument zero or null.
                            if (ICoreManagerBase.getCore(IImCore.class).isInGroup(groupId, aliasId)) {
                                ImNavigationUtils.toGroupChat((Activity) context, groupId, aliasId, 1);
                            } else {
                                ImNavigationUtils.toGroupDetailInfo(context, 0l, 0, aliasid, 0l, 0, 0, null, 0);
                            }
                        } else {
                            ImNavigationUtils.toGroupDetailInfo(context, 0l, 0, aliasid, 0l, 0, 0, null, 0);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("shobal", "[WebInterface].[UiModule]." +
                        "[showGroupChat] error=" + (e == null ? "null" : e.getMessage()));
                rd.code = -3;
                rd.msg = "error = " + (e == null ? "null" : e.getMessage());
            }
            if (callback != null) {
                callback.invokeCallback(toJsStringLiteral(JsonParser.toJson(rd)));
            }
            return JsonParser.toJson(rd);
        }
    };

    /**
     * Wraps the JSON text in single quotes and escapes backslash, single quote, CR, LF, U+2028 and
     * U+2029, the characters that would end or break a JS single-quoted string, so the callback
     * can splice the result into script. Example: {"msg":"it's"} becomes '{"msg":"it\'s"}'. The
     * capacity is only an initial size; the builder grows when escapes are added.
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
        // Built fresh on each call and keyed by each handler's own methodName(), so the strings
        // those methods return are the names JS must call.
        Map<String, IApiModule.IApiMethod> maps = new HashMap<>();
        maps.put(showPersonChatMethod.methodName(), showPersonChatMethod);
        maps.put(showPersonChatV2Method.methodName(), showPersonChatV2Method);
        maps.put(showGroupChatMethod.methodName(), showGroupChatMethod);
        return maps;
    }
}
