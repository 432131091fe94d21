/*
 * Lets the user pick one of four question rows, each labelled by a text view, as the add-buddy
 * question. onResume reads the current question from the friend core, maps it to a row by matching
 * it against the row texts, and checks that row. Tapping a row checks it and opens the
 * answer-detail screen with that row's text. When that screen returns result STRATEGY_TWENTY_TWO,
 * this activity passes STRATEGY_ELEVEN to its own caller and finishes.
 */
package com.yy.mobile.plugin.im.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.ICoreManagerBase;

public class AddFriendQuestionActivity extends BaseActivity {
    private LinearLayout questionLayout1;
    private LinearLayout questionLayout2;
    private LinearLayout questionLayout3;
    private LinearLayout questionLayout4;
    private ImageView checkMark1;
    private ImageView checkMark2;
    private ImageView checkMark3;
    private ImageView checkMark4;
    private TextView townText;
    private TextView gamePositionText;
    private TextView realNameText;
    private TextView telephoneText;
    private SimpleTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_addfriend_reduce_question);
        // initViews must run before initListeners, which uses the row layouts, and both before
        // onResume reads the text views.
        initTitleBar();
        initViews();
        initListeners();

    }

    private void initTitleBar(){
        titleBar = (SimpleTitleBar)findViewById(R.id.title_bar);
        titleBar.setTitlte(getString(R.string.im_str_add_verification));
        // The left button closes the screen without touching the stored question.
        titleBar.setLeftBtn(604111503, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored question is logged only when the log level is not above debug.
        if(!Logger.isLogLevelAboveDebug()){
            Logger.debug(this,"zs -- question " + ICoreManagerBase.getCore(IImFriendCore.class).getAddBuddyQuestion());
        }

        // Re-read on every resume, so returning from another screen refreshes the check mark from
        // the core.
        int index = getOptionIndex(ICoreManagerBase.getCore(IImFriendCore.class).getAddBuddyQuestion());
        selectOption(index);
    }

    private void initViews(){
        questionLayout1 = (LinearLayout) findViewById(R.id.add_friend_question_01);
        questionLayout2 = (LinearLayout) findViewById(R.id.add_friend_question_02);
        questionLayout3 = (LinearLayout) findViewById(R.id.add_friend_question_03);
        questionLayout4 = (LinearLayout) findViewById(R.id.add_friend_question_04);
        checkMark1 = (ImageView) findViewById(R.id.iv_mark_blue1);
        checkMark2 = (ImageView) findViewById(R.id.iv_mark_blue2);
        checkMark3 = (ImageView) findViewById(R.id.iv_mark_blue3);
        checkMark4 = (ImageView) findViewById(R.id.iv_mark_blue4);
        townText = (TextView) findViewById(R.id.my_town_name);
        gamePositionText = (TextView) findViewById(R.id.my_game_position);
        realNameText = (TextView) findViewById(R.id.my_real_name);
        telephoneText = (TextView) findViewById(R.id.my_telephone);
    }

    private void initListeners(){
        questionLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is checked before navigating. Its text becomes the question for the
                // detail screen, with the same STRATEGY_VERIFY value that onActivityResult matches
                // as request code.
                selectOption(1);
                ImNavigationUtils.toAnswerQuestionDetail(getContext(),townText.getText().toString(),AddFriendSettingActivity.STRATEGY_VERIFY);
            }
        });

        questionLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(2);
                ImNavigationUtils.toAnswerQuestionDetail(getContext(),gamePositionText.getText().toString(),AddFriendSettingActivity.STRATEGY_VERIFY);
            }
        });

        questionLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(3);
                ImNavigationUtils.toAnswerQuestionDetail(getContext(),realNameText.getText().toString(),AddFriendSettingActivity.STRATEGY_VERIFY);
            }
        });

        questionLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(4);
                ImNavigationUtils.toAnswerQuestionDetail(getContext(),telephoneText.getText().toString(),AddFriendSettingActivity.STRATEGY_VERIFY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request or result code leaves this screen open.
        if(requestCode == AddFriendSettingActivity.STRATEGY_VERIFY && resultCode == AddFriendSettingActivity.STRATEGY_TWENTY_TWO){
            setResult(AddFriendSettingActivity.STRATEGY_ELEVEN);
            finish();
        }
    }

    /**
     * Checks exactly one of the four marks; an index outside 1 to 4 falls back to the first row.
     */
    private void selectOption(int index){
        switch (index){
            case 1:
                checkMark1.setImageResource(R.drawable.im_suggest_check_true);
                checkMark2.setImageResource(R.drawable.im_suggest_check_false);
                checkMark3.setImageResource(R.drawable.im_suggest_check_false);
                checkMark4.setImageResource(R.drawable.im_suggest_check_false);
                break;
            case 2:
                checkMark1.setImageResource(R.drawable.im_suggest_check_false);
                checkMark2.setImageResource(R.drawable.im_suggest_check_true);
                checkMark3.setImageResource(R.drawable.im_suggest_check_false);
                checkMark4.setImageResource(R.drawable.im_suggest_check_false);
                break;
            case 3:
                checkMark1.setImageResource(R.drawable.im_suggest_check_false);
                checkMark2.setImageResource(R.drawable.im_suggest_check_false);
                checkMark3.setImageResource(R.drawable.im_suggest_check_true);
                checkMark4.setImageResource(R.drawable.im_suggest_check_false);
                break;
            case 4:
                checkMark1.setImageResource(R.drawable.im_suggest_check_false);
                checkMark2.setImageResource(R.drawable.im_suggest_check_false);
                checkMark3.setImageResource(R.drawable.im_suggest_check_false);
                checkMark4.setImageResource(R.drawable.im_suggest_check_true);
                break;
            default:
                checkMark1.setImageResource(R.drawable.im_suggest_check_true);
                checkMark2.setImageResource(R.drawable.im_suggest_check_false);
                checkMark3.setImageResource(R.drawable.im_suggest_check_false);
                checkMark4.setImageResource(R.drawable.im_suggest_check_false);
                break;
        }
    }

    /**
     * Defaults to 1, so a null question or one matching no row text selects the first row.
     * Matching is exact string equality against the current view texts, and the first match wins.
     * Example: a question equal to realNameText's text returns 3.
     */
    public int getOptionIndex(String question){
        int index = 1;
        if(question != null){
            if(question.equals(townText.getText().toString())){
                index = 1;
            }else if(question.equals(gamePositionText.getText().toString())){
                index = 2;
            }else if(question.equals(realNameText.getText().toString())){
                index = 3;
            }else if(question.equals(telephoneText.getText().toString())){
                index = 4;
            }
        }
        return index;
    }
}
