/*
 * Drives the add-friend flow for one target user at a time through a single shared instance.
 * requestAddFriendStrategy records the calling page and uid, shows a progress dialog and asks the
 * black-list core to remove that uid. The black-list listener, on a matching successful reply,
 * asks the friend core for the target's add-friend strategy. The friend listener receives that
 * strategy and the later add results, and dispatchStrategy and validateStrategy turn the strategy
 * code into a validation screen, a direct score-verify request, a dialog or a toast. start must
 * run before a request so both listeners are registered, and stop unregisters them, dismisses a
 * shown dialog and drops the page.
 */
package com.yy.mobile.plugin.im.ui.addfriend;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.EditText;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.plugin.im.core.IImFriendClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.plugin.im.ui.ImDialogUtil;
import com.yy.mobile.plugin.im.ui.dialog.VerifyCodeDialog;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.ProgressDialog;
import com.yy.mobile.ui.widget.ToastUtil;
import com.yy.mobile.util.log.MLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreClient;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.blackList.IImBlackListClient;
import com.garvato.core.blackList.IImBlackListCore;
import com.garvato.core.im.TaskIDUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desp manage for the add friend strategy
 */
public class AddFriendStrategyManager implements ICoreClient {

    private static final String TAG = "AddFriendStrategyManager";
    /**
     * Created on the first getInstance call and returned on every later one, so activity,
     * friendUid and taskId are shared by all callers and a new request replaces the previous one.
     */
    private static AddFriendStrategyManager instance;

    public static AddFriendStrategyManager getInstance(){
        if(instance == null){
            instance = new AddFriendStrategyManager();
        }

        return instance;
    }

    /**
     * Code meaning the other side refused: onReqAddBuddyVerifyRes compares errCode with it, and
     * validateStrategy has the same value as a literal case next to tactic 2.
     */
    public static final int CODE_REJECTED = 761;

    /**
     * Fetched once in the constructor and used both to request the strategy and to look up
     * ImUserInfo for the validation bundle.
     */
    private IImFriendCore friendCore;

    /**
     * Page that started the current request, or null before any request and after stop; callbacks
     * check it, directly or through isActivityAlive, before showing dialogs.
     */
    private Activity activity;
    //需要添加的好友 uid
    private long friendUid;
    private long requestTime;
    /**
     * Id generated for each request and sent with the black-list removal; the reply is acted on
     * only when it carries the same id, so removals issued by other callers are ignored.
     */
    private int taskId;

    public AddFriendStrategyManager() {
        friendCore = ICoreManagerBase.getCore(IImFriendCore.class);
    }

    /**
     * Calling stop first means a second start still leaves each listener registered once, so
     * events are not handled twice; because stop also clears activity, start has to come before
     * requestAddFriendStrategy, not after it.
     */
    public void start(){
        //确保只注册一次
        stop();
        ICoreManagerBase.addClient(friendListener);
        ICoreManagerBase.addClient(blackListListener);
    }

    public void stop(){
        ICoreManagerBase.removeClient(friendListener);
        ICoreManagerBase.removeClient(blackListListener);
        // A dialog is dismissed only while a request page is set; with activity already null the
        // dialog manager is left alone.
        if(activity != null){
            IDialogLinkManagerCore dialogLinkManagerCore = ICoreManagerBase.getCore(IDialogLinkManagerCore.class);
            DialogLinkManager dlm = dialogLinkManagerCore.getDialogLinkManager();
            if(dlm != null && dlm.isDialogShowing()){
                dlm.dismissDialog();
            }
        }

        // With activity null, isActivityAlive returns false and the guarded callbacks show nothing
        // for replies that arrive late.
        activity = null;
    }

