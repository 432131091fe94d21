/*
 * Shows the four add-friend verification choices, each with a check mark, plus a numeric score
 * field tied to the third choice and a switch for receiving say-hi messages. Verification state
 * comes from IImFriendCore in onResume, from FriendVerificationPolicyEventArgs on RxBus, and from
 * @CoreEvent callbacks; all of them pass through updateVerifyData into selectStrategy. Choices 1
 * and 2 are sent to the core as soon as they are clicked, and choice 4 opens another screen. The
 * score is committed through setAddBuddyScoreLimit only when the title bar right action or the
 * back key is used, based on the scoreInputPending and scoreInputEmpty flags that the text watcher
 * and selectStrategy keep up to date. Each switch change is sent with a time-based task id; the
 * matching update callback either saves the value locally or restores the stored one, and
 * ignoreSayHiChange keeps programmatic changes from being sent again.
 */
package com.yy.mobile.plugin.im.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.RxBus;
import com.yy.mobile.model.constant.ConstantsAppInfoUtil;
import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IMineMessageClient;
import com.yy.mobile.plugin.im.core.IMineMessageCore;
import com.yy.mobile.plugin.im.core.event.FriendVerificationPolicyEventArgs;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.ui.widget.switchbutton.Switch;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.valid.ValidUtils;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.statistic.IHiidoStatisticCore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加好友认证策略设置主界面
 */
public class AddFriendSettingActivity extends BaseActivity {

    private static final String TAG = "AddFriendSettingActivity";
    /**
     * STRATEGY_ANYONE (1) is the value passed to ImNavigationUtils.toAddFriendQuestion when the
     * fourth choice is clicked.
     */
    public static int STRATEGY_ANYONE = 1;
    public static int STRATEGY_VERIFY = 2;
    public static int STRATEGY_ELEVEN = 11;
    public static int STRATEGY_TWENTY_TWO = 22;

    /**
     * Layouts 01 to 04 are the click targets for choices 1 to 4. The markBlue images with the same
     * index show the true or false check drawable for each choice.
     */
    private LinearLayout strategy01Layout;
    private LinearLayout strategy02Layout;
    private LinearLayout strategy03Layout;
    private RelativeLayout strategy04Layout;
    private ImageView markBlue1Image;
    private ImageView markBlue2Image;
    private ImageView markBlue3Image;
    private ImageView markBlue4Image;
    private Switch receiveSayHiSwitch;

    private EditText jifenEdit;
    /**
     * scoreInputPending is true while the score field is being edited and has not been committed.
     * Touch, selectStrategy(3) and multi-digit input set it; choices 1, 2 and 4 and a successful
     * commit clear it. scoreInputEmpty is set when the field becomes empty or "0", and it makes
     * the next exit reset the score to 1.
     */
    private boolean scoreInputPending = false;
    private boolean scoreInputEmpty = false;
    /**
     * Holds the RxBus subscriptions so that onDestroy can dispose them.
     */
    private final List<Disposable> disposables = new ArrayList<>();

