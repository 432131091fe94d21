/*
 * Drives a search-and-add screen for either a friend or a group. The constructor reads the "id"
 * entry of a Bundle and registers one of two anonymous listener objects with ICoreManagerBase;
 * their @CoreEvent methods take core replies and update the AddFriendListView. A caller sets
 * targetUid and then calls searchFriend or requestJoinGroup, and the replies fill resultList (the
 * list shown) plus friendInfoList or groupInfoList (the lists saved by saveState). Friend-add
 * strategy replies go through handleStrategy, which opens a validation screen, sends a score
 * verification or shows a toast. unregisterListeners removes the registered listener.
 */
package com.yy.mobile.plugin.im.ui.addfriend;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupClient;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.core.FriendItem;
import com.yy.mobile.plugin.im.ui.ImDialogUtil;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.ToastUtil;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.pref.PrefHelper;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

import java.util.ArrayList;

public class MySearchAddPresenter {
    private static final String TAG = "MySearchAddPresenter";
    /**
     * Bundle keys shared by saveState and restoreState; each list stored under them holds at most
     * one entry, because every callback clears its list before adding.
     */
    public static final String FRIEND_INFO_LIST_KEY = "FRIEND_INFO_LIST";
    public static final String GROUP_INFO_LIST_KEY = "GROUP_INFO_LIST";

    /**
     * The id being searched for, set by setTargetUid and overwritten in onSearchBuddyResVer2;
     * onRequestImDetailUserInfo accepts only a detail reply whose id equals it, so replies for
     * other users are dropped.
     */
    private long targetUid;

    private AddFriendListView view;
    /**
     * Items shown by the view; ImFriendInfo and ImGroupInfo are both added here, so both are
     * FriendItem types. handleStrategy reads element 0, so this list decides whose uid and folder
     * go into the validation Bundle.
     */
    private ArrayList<FriendItem> resultList = new ArrayList<>();
    private ArrayList<ImFriendInfo> friendInfoList = new ArrayList<>();
    private ArrayList<ImGroupInfo> groupInfoList = new ArrayList<>();
    private String actionType;
    /**
     * Registered only when the constructor's action type is anything other than "添加好友".
     */
    private Object groupEventListener = new Object() {
        @CoreEvent(coreClientClass = IImGroupClient.class)
        public void onRequestGroupByGroupAliasId(ImGroupInfo imGroupInfo, CoreError coreError) {
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug(TAG, "jdoe --onRequestGroupByGroupAliasId info" + imGroupInfo);
            // Runs on every reply, before the outcome is checked.
            view.showProgress();

            // With no error and a null group info, nothing past showProgress happens.
            if (coreError == null && imGroupInfo != null) {
                // The success path passes View.VISIBLE and the error path View.GONE.
                view.showError(View.VISIBLE);

                if (resultList != null) {
                    resultList.clear();
                }
                // groupInfoList mirrors resultList so that saveState can write the found group;
                // the group is added to both lists.
                if (groupInfoList != null) {
                    groupInfoList.clear();
                    groupInfoList.add(imGroupInfo);
                }
                if (resultList != null) {
                    resultList.add(imGroupInfo);
                    view.showGroupList(resultList);
                }
            } else if (coreError != null) {
                view.showError(View.GONE);
                if (!Logger.isLogLevelAboveDebug())
                    Logger.debug(TAG, "jd--error.code=" + coreError.code);
                // Code 404 gets the "group does not exist" toast; every other error code gets the
                // generic search-failure toast.
                if (coreError.code == 404) {
                    ToastUtil.show(view.getContext(), "查找的群不存在", false);
                } else {
                    ToastUtil.show(view.getContext(), "搜索失败", false);
                }
            }
        }

        @CoreEvent(coreClientClass = IImGroupClient.class)
        public void onJoinGroupOrFolderNotify(long resId, long groupId, CoreError coreError) {
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug(TAG, "mk -- onJoinGroupOrFolderNotify error=" + coreError);

            // A null error means the join succeeded: a resource string is shown and the view is
            // switched to its empty state. The error codes 10114, 10105 and 10119 each get their
            // own message, and any other code gets the generic failure toast.
            if (coreError == null) {
                ToastUtil.show(view.getContext(), view.getContext().getString(R.string.im_str_search_success_group), true);
                view.showEmptyView();
            } else if (coreError.code == 10114) {
                ToastUtil.show(getViewContext(), "该群拒绝任何人加入", false);
            } else if (coreError.code == 10105) {
                // 需要对方同意
                ToastUtil.show(getViewContext(), "等待对方确认", true);
            } else if (coreError.code == 10119) {
                ToastUtil.show(getViewContext(), view.getContext().getString(R.string.im_str_search_join_role_group), false);
            } else {
                ToastUtil.show(getViewContext(), "加群失败  ", false);
            }
        }

        @CoreEvent(coreClientClass = IImGroupClient.class)
        public void onRejectUserJoinGrpOrFld(int rejectReason, int requestType, long uid, long orgId, String nickName, byte state) {

            // Rejections addressed to other uids are ignored; only the logged-in user's own
            // rejection resets the view.
            if (uid == LoginUtil.getUid()) {
                view.showEmptyView();
            }
        }
    };

