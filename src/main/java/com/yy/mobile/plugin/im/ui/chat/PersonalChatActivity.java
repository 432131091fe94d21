/*
 * Activity for a one-to-one private chat screen, acting as the ChatView2 that
 * PersonalChatPresenter drives through the setters and view methods below. onCreate builds the
 * presenter from the intent extras and then subscribes to four EventCenter event types. Each
 * handler runs on the main thread and passes results on to the presenter, the unread count
 * handling or the adapter's selected message. Each subscription is kept in one list and disposed
 * in onDestroy. The back key first goes to a stack of weakly held listeners and only reaches the
 * default behaviour when that stack is empty. The image and voice buttons are switched between
 * working and tip-only handlers by setActionsEnabled.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.mobile.EventCenter;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;
import com.yy.mobile.plugin.im.core.ImMsgInfo;
import com.yy.mobile.plugin.im.core.event.ImSessionListEvent;
import com.yy.mobile.plugin.im.core.event.UserPairEvent;
import com.yy.mobile.plugin.im.core.event.ImMessageEvent;
import com.yy.mobile.plugin.im.core.event.Im1v1MsgEvent;
import com.yy.mobile.plugin.im.ui.ClearMessageDialogs;
import com.yy.mobile.plugin.im.ui.ChatSettingPresenter;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.home.BackHandledDispatcher;
import com.yy.mobile.ui.home.BackHandledListener;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.DisplayUtils;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 私信
 */
public class PersonalChatActivity extends ChatActivity<Im1v1MsgInfo> implements ChatView2, BackHandledDispatcher{

    private static final String TAG = "PersonalChatActivity";

    /**
     * Both views come from the title bar layout inflated in initTitleBar and are null before it
     * runs.
     */
    private TextView titleView, locationView;

    private ImageView avatarView;

    /**
     * Created in onCreate; the event handlers, title bar, menu actions and unread checks all read
     * presenter.friendInfo through it.
     */
    private PersonalChatPresenter presenter;

    /**
     * Back handlers in last-in, first-out order, held weakly so this activity does not keep a
     * pushed listener alive; a press that pops a cleared entry does nothing else.
     */
    private Stack<WeakReference<BackHandledListener>> backPressedListeners = new Stack<>();


    /**
     * Filled by subscribeEvents and disposed one by one in onDestroy.
     */
    private final List<Disposable> disposables = new ArrayList<>();

    @Override
    protected Im1v1MsgInfo createMessageInfo() {
        // Routed through createOutgoingMessage so every message composed here starts with isSend
        // set to true.
        Im1v1MsgInfo info = createOutgoingMessage();
        return info;
    }