    private TextWatcher jifenTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher detaches itself before any setText call and reattaches at the end, so
            // its own rewrites do not call afterTextChanged again.
            jifenEdit.removeTextChangedListener(this);
            String trimText = s.toString();
            int tempValue = s.toString().length();
            // Empty input or a lone "0" marks the score as empty and clears the field. For
            // example, typing "0" leaves "" and sets scoreInputEmpty to true.
            if ((tempValue == 1 && trimText.equals("0")) || tempValue == 0) {
                scoreInputEmpty = true;
                jifenEdit.setText(String.valueOf(""));
            }
            // A single non-zero digit for which StringUtils.isNotNumeric reports false is parsed
            // and written back unchanged, and the cursor moves to the end. This path clears
            // scoreInputEmpty but does not set scoreInputPending.
            if (!StringUtils.isNotNumeric(s.toString()) && tempValue == 1 && !trimText.equals("0")) {
                scoreInputEmpty = false;
                int tempInt = Integer.valueOf(s.toString());
                String tmpString = String.valueOf(tempInt);
                jifenEdit.setText(tmpString);
                jifenEdit.setSelection(tmpString.length());
            }
            // Multi-digit numeric input is parsed so that leading zeros are dropped, and the field
            // is rewritten only when the length changes. For example, "007" parses to 7, and since
            // "7" is shorter than 3 characters the field becomes "7".
            if (!StringUtils.isNotNumeric(s.toString()) && tempValue > 1) {
                scoreInputEmpty = false;
                scoreInputPending = true;
                int tempInt = Integer.valueOf(s.toString());
                String tmpString = String.valueOf(tempInt);
                if (tmpString.length() != tempValue) {
                    jifenEdit.setText(tmpString);
                    jifenEdit.setSelection(tmpString.length());
                }
            }
            jifenEdit.addTextChangedListener(this);
        }
    };


    /**
     * Id of the last setUserMsgSetting request. onUpdateUserMsgSettingState compares it with the
     * reply's taskId so that replies to other requests are ignored.
     */
    private Long taskId;
    /** True while the say-hi switch is set from a reply, so the change is not sent again. */
    private boolean ignoreSayHiChange = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before views are looked up, views must exist
        // before listeners are attached, and the RxBus subscription starts last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_addfriend_verification);
        initTitleBar();
        initViews();
        initListeners();
        subscribeVerifyEvents();
    }

    private void subscribeVerifyEvents() {
        // Policy events are delivered on the main thread and unpacked into updateVerifyData as the
        // policy, the questionnaire question and the score. Errors go to Functions.ERROR_CONSUMER.
        Disposable disposabel = RxBus.getInstance().ofType(FriendVerificationPolicyEventArgs.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer< FriendVerificationPolicyEventArgs > () {
            @Override
            public void accept(@NonNull FriendVerificationPolicyEventArgs event) {
                updateVerifyData(event.getPolicy().getPolicy(),  event.getPolicy().getQuestionnaire().getQuestion(), event.getPolicy().getScore());
            }

        }, Functions.ERROR_CONSUMER);
        disposables.add(disposabel);
    }

    /**
     * 初始化titlebar
     */
    private void initTitleBar() {
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitlte(getString(R.string.im_str_setting_privacy));
        // 右侧按钮资源 id
        titleBar.setRightAction(604111503, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIME(jifenEdit);
                // An empty score (for example the user cleared the field) is reset to 1, stored,
                // and shown in a toast. The screen stays open so the user sees the correction.
                if (scoreInputEmpty) {
                    scoreInputEmpty = false;
                    jifenEdit.setText(String.valueOf(1));
                    ICoreManagerBase.getCore(IImFriendCore.class).setAddBuddyScoreLimit(1);
                    Toast.makeText(AddFriendSettingActivity.this, R.string.im_jifen_settting_tip, Toast.LENGTH_SHORT).show();
                } else if (scoreInputPending && ValidUtils.isEmptyText(jifenEdit.getText())) {
                    jifenEdit.setText(String.valueOf(1));
                    ICoreManagerBase.getCore(IImFriendCore.class).setAddBuddyScoreLimit(1);
                    Toast.makeText(AddFriendSettingActivity.this, R.string.im_jifen_settting_tip, Toast.LENGTH_SHORT).show();
                } else if (!ValidUtils.isEmptyText(jifenEdit.getText()) && scoreInputPending && (StringUtils.toIntSafe(jifenEdit.getText().toString()) > 0 &&
                        StringUtils.toIntSafe(jifenEdit.getText().toString()) <= 99999)) {
                    scoreInputPending = false;
                    ICoreManagerBase.getCore(IImFriendCore.class).setAddBuddyScoreLimit(Integer.valueOf(jifenEdit.getText().toString()));
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns, for example from the question screen opened by choice
        // 4, so the shown choice and score are reloaded from IImFriendCore.
        int tactics = ICoreManagerBase.getCore(IImFriendCore.class).getAddBuddyVerifyType();
        int score = ICoreManagerBase.getCore(IImFriendCore.class).getAddBuddyScoreLimit();
        updateVerifyData(tactics, ICoreManagerBase.getCore(IImFriendCore.class).getAddBuddyQuestion(), score);
    }

    private void initViews() {
        strategy01Layout = (LinearLayout) findViewById(R.id.add_friend_strategy_01);
        strategy02Layout = (LinearLayout) findViewById(R.id.add_friend_strategy_02);
        strategy03Layout = (LinearLayout) findViewById(R.id.add_friend_strategy_03);
        strategy04Layout = (RelativeLayout) findViewById(R.id.add_friend_strategy_04);

        markBlue1Image = (ImageView) findViewById(R.id.iv_mark_blue1);
        markBlue2Image = (ImageView) findViewById(R.id.iv_mark_blue2);
        markBlue3Image = (ImageView) findViewById(R.id.iv_mark_blue3);
        markBlue4Image = (ImageView) findViewById(R.id.iv_mark_blue4);
        questionTitle = (TextView) findViewById(R.id.question_title);

        jifenEdit = (EditText) findViewById(R.id.edit_jifen);
        // Default score 1, shown until stored or server data replaces it.
        jifenEdit.setText(String.valueOf(1));
        jifenEdit.setSelection(jifenEdit.getText().length());

        // Shows the stored verification type right away. If it is 3, selectStrategy also focuses
        // the score field and opens the keyboard.
        selectStrategy(ICoreManagerBase.getCore(IImFriendCore.class).getAddBuddyVerifyType());

        receiveSayHiSwitch = (Switch)findViewById(R.id.switch_setting_privacy_receive_sayhi);
        // When ConstantsAppInfoUtil.isSayHiHidden is true, both the say-hi row and its tip are
        // hidden. The switch is still looked up, so initListeners can bind it either way.
        if (ConstantsAppInfoUtil.isSayHiHidden()) {
            findViewById(R.id.ll_setting_privacy_receive_sayhi).setVisibility(View.GONE);
            findViewById(R.id.say_hello_msg_content_tip).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the RxBus subscriptions so that no policy events reach this activity after it is
        // destroyed.
        for (Disposable democode: disposables) {
            democode.dispose();
        }
        // Detaches the watcher before the fields are cleared to null.
        if (null != jifenEdit) {
            jifenEdit.removeTextChangedListener(jifenTextWatcher);
            jifenTextWatcher = null;
            jifenEdit = null;
        }
        super.onDestroy();
    }

    private void initListeners() {

        // Touching the score field selects choice 3. Returning false lets the EditText still
        // handle the touch, for example to place the cursor.
        jifenEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    scoreInputPending = true;
                    selectStrategy(3);
                return false;
            }
        });

        jifenEdit.addTextChangedListener(jifenTextWatcher);

        // Choices 1 and 2 are sent to the core at once. They clear scoreInputEmpty, and
        // selectStrategy clears scoreInputPending, so exiting afterwards does not force the score
        // to 1.
        strategy01Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreInputEmpty = false;
                selectStrategy(1);
                ICoreManagerBase.getCore(IImFriendCore.class).setAddBuddyNeedVerify();
            }
        });
        strategy02Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreInputEmpty = false;
                selectStrategy(2);
                ICoreManagerBase.getCore(IImFriendCore.class).setAddBuddyRejectVerify();
            }
        });
        // Choice 3 only changes the UI; its score is sent when the screen is left.
        strategy03Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStrategy(3);
            }
        });
        // Choice 4 marks the row and opens the question screen, passing STRATEGY_ANYONE.
        strategy04Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreInputEmpty = false;
                selectStrategy(4);
                ImNavigationUtils.toAddFriendQuestion(getContext(), STRATEGY_ANYONE);
            }
        });

        // The switch starts from the locally stored setting, set before the listener so that
        // opening sends nothing. onRequestUserMsgSettingState may later overwrite it with the
        // server value.
        receiveSayHiSwitch.setChecked(ICoreManagerBase.getCore(IMineMessageCore.class).getUserMsgSetting("RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH"));
        // ignoreSayHiChange is true only while a server reply or a rollback sets the switch, so
        // only user changes are sent.
        receiveSayHiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { // 打招呼开关变化
                if (ignoreSayHiChange) {
                    return;
                }
                // The task id is derived from the current time. intValue() keeps its low 32 bits,
                // and the same truncated value is later compared in onUpdateUserMsgSettingState.
                taskId = System.currentTimeMillis() + 4L;
                Logger.info(TAG, "[onCheckedChanged] mReceivSayHi isChecked=" + isChecked+", taskId="+taskId.intValue());
                if (isChecked) {
                    ICoreManagerBase.getCore(IMineMessageCore.class).setUserMsgSetting(taskId.intValue(),
                            "RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH", true);
                } else {
                    ICoreManagerBase.getCore(IMineMessageCore.class).setUserMsgSetting(taskId.intValue(),
                            "RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH", false);
                }
                // Reports a statistics event whose id depends on the new state, with key1 set to
                // "1" when on or "0" when off.
                Property tempProperty = new Property();
                if (isChecked) {
                    tempProperty.putString("key1", "1"); // 打开
					ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),
                            "51409", "0002", tempProperty);
                } else {
                    tempProperty.putString("key1", "0"); // 关闭
					ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),
                            "51408", "0002", tempProperty);
                }
            }
        });
    }


    private TextView questionTitle;


    /**
     * With true, makes the score field focusable, focuses it and shows the keyboard. With false,
     * clears focus and hides the keyboard.
     */
    public void setInputFocus(boolean isOpen) {
        if (isOpen) {
            jifenEdit.setFocusable(true);
            jifenEdit.setFocusableInTouchMode(true);
            jifenEdit.requestFocus();
            showIME(jifenEdit);
        } else {
            jifenEdit.clearFocus();
            hideIME(jifenEdit);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Exactly one check drawable is set to true for each code. Codes 1, 2 and 4 clear
     * scoreInputPending and hide the keyboard, while 3 sets it and opens the keyboard. Any other
     * code, for example 7, displays choice 1 but leaves scoreInputPending unchanged.
     */
    private void selectStrategy(int strategyCode) {
        switch (strategyCode) {
            case 1:
                markBlue1Image.setImageResource(R.drawable.im_suggest_check_true);
                markBlue2Image.setImageResource(R.drawable.im_suggest_check_false);
                markBlue3Image.setImageResource(R.drawable.im_suggest_check_false);
                markBlue4Image.setImageResource(R.drawable.im_suggest_check_false);
                scoreInputPending = false;
                setInputFocus(false);
                break;
            case 2:
                markBlue1Image.setImageResource(R.drawable.im_suggest_check_false);
                markBlue2Image.setImageResource(R.drawable.im_suggest_check_true);
                markBlue3Image.setImageResource(R.drawable.im_suggest_check_false);
                markBlue4Image.setImageResource(R.drawable.im_suggest_check_false);
                scoreInputPending = false;
                setInputFocus(false);
                break;
            case 3:
                markBlue1Image.setImageResource(R.drawable.im_suggest_check_false);
                markBlue2Image.setImageResource(R.drawable.im_suggest_check_false);
                markBlue3Image.setImageResource(R.drawable.im_suggest_check_true);
                markBlue4Image.setImageResource(R.drawable.im_suggest_check_false);
                scoreInputPending = true;
                setInputFocus(true);
                break;
            case 4:
                markBlue1Image.setImageResource(R.drawable.im_suggest_check_false);
                markBlue2Image.setImageResource(R.drawable.im_suggest_check_false);
                markBlue3Image.setImageResource(R.drawable.im_suggest_check_false);
                markBlue4Image.setImageResource(R.drawable.im_suggest_check_true);
                scoreInputPending = false;
                setInputFocus(false);
                break;
            default:
                markBlue1Image.setImageResource(R.drawable.im_suggest_check_true);
                markBlue2Image.setImageResource(R.drawable.im_suggest_check_false);
                markBlue3Image.setImageResource(R.drawable.im_suggest_check_false);
                markBlue4Image.setImageResource(R.drawable.im_suggest_check_false);
                setInputFocus(false);
                break;
        }
    }

    /**
     * Only a resCode of 200 is applied; the reply is forwarded to updateVerifyData, and the answer
     * fields are not used.
     */
    @CoreEvent(IImFriendClient.class)
    public void requestMyAddFriendVerity(int resCode, int tactics, String question,
                                         String questionAnswer, int score, boolean hasTactic4Answer) {
        if (resCode == 200) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(this, "zs --tactics " + tactics);
            }
            updateVerifyData(tactics,question,score);
        }
    }

    /**
     * Applies a successful set reply the same way updateVerifyData does, but without moving the
     * cursor. A tactics value outside 1..4 leaves the screen unchanged.
     */
    @CoreEvent(IImFriendClient.class)
    public void setAddFriendVerity(int resCode, int tactics, String question, String questionAnswer, int score, boolean hasTactic4Answer) {
        if (resCode == 200) {
            if (tactics == 1) {
                selectStrategy(1);
            } else if (tactics == 2) {
                selectStrategy(2);
            } else if (tactics == 3) {
                selectStrategy(3);
                if (score > 0 && score <= 99999) {
                    jifenEdit.setText(String.valueOf(score));
                } else {
                    jifenEdit.setText(String.valueOf(1));
                }
            } else if (tactics == 4) {
                if (!ValidUtils.isEmptyString(question)) {
                    questionTitle.setText(question);
                }
                selectStrategy(4);
            }
        }
    }

    /*
    *显示加好友验证规则
     */
    public void updateVerifyData(int tactics, String question, int score) {
        // A score outside 1..99999 is shown as 1; for example, a score of 0 displays "1". The
        // question only replaces the title when it is non-empty. Because selectStrategy(3) sets
        // scoreInputPending, leaving the screen later commits the shown score again.
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "update verify data: tactics: %d, question: %s, score: %d", tactics, question, score);
        }
        if (tactics == 1) {
            selectStrategy(1);
        } else if (tactics == 2) {
            selectStrategy(2);
        } else if (tactics == 3) {
            selectStrategy(3);
            if (score > 0 && score <= 99999) {
                jifenEdit.setText(String.valueOf(score));
            } else {
                jifenEdit.setText(String.valueOf(1));
            }
            jifenEdit.setSelection(jifenEdit.getText().length());
        } else if (tactics == 4) {
            if (!ValidUtils.isEmptyString(question)) {
                questionTitle.setText(question);
            }
            selectStrategy(4);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In the first two cases below, the method returns without calling super, so the back key
        // does not close the screen and the corrected value stays visible.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (scoreInputEmpty) {
                scoreInputEmpty = false;
                jifenEdit.setText(String.valueOf(1));
                ICoreManagerBase.getCore(IImFriendCore.class).setAddBuddyScoreLimit(1);
                Toast.makeText(AddFriendSettingActivity.this, R.string.im_jifen_settting_tip, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (scoreInputPending && ValidUtils.isEmptyText(jifenEdit.getText())) {
                jifenEdit.setText(String.valueOf(1));
                ICoreManagerBase.getCore(IImFriendCore.class).setAddBuddyScoreLimit(1);
                Toast.makeText(AddFriendSettingActivity.this, R.string.im_jifen_settting_tip, Toast.LENGTH_SHORT).show();
                return false;
            }

            // A pending score in range is committed, and the key then falls through to super,
            // which handles back as usual. An out-of-range score falls through without being
            // stored.
            if (!ValidUtils.isEmptyText(jifenEdit.getText()) && scoreInputPending && StringUtils.toIntSafe(jifenEdit.getText().toString()) > 0 &&
                    StringUtils.toIntSafe(jifenEdit.getText().toString()) <= 99999) {
                scoreInputPending = false;
                ICoreManagerBase.getCore(IImFriendCore.class).setAddBuddyScoreLimit(StringUtils.toIntSafe(jifenEdit.getText().toString()));
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 请求获取消息设置状态回调
     *
     * @param taskId
     *            taskId
     * @param uid
     *            用户uid
     * @param resCode
     *            0-成功，其他-失败
     * @param msgSettings
     *            消息设置
     */
    @SuppressWarnings("boxing")
	@CoreEvent(IMineMessageClient.class)
    public void onRequestUserMsgSettingState(int taskId, long uid, int resCode, Map<String, Boolean> msgSettings) {
        // Applies only a successful reply (resCode 0) for the logged-in uid. A missing switch key
        // leaves the switch as it is, and the guard flag keeps this update from being sent back to
        // the server.
        Logger.info(this, "[onRequestUserMsgSettingState] taskId=" + taskId + ", uid=" + uid + ", resCode=" + resCode
                + ", msgSettings=" + msgSettings);
        // 请求获取消息设置状态回到回调处理
        if (resCode == 0 && uid == LoginUtil.getUid()) {
            Boolean receiveSayHi = msgSettings.get("RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH");
            if (receiveSayHi != null) {
                ignoreSayHiChange = true;
                receiveSayHiSwitch.setChecked(receiveSayHi);
                ignoreSayHiChange = false;
            }
        }
    }

    @CoreEvent(IMineMessageClient.class)
    public void onUpdateUserMsgSettingState(int taskId, long uid, int resCode) {
        // Replies for another uid, or with a taskId other than the last one sent, are ignored. On
        // success, the switch's current state is saved locally. On failure, the switch is reset to
        // the locally stored value without sending a new request.
        Logger.info(this, "[onUpdateUserMsgSettingState] taskId=" + taskId + ", uid=" + uid + ", resCode=" + resCode);
        // 保存用户消息设置回复回调处理
        if (uid == LoginUtil.getUid()) {
            if (resCode == 0) {// 请求成功
                if (this.taskId != null && taskId == this.taskId.intValue()) {
                    ICoreManagerBase.getCore(IMineMessageCore.class).saveUserMsgSetting(
                            "RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH", receiveSayHiSwitch.isChecked());
                }
            } else {// 请求失败，回退UI状态
                if (this.taskId != null && taskId == this.taskId.intValue()) {
                    ignoreSayHiChange = true;
                    receiveSayHiSwitch.setChecked(ICoreManagerBase.getCore(IMineMessageCore.class)
                            .getUserMsgSetting("RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH"));
                    ignoreSayHiChange = false;
                }
            }
        }
    }
}
