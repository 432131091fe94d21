/*
 * Lets the user set the answer to an add-friend verification question whose title comes from the
 * launching intent. onResume fills the switch and the answer field from the friend core's stored
 * settings, a text watcher keeps the answer within 15 characters, and the save button checks that
 * the answer is not empty before storing it. The switch picks which of two core calls receives the
 * title and answer; after either one, the screen returns
 * AddFriendSettingActivity.STRATEGY_TWENTY_TWO as its result and closes.
 */
package com.yy.mobile.plugin.im.ui.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.ui.widget.switchbutton.Switch;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.valid.ValidUtils;
import com.garvato.core.ICoreManagerBase;

public class DeatailAnswerQuestionActivity extends BaseActivity {

    /**
     * Intent extra key holding the question title shown above the answer field.
     */
    public static final String EXTRA_QUESTION_TITLE = "SETQUESTIONTITLE";
    public static final int MAX_ANSWER_LENGTH = 15;

    public String questionTitle;
    private TextView saveButton;
    private SimpleTitleBar titleBar;
    private TextView titleText;
    private Switch answerSwitch;
    private EditText answerEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_addfriend_set_question);
        // The title is read before the views are set up, because initViews displays it.
        questionTitle = getIntent().getExtras().getString(EXTRA_QUESTION_TITLE);
        initTitleBar();
        initViews();
        bindListeners();
    }

    private void initTitleBar() {
        titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitlte(getString(R.string.im_str_add_verification));
        titleBar.setLeftImageBtn(604111503, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setLeftImageBtn(604111503, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The save button is a text view in a custom layout placed as the title bar's right view.
        View rightBtnLayout = getLayoutInflater().inflate(R.layout.im_layout_titlebar_right_text_extra, null);
        saveButton = (TextView) rightBtnLayout.findViewById(R.id.open_cloud_text_id);
        saveButton.setText(getString(R.string.im_str_add_complent));

        titleBar.setRightView(rightBtnLayout);
    }


    /**
     * State is reloaded from the core each time the screen resumes; a blank stored answer leaves
     * the field as it is, and a filled one puts the cursor at its end.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(this, "zs -- getIsNeedReverify " + ICoreManagerBase.getCore(IImFriendCore.class).isAddBuddyNeedAnswer());
        }
        answerSwitch.setChecked(ICoreManagerBase.getCore(IImFriendCore.class).isAddBuddyNeedAnswer());
        if (!ValidUtils.isBlank(ICoreManagerBase.getCore(IImFriendCore.class).getAddBuddyAnswer())) {
            answerEdit.setText(ICoreManagerBase.getCore(IImFriendCore.class).getAddBuddyAnswer());
            answerEdit.setSelection(answerEdit.length());
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.set_name_title);
        answerSwitch = (Switch) findViewById(R.id.set_switch);
        answerEdit = (EditText) findViewById(R.id.et_answer_question);

        titleText.setText(questionTitle);
        answerEdit.setSelection(answerEdit.length());
    }

    private void bindListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty answer is refused with a toast and the screen stays open.
                if (TextUtils.isEmpty(answerEdit.getText())) {
                    Toast.makeText(DeatailAnswerQuestionActivity.this, "设置答案不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The switch state is not stored by itself; it only decides which core call
                    // takes the title and answer.
                    if (answerSwitch.isChecked()) {
                        ICoreManagerBase.getCore(IImFriendCore.class).setTwoAddFriendVerify(questionTitle, answerEdit.getText().toString());
                    } else {
                        ICoreManagerBase.getCore(IImFriendCore.class).setAddBuddyQuestionLimit(questionTitle, answerEdit.getText().toString());
                    }
                    setResult(AddFriendSettingActivity.STRATEGY_TWENTY_TWO);
                    finish();
                }
            }
        });

        answerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        answerEdit.addTextChangedListener(answerTextWatcher);
    }

    /**
     * temp keeps the sequence passed in before each change, and its length decides whether the
     * edit went past the limit.
     */
    private TextWatcher answerTextWatcher = new TextWatcher() {

        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = answerEdit.getSelectionStart();
            selectionEnd = answerEdit.getSelectionEnd();
            if (temp.length() > MAX_ANSWER_LENGTH) {
                Toast.makeText(DeatailAnswerQuestionActivity.this, "最多只能输入15个字!",
                        Toast.LENGTH_SHORT).show();
                // Deletes from one before the cursor through the selection end. For example,
                // typing a 16th character at the end gives start and end 16, so the range 15 to 16
                // is removed and the cursor is set to 15.
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart - 1;
                // Pushes the trimmed text back into the field and puts the cursor where the
                // removed character was.
                answerEdit.setText(s);
                answerEdit.setSelection(tempSelection);
            }
        }
    };
}