    /**
     *
     * @param activity 调用的页面
     * @param friendUid 要添加好友的UID
     */
    public void requestAddFriendStrategy(Activity activity,long friendUid){
        // A non-positive uid or a null page returns before any field changes, so the previous
        // request's page and uid stay in place.
        if (friendUid <= 0 || activity == null) {
            return;
        }

        this.activity = activity;
        this.friendUid = friendUid;
        // Any dialog already showing is dismissed first so the progress dialog is the only one; it
        // stays until a later callback (dispatchStrategy, onSearchBuddyResVer2 or
        // onSearchAddBuddyByJiFenRes) dismisses it.
        IDialogLinkManagerCore dialogLinkManagerCore = ICoreManagerBase.getCore(IDialogLinkManagerCore.class);
        DialogLinkManager dlm = dialogLinkManagerCore.getDialogLinkManager();
        if(activity != null && dlm != null && dlm.isDialogShowing()){
            dlm.dismissDialog();
        }
        if(dlm != null){
            dlm.showDialog(new ProgressDialog("处理中...", true, true, null));
        }

        requestTime = SystemClock.uptimeMillis();
        // The strategy request is not sent here; it is sent only from the black-list reply, so
        // removing the uid from the black list always precedes the strategy query.
        List<Long> blackList = new ArrayList<Long>();
        blackList.add(this.friendUid);
        // A fresh id for each request, narrowed from long to int to match the int taskId the
        // black-list reply carries.
        taskId = (int) TaskIDUtil.getInstance().generateTaskId();
        MLog.info(this,"lihua requestAddFriendStrategy");
        CoreFactory.getCore(IImBlackListCore.class).removeFromBlackList(blackList,taskId);
    }


    private Object blackListListener = new Object() {
        @CoreEvent(coreClientClass =IImBlackListClient.class)
        public void onImDelBlackListBatchRes(List<Long> blackList,int taskId,int errNo){
            MLog.info(this,"onImDelBlackListBatchRes list = "+blackList.toString()+"  taskId = "+taskId+" resCode = "+errNo);
            // Continues only for a reply whose first uid is the target, whose errNo is 200 and
            // whose taskId matches; for example with taskId 17 a reply ([friendUid], 17, 200)
            // requests the strategy, while ([friendUid], 17, 500) does nothing further and the
            // progress dialog stays up.
            if(blackList.get(0) == friendUid && errNo == 200 && taskId == AddFriendStrategyManager.this.taskId){
                friendCore.requestAddFriendStrategy(friendUid);
            }
        }
    };

    /**
     * Handlers for friend-core events, bound by the CoreEvent annotation once start has registered
     * this object.
     */
    private Object friendListener = new Object() {
        @CoreEvent(coreClientClass =IImFriendClient.class)
        public void onRequestAddFriendStrategy(long uid,int tactics,int questionId,String question,String key,String imgData){
            MLog.info(this,"onRequestAddFriendStrategy uid = "+uid+"  tactics = "+tactics+" questionId = "+questionId+" question = "+question
                    +"  key = "+key+" imgData = "+imgData);
            // The strategy reply to the request sent from the black-list listener; the uid is
            // passed on so dispatchStrategy can store it as the target.
            dispatchStrategy(uid,tactics, questionId, question, key, imgData);
        }

        @CoreEvent(coreClientClass =IImFriendClient.class)
        public void onSearchBuddyResVer2(int resCode,final long uid,int stat,final String key,final String imgData,int size){
            MLog.info(this,"onSearchBuddyResVer2 ResCode = "+resCode+"  Uid = "+uid+" Stat = "+stat +
                    " Key = "+key+"  ImgData = "+imgData+" Size = "+size);
            IDialogLinkManagerCore dialogLinkManagerCore = ICoreManagerBase.getCore(IDialogLinkManagerCore.class);
            DialogLinkManager dlm = dialogLinkManagerCore.getDialogLinkManager();
            // The current dialog is dismissed before branching: codes 303, 304 and 305 open the
            // too-frequent, verify-code and add-limit dialogs, and any other code shows a captcha
            // dialog only when both key and imgData are non-empty.
            if(activity != null && dlm != null && dlm.isDialogShowing()){
                dlm.dismissDialog();
            }
            if (resCode == 303) {
                if(activity != null)
                    ImDialogUtil.showTooFrequentDialog(dlm,activity);
            } else if (resCode == 304) {
                if(activity != null)
                    ImDialogUtil.showVerifyCodeDialog(dlm,activity,uid);
            } else if (resCode == 305) {
                if(activity != null)
                    ImDialogUtil.showAddFriendLimitDialog(dlm,activity);
            } else{
                // The string's bytes are decoded directly as an image; a null bitmap or a missing
                // dialog manager shows nothing, and any exception from decoding or building the
                // dialog is logged and swallowed.
                if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(imgData))
                try {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imgData.getBytes(), 0, imgData.getBytes().length);
                    if(bitmap != null && dlm != null) {
                        // On confirm the typed text is sent with this reply's key to
                        // addBuddyByScoreVerify; cancel and dismiss do nothing.
                        VerifyCodeDialog verifyCodeDialog = new VerifyCodeDialog("", "", "", 0, bitmap, new VerifyCodeDialog.VerifyCodeCallback() {
                            @Override
                            public void onConfirm(Dialog dialog, EditText editText) {
                                IImFriendCore imFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
                                imFriendCore.addBuddyByScoreVerify(uid,key,editText.getText().toString());
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onDismiss(Dialog dialog) {
                            }
                        });
                        dlm.showDialog(verifyCodeDialog);
                    }
                }catch (Throwable e){
                    MLog.error(TAG,e);
                }

            }
        }

