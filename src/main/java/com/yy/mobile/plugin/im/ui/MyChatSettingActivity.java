/*
 * Shows the chat-settings screen for another user and routes every user action through a
 * ChatSettingPresenter, which reports back through the ChatSettingActivity callbacks implemented
 * here. onCreate builds the presenter from the intent extras, binds the views and then asks the
 * presenter to load user data. Replies such as user detail, location/last-login info, follow
 * results and friend or blacklist state arrive as callbacks that rewrite those views. Destructive
 * actions like removing a friend or blacklisting first go through a DialogLinkManager confirmation
 * dialog. Those dialogs are also dismissed when connectivity reports the network as unavailable.
 */
package com.yy.mobile.plugin.im.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.home.BasicFaceHelper;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.DrawableCenterTextView;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.foundation.LbsTime;
import com.garvato.core.user.Gender;
import com.garvato.core.user.UserInfo;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyChatSettingActivity extends BaseActivity implements View.OnClickListener, ChatSettingActivity {

    private static final String TAG = "MyChatSettingActivity";

    private TextView maleAgeView;
    private TextView femaleAgeView;
    private TextView distanceView;
    private TextView lastLoginTimeView;
    private TextView dividerDot;
    private TextView usernameView;
    private CircleImageView avatarView;
    private TextView commonInfoView;

    // 关注与取消关注按钮
    private DrawableCenterTextView followButton;

    // 距离和最后一次登陆时间的布局
    private LinearLayout distanceLastLoginLayout;
    private LinearLayout addFriendLayout;
    private LinearLayout removeFriendLayout;
    private LinearLayout moveBlackListLayout;
    private LinearLayout removeBlackListLayout;
    /**
     * Created in onCreate before initViews, because initViews already asks it whether the user is
     * a friend; released in onDestroy.
     */
    private ChatSettingPresenter presenter;

    /**
     * Shared dialog manager used for the confirmation dialogs and for dismissing any open dialog
     * when the network drops.
     */
    private DialogLinkManager dialogLinkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_sayhello_chat_setting);
        presenter = new ChatSettingPresenter(this, getIntent().getExtras());
        initTitleBar();
        initViews();
        presenter.loadUserData();
        dialogLinkManager = ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager();
    }

    private void initTitleBar() {
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitlte(getString(R.string.im_str_say_hello_chat_setting));
        // The left title-bar button just closes this screen.
        titleBar.setLeftImageBtn(604111503, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        avatarView = (CircleImageView)findViewById(R.id.img_head_icon);
        followButton = (DrawableCenterTextView) findViewById(R.id.tv_follow);
        followButton.setOnClickListener(this);
        usernameView = (TextView) findViewById(R.id.tv_username);
        distanceView = (TextView) findViewById(R.id.tv_distance);
        lastLoginTimeView = (TextView) findViewById(R.id.tv_last_login_time);
        LinearLayout sexAgeLayout = (LinearLayout) findViewById(R.id.ll_sex_info);
        maleAgeView = (TextView) findViewById(R.id.tv_sex_age_male);
        femaleAgeView = (TextView) findViewById(R.id.tv_sex_age_female);
        commonInfoView = (TextView) findViewById(R.id.tv_common_info);
        addFriendLayout = (LinearLayout) findViewById(R.id.to_add_friend);
        addFriendLayout.setOnClickListener(this);
        removeFriendLayout = (LinearLayout) findViewById(R.id.to_remove_friend);
        removeFriendLayout.setOnClickListener(this);
        moveBlackListLayout = (LinearLayout) findViewById(R.id.to_move_black_list);
        moveBlackListLayout.setOnClickListener(this);
        removeBlackListLayout = (LinearLayout)findViewById(R.id.to_remove_black_list);
        removeBlackListLayout.setOnClickListener(this);
        LinearLayout reportUserIllegal = (LinearLayout) findViewById(R.id.to_report_user_illegal);
        reportUserIllegal.setOnClickListener(this);
        distanceLastLoginLayout = (LinearLayout) findViewById(R.id.ll_distance_lastlogin);
        distanceLastLoginLayout.setVisibility(View.GONE);

        // Initial friend rows come from the presenter's state at creation time;
        // setAddFriendVisible can swap them later.
        if (!presenter.isFriend()) {
            addFriendLayout.setVisibility(View.VISIBLE);
            removeFriendLayout.setVisibility(View.GONE);
        } else {
            addFriendLayout.setVisibility(View.GONE);
            removeFriendLayout.setVisibility(View.VISIBLE);
        }

        RelativeLayout rlUserInfo = (RelativeLayout) findViewById(R.id.rl_user_info);
        rlUserInfo.setOnClickListener(this);
        dividerDot = (TextView) findViewById(R.id.tv_divider_dot);

        // The button starts in the unfollowed look until a subscribe result says otherwise.
        setFollowState(false);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; friend and blacklist actions go to the presenter,
        // some only after a confirmation dialog.
        if (v.getId() == R.id.to_add_friend) {
            presenter.requestAddFriend();
        } else if (v.getId() == R.id.to_remove_friend) {
            // Removing a friend takes two steps: a button-list dialog whose confirm item calls
            // deleteFriend and whose cancel item does nothing.
            List<ButtonItem> items = new ArrayList<ButtonItem>();
            items.add(new ButtonItem(getString(R.string.im_str_say_hello_remove_frient), new ButtonItem.OnClickListener() {

                @Override
                public void onClick() {
                    presenter.deleteFriend();
                }
            }));
            ButtonItem cancel = new ButtonItem(getString(R.string.im_str_say_hello_remove_frient_cancel), new ButtonItem.OnClickListener() {

                @Override
                public void onClick() {
                }
            });
            dialogLinkManager.showButtonListDialog(getString(R.string.im_str_say_hello_remove_frient_title), items, cancel, true, true);
        } else if (v.getId() == R.id.to_move_black_list) {
            // Blacklisting needs OK on a confirmation dialog; cancel leaves everything unchanged.
            dialogLinkManager.showOkCancelDialog(getString(R.string.im_str_say_hello_move_black_list_title),
                    false, new DialogLinkManager.OkCancelDialogListener() {

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onOk() {
                            presenter.addToBlackList();
                        }
                    });
        } else if (v.getId() == R.id.to_report_user_illegal) {
            presenter.requestScreenShot();
        } else if (v.getId() == R.id.tv_follow) {
            presenter.toggleFollow();
        } else if (v.getId() == R.id.rl_user_info) {
            presenter.reportUser();
        } else if (v.getId() == R.id.to_remove_black_list) {
            // Unlike blacklisting, removal from the blacklist runs at once with no dialog.
            presenter.removeFromBlackList();
        }
    }

    @Override
    public void setFollowState(boolean isFollowed) {
        // Null check guards calls that arrive before initViews has bound the button. Followed
        // state shows centred text without an icon; unfollowed state shows a left plus icon with
        // left/centre-vertical gravity and a different background.
        if (followButton != null) {
            if (isFollowed) {
                followButton.setGravity(Gravity.CENTER);
                followButton.setText("已关注");
                followButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                followButton.setBackgroundResource(R.drawable.im_bg_im_chat_setting_page_unfollow);
            } else {
                followButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                followButton.setText("关注");
                Drawable plusIcon = getResources().getDrawable(R.drawable.im_icon_im_chat_setting_page_follow);
                followButton.setCompoundDrawablesWithIntrinsicBounds(plusIcon, null, null, null);
                followButton.setBackgroundResource(R.drawable.im_bg_im_chat_setting_page_follow);
            }
        }
    }

    @Override
    public void onSubscribeResult(boolean success, boolean isUnsubscribe, String errorMsg) {
        // Only a successful subscribe updates the UI, switching to followed and showing the
        // move-to-blacklist row. A successful unsubscribe reported here changes nothing. A failure
        // toasts errorMsg, or a default string when errorMsg is blank.
        if (success) {
            if (!isUnsubscribe) {
                if (checkActivityValid()) {
                    toast(R.string.im_str_subscribe_succed);
                    setFollowState(true);
                    moveBlackListLayout.setVisibility(View.VISIBLE);
                    removeBlackListLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (checkActivityValid()) {
                if (!StringUtils.isBlank(errorMsg)) {
                    toast(errorMsg);
                } else {
                    toast(R.string.im_str_subscribe_failed);
                }
            }
        }
    }

    @Override
    public void onUnsubscribeResult(boolean success) {
        // The success toast and the unfollowed reset need both success and a valid activity; any
        // other case shows the failure toast.
        if (success && checkActivityValid()) {
            toast(R.string.im_str_unsubscribe_succ);
            setFollowState(false);
        } else {
            toast(R.string.im_str_unsubscribe_fail);
        }
    }

    @Override
    public void setCommonInfo(String commonInfo) {
        commonInfoView.setText(commonInfo);
    }

    @Override
    public void onLbsTimeResp(LbsTime lbsTime) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.info(this,"[onReceiveLbsTimeResp]");
        }
        // Hidden first so a null or all-blank response leaves the row hidden. The row is shown if
        // either field is non-blank, and the divider dot only when distance is non-blank.
        distanceLastLoginLayout.setVisibility(View.GONE);
        if (lbsTime != null) {
            if (!StringUtils.isBlank(lbsTime.distance) || !StringUtils.isBlank(lbsTime.lastLoginTime)) {
                distanceLastLoginLayout.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isBlank(lbsTime.distance)) {
                dividerDot.setVisibility(View.VISIBLE);
            } else {
                dividerDot.setVisibility(View.GONE);
            }
            distanceView.setText(lbsTime.distance);
            lastLoginTimeView.setText(lbsTime.lastLoginTime);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onUserDetailResp(ImUserInfo userInfo) {
        if (userInfo != null) {
            String iconUrl = null;
            int iconIndex = 0;
            // The avatar source falls back from icon URL to subtitle to content, taking the first
            // non-empty one. With no portrait, iconUrl stays null and index 0.
            if (null != userInfo.getPortrait()) {
                if (!StringUtils.isEmpty(userInfo.getPortrait().getIconUrl())) {
                    iconUrl = userInfo.getPortrait().getIconUrl();
                } else if (!StringUtils.isEmpty(userInfo.getPortrait().getSubtitle())) {
                    iconUrl = userInfo.getPortrait().getSubtitle();
                } else if (!StringUtils.isEmpty(userInfo.getPortrait().getContent())) {
                    iconUrl = userInfo.getPortrait().getContent();
                }
                iconIndex = userInfo.getPortrait().getType();
            }
            // Passes R.drawable.im_default_portrait as the drawable for when iconUrl is null.
            BasicFaceHelper.loadFace(iconUrl,
                            iconIndex,
                            FaceHelperFactory.FaceType.FriendFace,
                            avatarView,
                            ImageOptions.defaultOptions(),
                            R.drawable.im_default_portrait);
            setUsername(userInfo.getRemarks(), userInfo.getNickName());
            setAge(userInfo.getBirthday(), (userInfo.getGender() == Gender.Male));
        }
    }

    @Override
    public void onRequestDetailUserInfo(UserInfo userInfo) {
        String iconUrl = null;
        // Picks the first non-empty of the 100, 144 and 640 size URLs, in that order.
        if (!StringUtils.isEmpty(userInfo.iconUrl_100_100)) {
            iconUrl = userInfo.iconUrl_100_100;
        } else if (!StringUtils.isEmpty(userInfo.iconUrl_144_144)) {
            iconUrl = userInfo.iconUrl_144_144;
        } else if (!StringUtils.isEmpty(userInfo.iconUrl_640_640)) {
            iconUrl = userInfo.iconUrl_640_640;
        }

        // With no usable URL the avatar is left as it was rather than reloaded.
        if (!StringUtils.isBlank(iconUrl)) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.info(this, "[onRequestDetailUserInfo] iconUrl = " + iconUrl);
            }
            BasicFaceHelper.loadFace(iconUrl,
                            userInfo.iconIndex,
                            FaceHelperFactory.FaceType.FriendFace,
                            avatarView,
                            ImageOptions.defaultOptions(),
                            R.drawable.im_default_portrait);
        }
        // The display name prefers the remark name held by the presenter over the nickname in this
        // response.
        setUsername(presenter.getRemarkName(), userInfo.nickName);
        setAge(userInfo.birthday, userInfo.gender == Gender.Male);
    }

    /**
     * Remarks that are null, empty or whitespace fall back to the plain username.
     */
    @Override
    public void setUsername(String remarks, String username) {
        // 显示备注
        if (!StringUtils.isBlank(remarks)) {
            usernameView.setText(remarks);
        } else {
            usernameView.setText(username);
        }
    }

    private void setAge(int birthday, boolean male) {

        // birthday is read as an 8-digit number whose first four digits are a year. For 12345678,
        // age is the current calendar year minus 1234, and month and day are ignored. Values that
        // are zero, negative or not 8 digits long show "0". The gender flag chooses which of the
        // two age badges is visible.
        String ageStr = "0";
        if (birthday > 0) {
            String birthStr = String.valueOf(birthday);
            if (birthStr.length() == 8) {
                int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthStr.substring(0, 4));
                ageStr = "" + age;
            }
        }

        if (male) {
            maleAgeView.setVisibility(View.VISIBLE);
            maleAgeView.setText(ageStr);
            femaleAgeView.setVisibility(View.GONE);
        } else {
            maleAgeView.setVisibility(View.GONE);
            femaleAgeView.setVisibility(View.VISIBLE);
            femaleAgeView.setText(ageStr);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 4001 is only logged; every result is still passed to super.
        if (resultCode == 4001) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.info(TAG, "[MyChatSettingActivity] onActivityResult");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setAddFriendVisible(boolean isNotFriend) {
        // A false argument shows the add-friend row and true shows the remove-friend row.
        if (!isNotFriend) {
            addFriendLayout.setVisibility(View.VISIBLE);
            removeFriendLayout.setVisibility(View.GONE);
        } else {
            addFriendLayout.setVisibility(View.GONE);
            removeFriendLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setBlackListVisible(boolean isNotBlackList) {
        // True shows the remove-from-blacklist row and false shows the move-to-blacklist row.
        if (isNotBlackList) {
            moveBlackListLayout.setVisibility(View.GONE);
            removeBlackListLayout.setVisibility(View.VISIBLE);
        } else {
            moveBlackListLayout.setVisibility(View.VISIBLE);
            removeBlackListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRemoveBlackListSuccess() {
        // Resets the rows so the user can be blacklisted again.
        toast("已解除对ta的拉黑,可以聊天啦");
        moveBlackListLayout.setVisibility(View.VISIBLE);
        removeBlackListLayout.setVisibility(View.GONE);
    }

    @CoreEvent(coreClientClass = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState oldConnectionState,
                                     IConnectivityCore.ConnectivityState newConnectionState) {
        if (newConnectionState == IConnectivityCore.ConnectivityState.NetworkUnavailable) {
            toast(R.string.im_str_network_not_capable);
            if(dialogLinkManager != null && dialogLinkManager.isDialogShowing()){
                dialogLinkManager.dismissDialog();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity tears down.
        presenter.destroy();
        super.onDestroy();
    }
}