    /**
     * Every stream switches to the main thread, so the handlers may touch views and the adapter.
     * The first two streams pass errors to Functions.ERROR_CONSUMER, and the last two log them
     * under TAG. The handlers dereference presenter, so this must run after it is assigned.
     */
    private void subscribeEvents() {
        Disposable disposable1 = EventCenter.getDefault().observe(ImMessageEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ImMessageEvent>() {
            @Override
            public void accept(@NonNull ImMessageEvent imMessageEvent) {
                onBuddyInfoEvent(imMessageEvent);
            }

            public void onBuddyInfoEvent(@NonNull ImMessageEvent imMessageEvent) {
                // Send outcomes for outgoing messages are handed to the presenter unchanged.
                presenter.onSendMsgResult(imMessageEvent);
            }
        }, Functions.ERROR_CONSUMER);
        disposables.add(disposable1);

        Disposable disposable2 = EventCenter.getDefault().observe(Im1v1MsgEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Im1v1MsgEvent>() {
            @Override
            public void accept(@NonNull Im1v1MsgEvent im1v1MsgEvent) {
                onFirstUnreadMsgEvent(im1v1MsgEvent);
            }

            public void onFirstUnreadMsgEvent(@NonNull Im1v1MsgEvent im1v1MsgEvent) {
                onFirstUnreadMsg(im1v1MsgEvent.getTimestamp(), im1v1MsgEvent.getMsgInfo());
            }
        }, Functions.ERROR_CONSUMER);
        disposables.add(disposable2);

        Disposable disposable3 = EventCenter.getDefault().observe(ImSessionListEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ImSessionListEvent>() {
            @Override
            public void accept(@NonNull ImSessionListEvent imSessionListEvent) {
                onSessionListEvent(imSessionListEvent);
            }

            public void onSessionListEvent(@NonNull ImSessionListEvent imSessionListEvent) {
                // The loaded sessions and the has-more flag go to the presenter, which decides how
                // to show them.
                presenter.onMessageListLoaded(imSessionListEvent.getSessions(), imSessionListEvent.isHasMore());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                //catch exception
                onGetNewMessageError(throwable);
            }

            public void onGetNewMessageError(@NonNull Throwable throwable) {
                Logger.e(TAG, "onGetNewMessage failed.", throwable);
            }
        });
        disposables.add(disposable3);

        Disposable disposable4 = EventCenter.getDefault().observe(UserPairEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UserPairEvent>() {
            @Override
            public void accept(@NonNull UserPairEvent userPairEvent) {
                onUnreadCountEvent(userPairEvent);
            }

            public void onUnreadCountEvent(@NonNull UserPairEvent userPairEvent) {
                onUnreadCountChanged(userPairEvent.getFirstUserId(), userPairEvent.getSecondUserId());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                //catch exception
                onUnreadCountError(throwable);
            }

            public void onUnreadCountError(@NonNull Throwable throwable) {
                Logger.e(TAG, "onQueryCountOf1v1UnreadMsg failed.", throwable);
            }
        });
        disposables.add(disposable4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter must exist before subscribeEvents, because every event handler calls into
        // it.
        presenter = new PersonalChatPresenter(this, getIntent().getExtras());
        attachPresenter(presenter);

        subscribeEvents();

        // Runs only after all four subscriptions are registered.
        presenter.refreshRelationShip();
    }

    @Override
    public void onResume() {
        super.onResume();
        //进入私信聊天界面
        presenter.enterChat();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.disableRichTextFeatures();
    }

    @Override
    public void setTitleText(String name){
        titleView.setText(name);
    }

    @Override
    public void setConcernVisible(boolean visible) {
        // The title bar has no follow mark; the follow state shows on the chat settings page.
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        // channelIndicateLayout belongs to the base chat layout; GONE also frees its space.
        channelIndicateLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLocation(String location) {
        locationView.setText(location);
        // Shows the location line with a grow-then-fade-in animation instead of an abrupt change.
        expandView(locationView);
    }

    @Override
    public void showReplyTipPopup() {
        // Inflated without a parent; its placement comes from the RelativeLayout params built
        // below.
        final View qipaoView = LayoutInflater.from(this).inflate(R.layout.im_black_qipao_down, null);
        SpannableString ss = new SpannableString("对方回复了你,可以使用语音和图片啦!");
        // Offsets 11 to 13 and 14 to 16 cover the words for voice and pictures in the sentence
        // above, so changing the text means moving these offsets.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_orange)), 11, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_orange)), 14, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = (TextView)qipaoView.findViewById(R.id.toast_txt);
        textView.setText(ss);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sits just above the input bar at the right edge, 25dp in from it.
        layout.addRule(RelativeLayout.ABOVE, R.id.input_container);
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.setMargins(0, 0, DisplayUtils.dpToPx(this, 25f), 0);
        final ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
        contentLayout.addView(qipaoView, layout);

        // The bubble is removed after 3000 ms; with no handler it stays until the layout is
        // rebuilt.
        if(getHandler() != null) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity may be finishing or gone by the time the delay ends.
                    if(!checkActivityValid()){
                        return;
                    }
                    if(contentLayout != null && qipaoView != null) {
                        contentLayout.removeView(qipaoView);
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void initPullToRefresh() {
        //二人聊天
        chatAdapter.resendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag holds the failed message. It is held weakly while the
                // dialog is open, and is checked again in onOk because it may be gone by then.
                final WeakReference<Object> weakTag = new WeakReference<Object>(v.getTag());
                if(weakTag == null || weakTag.get() == null || !(weakTag.get() instanceof Im1v1MsgInfo)){
                    return;
                }
                dialogLinkManager.showOkCancelDialog(getString(R.string.im_str_send_fail),"重发","取消",
                        new DialogLinkManager.OkCancelDialogListener() {
                            @Override
                            public void onOk() {
                                if(weakTag == null || weakTag.get() == null || !(weakTag.get() instanceof Im1v1MsgInfo)){
                                    return;
                                }
                                Im1v1MsgInfo info = (Im1v1MsgInfo) weakTag.get();
                                presenter.resendMessage(info);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        };
        // These adapter settings and the resend listener must be in place before
        // super.initPullToRefresh uses the adapter.
        chatAdapter.setShowNicknames(false);
        chatAdapter.setCurrentFriendInfo(presenter.friendInfo);
        super.initPullToRefresh();
    }

    protected Im1v1MsgInfo createOutgoingMessage() {
        Im1v1MsgInfo im1v1MsgInfo = new Im1v1MsgInfo();
        im1v1MsgInfo.isSend = true;
        return im1v1MsgInfo;
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        View view = LayoutInflater.from(this).inflate(R.layout.im_personal_chat_title, null);
        titleBar.setCenterView(view);
        titleView = (TextView) view.findViewById(R.id.im_personal_chat_title);
        //设置标题
        if(presenter.friendInfo != null){
            // The reserve1 field is preferred when non-empty; for example, an empty reserve1 makes
            // the title show nickName.
            if(!CollectionUtils.isEmpty(presenter.friendInfo.reserve1)){
                titleView.setText(presenter.friendInfo.reserve1);
            }else {
                titleView.setText(presenter.friendInfo.nickName);
            }
        }
        locationView = (TextView) view.findViewById(R.id.im_personal_chat_location);
        avatarView = (ImageView) view.findViewById(R.id.im_personal_chat_img);

        //刷新关注状态
        presenter.refreshConcernState();
        // Opens the chat settings for this friend; a blacklist result from there closes this
        // screen in onActivityResult.
        titleBar.setRightIcon(R.drawable.im_bg_person_chat_profile, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImNavigationUtils.toMyChatSetting(PersonalChatActivity.this, presenter.friendInfo.id);
            }
        });
    }

    /**
     * Measures the view with UNSPECIFIED specs to get its natural height. It then animates the
     * height from 0 to that value over 300 ms, followed by the alpha from 0 to 1 over 100 ms, for
     * 400 ms in total.
     */
    private void expandView(TextView targetView) {
        targetView.setVisibility(View.VISIBLE);
        targetView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int finalHeight = targetView.getMeasuredHeight();
        ObjectAnimator mAnimator = ObjectAnimator.ofInt(targetView, "height", 0, finalHeight).setDuration(300);
        ObjectAnimator mAnimator1 = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f).setDuration(100);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(mAnimator, mAnimator1);
        set.start();
    }

    //弹出菜单说明.于第0项为复制.1为删除
    @Override
    protected void onMessageAction(int position, int action) {
        // The position comes from the long-press menu; a stale position yields null and the action
        // is dropped.
        Im1v1MsgInfo info = chatAdapter.getMessageAt(position);
        if (info == null) {
            return;
        }

        switch (action) {
            case 0:
                // Copies only msgText, so a message without text puts a null string on the
                // clipboard.
                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("content", info.msgText));
                Toast.makeText(getContext(), R.string.im_str_tips_im_message_copy, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // The row leaves the list at once, while the presenter deletes the stored message
                // for this friend.
                chatAdapter.removeMessageAt(position);
                presenter.deleteMessage(presenter.friendInfo.id, info);
                break;
            case 2:
                // Clears the list and the stored history only after the user confirms.
                ClearMessageDialogs.showClearConfirmDialog(this, new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        chatAdapter.clearMessages();
                        presenter.removeMessage(presenter.friendInfo.id);
                    }
                });
                break;
            default:
                Logger.w(this, "unknow item id!");
                break;
        }
    }

    private void disposeSubscriptions(){
        for(Disposable d : disposables){
            d.dispose();
        }
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed after the base class has torn down, so no event handler runs
        // afterwards.
        super.onDestroy();
        disposeSubscriptions();
    }

    @Override
    public void setAvatarVisibility(int visibility) {
        // The location line is hidden whenever this is called, whatever visibility the avatar
        // gets.
        if(checkActivityValid()) {
            if(avatarView != null)
            avatarView.setVisibility(visibility);
            if(locationView != null)
            locationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void scrollToBottomIfLast() {
        // Follows new messages only if the user is already at the end; for example, with 20 rows
        // and row 19 visible it jumps to the adapter's last row, while a user reading older rows
        // stays put.
        boolean isLastVisible = listView.getLastVisiblePosition() == listView.getCount() - 1;
        Logger.d(TAG, "isLastVisible:" + isLastVisible);
        if(isLastVisible) {
            listView.setSelection(chatAdapter.getCount()-1);
        }
    }

    @Override
    public void setActionsEnabled(boolean enabled){
        if(checkActivityValid()) {
            if (imageBtn != null) {
                if (enabled) {
                    imageBtn.setAlpha(1);
                    imageBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPictureDialog();
                        }
                    });
                } else {
                    imageBtn.setAlpha(0.2f);
                    imageBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTip("对方回复你后即可使用此功能", Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
            if (voiceBtn != null) {
                if (enabled) {
                    voiceBtn.setAlpha(1);
                    voiceBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleVoiceMode();
                        }
                    });
                } else {
                    voiceBtn.setAlpha(0.2f);
                    voiceBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTip("对方回复你后即可使用此功能", Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        }
    }



    /**
     * 未读消息数数目更新
     */
    private void onUnreadCountChanged(long userId, long maxMsgTime){

        // This log line is built only when the debug level is enabled.
        if(!Logger.isLogLevelAboveDebug()) {
            Logger.i(TAG, "onQueryCountOf1v1UnreadMsg. buddyId = " + userId + ";count = " + maxMsgTime);
        }

        // Events for other conversations are ignored; only the open friend's id updates this
        // screen.
        if(userId == presenter.friendInfo.id){
            onUnreadCountChanged((int)maxMsgTime);
        }
    }

    private void onFirstUnreadMsg(long userId, Im1v1MsgInfo msgInfo) {
        // A null message is logged and dropped before any id check.
        if(msgInfo == null){
            Logger.w(TAG, "onQuery1v1FirstUnreadMsg info is NULL");
            return;
        }

        if(!Logger.isLogLevelAboveDebug()) {
            Logger.i(TAG, "onQuery1v1FirstUnreadMsg. buddyId = " + userId + ";info = " + msgInfo.toString());
        }

        // Marks the first unread message in the adapter so the list can show where unread messages
        // begin.
        if(userId == presenter.friendInfo.id){
            //显示未读消息提醒且产生了未读消息
            chatAdapter.setSelectedMessage(msgInfo);
        }
    }

    /**
     * onBackPreesd执行优于fragment.onBackPreesd
     * 封装传单返回键的处理
     */
    @Override
    public void onBackPressed() {
        // The top listener is popped before it is called, so each pushed listener handles at most
        // one back press. The activity's default back only runs when the stack is empty.
        if (!CollectionUtils.isEmpty(backPressedListeners)){
            BackHandledListener listener = backPressedListeners.pop().get();
            if (listener != null){
                listener.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void pushBackPressedListener(BackHandledListener listener) {
        if (listener != null){
            // Null listeners are ignored, so the stack never holds a null referent at push time.
            backPressedListeners.push(new WeakReference<BackHandledListener>(listener));
        }
    }

    @Override
    public void popBackPressedListener(int hashCode) {
        // Only the top entry is removed, and only when its listener is still alive and its
        // hashCode matches. A mismatch or a cleared reference leaves the stack unchanged.
        if (!CollectionUtils.isEmpty(backPressedListeners)) {
            BackHandledListener listener = backPressedListeners.peek().get();
            if (listener != null && listener.hashCode() == hashCode) {
                backPressedListeners.pop();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(!Logger.isLogLevelAboveDebug()) {
            Logger.i(this, "MyChatSettingActivity onActivityResult");
        }
        //如果加入黑名单,关闭聊天界面
        if(resultCode == ChatSettingPresenter.BLACKLIST_RESULT_CODE){
            finish();
        }
    }

}