    /**
     * Registered by the constructor when the action type is "添加好友".
     */
    public Object friendEventListener = new Object() {

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onRequestImDetailUserInfo(ImFriendInfo imFriendInfo, CoreError coreError) {

            view.showProgress();
            view.hideEmptyView();
            // All three conditions must hold. A reply for a different uid than targetUid takes the
            // else branch even when it carries no error.
            if (coreError == null && imFriendInfo != null && imFriendInfo.id == targetUid) {
                view.showError(View.VISIBLE);
                if (resultList != null) {
                    resultList.clear();
                    resultList.add(imFriendInfo);
                }
                // showGroupList sits inside this null check, so the list is redrawn only when
                // friendInfoList exists.
                if (friendInfoList != null) {
                    friendInfoList.clear();
                    friendInfoList.add(imFriendInfo);
                    view.showGroupList(resultList);
                }
            } else {
                // 无搜索结果
                view.showError(View.GONE);
                // Only error code -1 shows a toast; other errors, null info and uid mismatches
                // only hide the error view.
                if (coreError != null && coreError.code == -1) {
                    ToastUtil.show(getViewContext(), "搜索不到好友", false);
                }
            }
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onAddFriendNotify(long uid, int type, ImFriendInfo imFriendInfo) {
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug(TAG, "mk -- onAddFriendNotify ");
            ToastUtil.show(getViewContext(), "成功添加好友", true);
            // "validation_type" is reset to false on a successful add; onReqAddBuddyVerifyRes sets
            // it to true on unrecognised result codes.
            PrefHelper.instance().putBoolean("validation_type", false);
            view.showEmptyView();
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onReqAddBuddyByQuestionRes(long uid, boolean result, int code, String question, String key) {
            // Code 4 adds its own toast and then falls through to the result toast below, so two
            // toasts can appear.
            if (code == 4) {
                ToastUtil.show(getViewContext(), "验证失败", false);
            }
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug(TAG, "mk -- onReqAddBuddyByQuestionRes isOK " + result);
            if (!result) {
                ToastUtil.show(getViewContext(), "回答问题不正确，添加好友失败", false);
            } else {
                ToastUtil.show(getViewContext(), "回答问题正确,等待对方确认", true);
            }
            view.showEmptyView();
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onAnswerByQuestionRes(long uid, boolean isOK) {
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug(TAG, "mk -- onAnswerByQuestionRes isOK " + isOK);
            if (!isOK) {
                ToastUtil.show(getViewContext(), "回答问题错误", false);
            } else {
                ToastUtil.show(getViewContext(), "回答问题正确，等待对方确认", true);
            }
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onRequestAddFriendStrategy(long uid, int result, int optionalAnswerNum, String question, String optionalAnswer,
                                               String imgurl) {
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug(TAG, "mk -- MySearchAddFragment Strategy = " + result + " key " + optionalAnswer + " imgData " + imgurl + ", this = " + this);
            view.showProgress();
            // handleStrategy acts only while the view's list is empty; otherwise this reply only
            // calls showProgress.
            handleStrategy(uid, result, optionalAnswerNum, question, optionalAnswer, imgurl);
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onSearchBuddyResVer2(int code, long uid, int onlineState, String key, String utl, int state) {
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug("jd", "mk --ResCode = " + code + " Uid " + uid + " Stat " + onlineState + " Key " + key + " ImgData " + utl + " Size " + state);
            // The list is refreshed before the code is examined, whatever the outcome.
            view.refreshList();
            if (code == 404) {
                view.showProgress();
                ToastUtil.show(getViewContext(), "搜索不到好友", false);
            } else if (code == 303) {
                ImDialogUtil.showTooFrequentDialog(getDialogManager(), getViewContext());
            } else if (code == 304) {
                ImDialogUtil.showVerifyCodeDialog(getDialogManager(), getViewContext(), uid);
            } else if (code == 305) {
                ImDialogUtil.showAddFriendLimitDialog(getDialogManager(), getViewContext());
            } else {
                // Every code other than 404, 303, 304 and 305 counts as a hit. For example, code
                // 200 with uid 12345 sets targetUid to 12345 and requests details for 12345; the
                // matching detail reply then passes the id check in onRequestImDetailUserInfo.
                targetUid = uid;
                ICoreManagerBase.getCore(IImFriendCore.class)
                        .requestDetailUserInfo(uid);
            }
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onSearchAddBuddyByScoreRes(long uid, boolean isOK, int score) {
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug("MySearchAddPresenter", "mk -- onSearchAddBuddyByScoreRes ,isok , score= " + isOK + " score= " + score);
            // A false result shows nothing and leaves the view as it is.
            if (isOK) {
                ToastUtil.show(getViewContext(), "添加好友成功，等待对方确认", true);
                view.showEmptyView();
            }
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onSearchAddBuddyByJiFenRes(long uid, boolean isOK, int score) {
            view.showProgress();
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug("MySearchAddPresenter", "mk -- onSearchAddBuddyByJiFenRes ,isok , score= " + isOK + " score= " + score);
            if (!isOK) {
                // The required score is put into the message; for score 100 the toast asks for at
                // least 100 points.
                ToastUtil.show(getViewContext(), "对方要求至少" + score + "积分才可加好友", false);
            }
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onReqAddBuddyVerifyRes(int resCode, long uid, int gender, String image, String urlsm, String urlbm, int age) {
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug("MySearchAddPresenter", "onReqAddBuddyVerifyRes resCode=" + resCode);
            if (resCode == 202) {
                ToastUtil.show(getViewContext(), "成功添加好友,等待对方确认", true);
            } else if (resCode == 200) {
                // added at once: onAddFriendNotify shows it
            } else if (resCode == 303) {
                ImDialogUtil.showTooFrequentDialog(getDialogManager(), getViewContext());
            } else if (resCode == 304) {
                ImDialogUtil.showVerifyCodeDialog(getDialogManager(), getViewContext(), uid);
            } else if (resCode == 305) {
                ImDialogUtil.showAddFriendLimitDialog(getDialogManager(), getViewContext());
            } else {
                // Only codes other than 200, 202, 303, 304 and 305 set this flag.
                PrefHelper.instance().putBoolean("validation_type", true);
                ToastUtil.show(getViewContext(), "添加好友失败", false);
            }
        }

        @CoreEvent(coreClientClass = IImFriendClient.class)
        public void onSearchBuddyResReturn(int searchRes, long target, int requestType, byte isSaveLog) {
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug("MySearchAddPresenter", "mk -- onSearchBuddyResReturn searchRes " + searchRes);
            view.showProgress();
            view.refreshList();
            // 200 means success and shows no toast here; 404 gets "not found", and any other value
            // gets the generic failure toast.
            if (200 != searchRes) {
                if (404 == searchRes) {
                    ToastUtil.show(getViewContext(), "搜索不到好友", false);
                } else {
                    ToastUtil.show(getViewContext(), "搜索好友失败", false);
                }
            }
        }
    };

    /**
     * The "id" entry must be present, since equals is called on it directly. Any value other than
     * "添加好友" registers the group listener instead of the friend listener.
     */
    public MySearchAddPresenter(AddFriendListView view, Bundle data) {
        this.view = view;
        actionType = data.getString("id");
        if (actionType.equals("添加好友")) {
            ICoreManagerBase.addClient(friendEventListener);
        } else {
            ICoreManagerBase.addClient(groupEventListener);
        }
    }

    /**
     * A null Bundle does nothing. Both keys must be present, because size() is called on each list
     * without a null check; saveState always writes both. A saved friend takes precedence over a
     * saved group, and only element 0 is restored.
     */
    public void restoreState(Bundle data) {
        if (data != null) {
            if (resultList != null) {
                resultList.clear();
            }
            // Only resultList is refilled here; friendInfoList and groupInfoList stay empty until
            // the next callback.
            if (data.getParcelableArrayList(FRIEND_INFO_LIST_KEY).size() > 0) {
                resultList.add((ImFriendInfo) data.getParcelableArrayList(FRIEND_INFO_LIST_KEY).get(0));
            } else if (data.getParcelableArrayList(GROUP_INFO_LIST_KEY).size() > 0) {
                resultList.add((ImGroupInfo) data.getParcelableArrayList(GROUP_INFO_LIST_KEY).get(0));
            }
            view.showGroupList(resultList);
        }
    }

    private Context getViewContext() {
        return view.getContext();
    }

    private DialogLinkManager getDialogManager() {
        return view.getLinkDialogManager();
    }


    /**
     * Both lists are written even when empty, which keeps restoreState's size() calls on non-null
     * lists.
     */
    public void saveState(Bundle data) {
        if (!Logger.isLogLevelAboveDebug())
            Logger.debug(TAG, "onSaveInstanceState friendImListinfos" + friendInfoList.size());

        data.putParcelableArrayList(FRIEND_INFO_LIST_KEY, friendInfoList);
        data.putParcelableArrayList(GROUP_INFO_LIST_KEY, groupInfoList);
    }

    public void setTargetUid(long uid) {
        this.targetUid = uid;
    }

    /**
     * Searches by targetUid, so setTargetUid must come first; without it the search uses 0. The
     * two trailing arguments are passed as empty strings.
     */
    public void searchFriend() {
        ICoreManagerBase.getCore(IImFriendCore.class)
                .requestSearchBuddyByYYCode(targetUid, "", "");
    }

    /**
     * Looks up the group whose alias id is targetUid; setTargetUid must come first here too.
     */
    public void requestJoinGroup() {
        ICoreManagerBase.getCore(IImGroupCore.class)
                .requestGroupByAliasId(targetUid);
    }

    /**
     * Only the shown list is cleared; friendInfoList and groupInfoList keep the last result, so
     * saveState still writes it.
     */
    public void clearResults() {
        if (resultList != null) {
            resultList.clear();
        }
    }

    /**
     * Strategy codes 1 and 4 need a non-empty resultList, because they read element 0 without
     * checking its size. Codes 2, 301, 303 to 305, 510 to 512 and 761 only show a toast or dialog,
     * and any other code shows "未知错误".
     */
    private void handleStrategy(long uid, int code, int optionalAnswerNum, String question, String optionalAnswer, String imgurl) {
        if (view.isListEmpty()) {
            if (!Logger.isLogLevelAboveDebug())
                Logger.debug(TAG, "mk--- toValidate-isForeground");
            switch (code) {

                case 1:
                    Bundle data1 = new Bundle();
                    if (resultList != null) {
                        // When element 0 is a group rather than a friend, data1 stays empty, yet
                        // the validation screen is still opened with it.
                        if (resultList.get(0) instanceof ImFriendInfo) {
                            data1.putLong("uid", ((ImFriendInfo) resultList.get(0)).id);
                            data1.putInt("fldId", ((ImFriendInfo) resultList.get(0)).folderId);
                            data1.putString("key", optionalAnswer);
                            data1.putString("value", "");
                            data1.putInt("questionId", optionalAnswerNum);
                            data1.putInt("gid", 0);
                            data1.putString("image_data", imgurl);
                        }
                        if (!Logger.isLogLevelAboveDebug())
                            Logger.debug(TAG, "mk -- UI_CHECKBYBUDDY11 getActivity()=" + getViewContext());
                        // Opens the validation screen with 1 as its second int; the question case
                        // below passes 2 and adds the question text.
                        ImNavigationUtils.toFriendValidate((Activity) getViewContext(), 3, 1, data1);
                    } else {
                        if (!Logger.isLogLevelAboveDebug())
                            Logger.debug(TAG, "mk -- baseImListinfos is null");
                    }
                    break;
                case 2: // 对方拒绝添加好友
                    ToastUtil.show(getViewContext(), "对方拒绝添加好友", false);
                    break;
                case 3: // 积分
                    if (!Logger.isLogLevelAboveDebug())
                        Logger.debug(TAG, "mk-- onRequestAddFriendStrategy UI_CHECKJIFEN ");
                    // The score strategy needs no screen: verification is sent at once with the
                    // answer key and image URL, and the result comes back through the score
                    // callbacks.
                    ICoreManagerBase.getCore(IImFriendCore.class)
                            .addBuddyByScoreVerify(uid, optionalAnswer, imgurl);
                    break;
                case 4: // 问题
                    if (!Logger.isLogLevelAboveDebug())
                        Logger.debug(TAG, "mk-- onRequestAddFriendStrategy UI_CHECKQUESTION question " + question);
                    Bundle data = new Bundle();
                    // Unlike case 1, this branch has no log line, and it also puts the question
                    // text into the Bundle.
                    if (resultList != null) {
                        if (resultList.get(0) instanceof ImFriendInfo) {
                            data.putLong("uid", ((ImFriendInfo) resultList.get(0)).id);
                            data.putInt("fldId", ((ImFriendInfo) resultList.get(0)).folderId);
                            data.putString("key", optionalAnswer);
                            data.putString("value", "");
                            data.putString("image_data", imgurl);
                            data.putInt("questionId", optionalAnswerNum);
                            data.putString("question", question);
                            data.putInt("gid", 0);
                        }
                        ImNavigationUtils.toFriendValidate((Activity) getViewContext(), 3, 2, data); //跳到回答问题
                    }
                    break;
                case 301:
                    ToastUtil.show(getViewContext(), "请求过快，请稍后再试", false);
                    break;
                case 303:
                    ImDialogUtil.showTooFrequentDialog(getDialogManager(), getViewContext());
                    break;
                case 304:
                    ImDialogUtil.showVerifyCodeDialog(getDialogManager(), getViewContext(), uid);
                    break;
                case 305:
                    ImDialogUtil.showAddFriendLimitDialog(getDialogManager(), getViewContext());
                    break;
                case 510:
                    ToastUtil.show(getViewContext(), "本人今天添加好友过多, 需要用户第二天再添加", false);
                    break;
                case 511: // 本人好友总数达到上限
                    ToastUtil.show(getViewContext(), "本人好友总数已达到上限", false);
                    break;
                case 512: // 对方好友总数达到上限
                    ToastUtil.show(getViewContext(), "对方好友总数已达到上限", false);
                    break;
                case 761: // 拒绝添加好友
                    ToastUtil.show(getViewContext(), "对方拒绝添加好友", false);
                    break;
                // Any code not listed above, including codes the core may add later, ends here.
                default:
                    ToastUtil.show(getViewContext(), "未知错误", false);
            }
        }
    }

    /**
     * Each listener is removed only for its exact action type: "添加好友" removes the friend listener
     * and "添加群组" removes the group listener.
     */
    public void unregisterListeners() {
        if (actionType.equals("添加好友")) {
            ICoreManagerBase.removeClient(friendEventListener);
        } else if (actionType.equals("添加群组")) {
            ICoreManagerBase.removeClient(groupEventListener);
        }
    }
}