        @CoreEvent(coreClientClass =IImFriendClient.class)
        public void onAddFriendNotify(long uid, int flid, ImFriendInfo friendInfo){
            MLog.info(this," onAddFriendNotify uid = "+uid+" folder = "+flid+" friendInfo = "+friendInfo.toString());
            if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug(this, "zs -- onAddFriendNotify ");
            }
            // Uses the application context, so the toast appears even when no request page is set.
            ToastUtil.showToast(AppConfig.getInstance().getAppContext(), "添加好友成功", true);
        }

        @CoreEvent(coreClientClass =IImFriendClient.class)
        public void onReqAddBuddyByQuestionRes(long uid, boolean bOK, int resCode, String question, String key){
            MLog.info(this," onReqAddBuddyByQuestionRes friendId = "+uid+" isOk = "+bOK
                    +" addFriendRes = "+resCode +"question = "+question+" answer = "+key);

            // Ignored once the page is gone; resCode 4 gives its own toast on top of the bOK toast
            // below, so one reply can show two toasts.
            if(!isActivityAlive()){
                return;
            }

            if(resCode == 4){
                ToastUtil.showToast(activity,"验证失败", false);

            }if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug(this, "zs -- onReqAddBuddyByQuestionRes isOK " + bOK);
            }
            if(!bOK){
                ToastUtil.showToast(activity, "回答问题不正确，添加好友失败", false);
            }else{
                ToastUtil.showToast(activity, "回答问题正确,等待对方确认", true);
            }
        }

        @CoreEvent(coreClientClass =IImFriendClient.class)
        public void onAnswerByQuestionRes(long uid, boolean bOK){
            MLog.info(this," onAnswerByQuestionRes FriendId = "+uid+" IsOk = "+bOK);
            if (!isActivityAlive()) {
                return;
            }
            if(!MLog.isLogLevelAboveDebug()){
                MLog.debug(this,"zs -- onAnswerByQuestionRes isOK "+bOK);
            }
            // Only a wrong answer is reported; a correct one shows nothing here.
            if (!bOK) {
                ToastUtil.showToast(activity, "回答问题错误", false);
            }
        }

        @CoreEvent(coreClientClass =IImFriendClient.class)
        public void onSearchAddBuddyByScoreRes(long friendId,boolean isOk,int score){
            if(!MLog.isLogLevelAboveDebug()){
                MLog.debug(this,"onSearchAddBuddyByScoreRes friendId = "+friendId+" isOk = "+isOk+" score = "+score);
            }
            // Only success shows a toast; a failed score check is silent in this handler.
            if (isOk) {
                ToastUtil.showToast(activity, "添加好友成功，等待对方确认", true);
            }
        }

        @CoreEvent(coreClientClass =IImFriendClient.class)
        public void onSearchAddBuddyByJiFenRes(long friendId, boolean isOk, int score){
            MLog.info(this," onSearchAddBuddyByJiFenRes friendId = "+friendId+" isOk = "
                    +isOk+" score = "+score);
            if(!isActivityAlive()){
                return;
            }
            // Dismisses the progress dialog; on failure the toast names the required score, e.g.
            // score 100 tells the user at least 100 points are needed.
            IDialogLinkManagerCore dialogLinkManagerCore = ICoreManagerBase.getCore(IDialogLinkManagerCore.class);
            DialogLinkManager dlm = dialogLinkManagerCore.getDialogLinkManager();
            if(activity != null && dlm != null && dlm.isDialogShowing()){
                dlm.dismissDialog();
            }
            if(!MLog.isLogLevelAboveDebug()){
                MLog.debug(this,"zs -- onSearchAddBuddyByJiFenRes" +
                        " ,isok " +", score= "+isOk +" score= "+score);
            }
            if (!isOk) {
                ToastUtil.showToast(activity, "对方要求至少" + score + "积分才可加好友", false);

            }
        }

        @CoreEvent(coreClientClass =IImFriendClient.class)
        public void onReqAddBuddyVerifyRes(int errCode, long uid, int fldId, String question, String strKey, String strValue,int gid){
            MLog.info(this," onReqAddBuddyVerifyRes resCode = "+errCode+" buddyUid = "+uid+ " fldId = "+fldId
            +" question  key = "+strKey+" imgData = "+strValue + " size = "+gid);
            IDialogLinkManagerCore dialogLinkManagerCore = ICoreManagerBase.getCore(IDialogLinkManagerCore.class);
            DialogLinkManager dlm = dialogLinkManagerCore.getDialogLinkManager();
            // 202 means sent and awaiting confirmation, 200 shows nothing here because
            // onAddFriendNotify toasts it, 303 to 305 reuse the search dialogs, CODE_REJECTED
            // shows the refusal toast and any other code a generic failure toast.
            if (errCode == 202) {
                ToastUtil.showToast(activity, "成功添加好友,等待对方确认", true);
            } else if (errCode == 200) {
                // added at once: the friend-added notice tells it
            } else if (errCode == 303) {
                if(activity != null)
                    ImDialogUtil.showTooFrequentDialog(dlm,activity);
            } else if (errCode == 304) {
                if(activity != null)
                    ImDialogUtil.showVerifyCodeDialog(dlm,activity,uid);
            } else if (errCode == 305) {
                if(activity != null)
                    ImDialogUtil.showAddFriendLimitDialog(dlm,activity);
            } else if (errCode == CODE_REJECTED) {
                if(activity != null)
                    ToastUtil.showToast(activity, "对方拒绝添加好友", false);
            } else {
                ToastUtil.showToast(activity, "添加好友失败", false);
            }

        }

    };

    /**
     * Returns when the page is gone, dismisses the progress dialog from the request, and stores
     * the uid the server reported as the target before validating it.
     */
    private void dispatchStrategy(long uid, int tactics, int questionId, String question, String key, String imgData){
        if(!isActivityAlive()){
            return;
        }
        IDialogLinkManagerCore dialogLinkManagerCore = ICoreManagerBase.getCore(IDialogLinkManagerCore.class);
        DialogLinkManager dlm = dialogLinkManagerCore.getDialogLinkManager();

        if(activity != null && dlm != null && dlm.isDialogShowing()){
            dlm.dismissDialog();
            MLog.info(this,"lihua dismissDialog");
        }

        friendUid = uid;
        validateStrategy(uid,tactics, questionId, question, key, imgData);
    }

    /**
     * Maps the strategy code to an action: 1 and 4 open the validation screen with a bundle, 2 and
     * 761 show a refusal, 3 sends the score check at once, 301 and 512 show toasts, 303 to 305
     * open dialogs, and any other code shows an unknown-error toast.
     */
    private void validateStrategy(final long uid,int tactics,int questionId,String question,String key,String imgData){

        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(this, "zs-- tovalidate-----");
        }
        if(!isActivityAlive()){
            return;
        }
        // Read from the local friend core; tactics 1 and 4 need its user and folder ids and
        // navigate only when it is non-null, otherwise nothing is shown.
        ImUserInfo imUserInfo = friendCore.getFriendInfo(uid);
        IDialogLinkManagerCore dialogLinkManagerCore = ICoreManagerBase.getCore(IDialogLinkManagerCore.class);
        DialogLinkManager dlm = dialogLinkManagerCore.getDialogLinkManager();
        switch (tactics){
            case 1:
                // Mode 1 bundle: an empty "value" and gid 0 with the reply's key, image data and
                // question id; the case 4 bundle has the same keys plus "question".
                Bundle bundle1 = new Bundle();
                if(imUserInfo != null){
                    bundle1.putLong("uid", imUserInfo.getUserId());
                    bundle1.putInt("fldId", imUserInfo.getFolderId());
                    bundle1.putString("key", key);
                    bundle1.putString("value", "");
                    bundle1.putString("image_data", imgData);
                    bundle1.putInt("questionId", questionId);
                    bundle1.putInt("gid", 0);
                    if (!MLog.isLogLevelAboveDebug()) {
                        MLog.debug(this, "zs -- UI_CHECKBYBUDDY11 getActivity()=" + activity);
                    }
                    ImNavigationUtils.toFriendValidate(activity,3,1,bundle1);
                    if (!MLog.isLogLevelAboveDebug()) {
                        MLog.debug(this, "zs -- UI_CHECKBYBUDDY22");
                    }
                }else{
                    if (!MLog.isLogLevelAboveDebug()) {
                        MLog.debug(this, "ly---222222222222");
                    }
                }
                break;
            case 2:
            case 761:
                if(activity != null)
                    ToastUtil.showToast(activity, "对方拒绝添加好友", false);
                break;
            case 3:
                if (!MLog.isLogLevelAboveDebug()) {
                    MLog.debug(this, "zs-- onRequestAddFriendStrategy UI_CHECKJIFEN ");
                }

                IImFriendCore imFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
                // Needs no input from the user: imgData goes where the captcha dialog in
                // onSearchBuddyResVer2 passes the typed text.
                imFriendCore.addBuddyByScoreVerify(uid, key, imgData);
                break;
            case 4:
                if (!MLog.isLogLevelAboveDebug()) {
                    MLog.debug(this, "zs-- onRequestAddFriendStrategy UI_CHECKQUESTION question "+question);
                }
                Bundle bundle2 = new Bundle();
                if(imUserInfo != null) {
                    bundle2.putLong("uid", imUserInfo.getUserId());
                    bundle2.putInt("fldId", imUserInfo.getFolderId());
                    bundle2.putString("key", key);
                    bundle2.putString("value", "");
                    bundle2.putString("image_data", imgData);
                    bundle2.putInt("questionId", questionId);
                    bundle2.putString("question", question);
                    bundle2.putInt("gid", 0);
                    ImNavigationUtils.toFriendValidate(activity,3,2,bundle2);
                }
                break;
            case 301:
                if(activity != null)
                    ToastUtil.showToast(activity, "请求过快，请稍后再试", false);
                break;
            case 512:
                if(activity != null)
                    ToastUtil.showToast(activity, "对方的好友数量超过限制", false);
                break;
            case 303:
                if(activity != null)
                    ImDialogUtil.showTooFrequentDialog(dlm,activity);
                break;
            case 304:
                if(activity != null)
                    ImDialogUtil.showVerifyCodeDialog(dlm,activity,uid);
                break;
            case 305:
                if(activity != null)
                    ImDialogUtil.showAddFriendLimitDialog(dlm,activity);
                break;
            default:
                if(activity != null)
                    ToastUtil.showToast(activity, "未知错误", false);
        }
    }

    /**
     * False when no page is set, when it is finishing, or on API 17 and later when it is
     * destroyed; isDestroyed exists only from JELLY_BEAN_MR1, so older devices rely on isFinishing
     * alone.
     */
    private boolean isActivityAlive(){
        if(activity == null){
            return false;
        }
        if (activity.isFinishing()) {
            MLog.warn(this, "activity is finishing");
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
           && activity.isDestroyed()) {
            MLog.warn(this, "activity is isDestroyed");
            return false;
        } else {
            return true;
        }
    }
}
