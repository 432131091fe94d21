/*
 * Shows a validation question supplied by the presenter and returns the user's typed answer when
 * asked.
 */
package com.yy.mobile.plugin.im.ui.addfriend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.ui.BaseFragment;

/**
 *  some times to question for validate.
 *
 */
public class ValidationByQuestionFragment extends BaseFragment implements ValidationStep {
    
    TextView questionText;
    EditText answerInput;
    
    /**
     * Must be set through setPresenter before onActivityCreated, which reads the question from it.
     */
    private AddFriendValidatePresenter callback;
    
    @Override
    public void setPresenter(AddFriendValidatePresenter callback){
        this.callback = callback;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_fragment_validate_question_layout, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found here, after getView returns the inflated layout.
        questionText = (TextView) getView().findViewById(R.id.tv);
        answerInput = (EditText) getView().findViewById(R.id.et);
        
        // A null or empty question leaves the label as the layout defines it.
        if(!TextUtils.isEmpty(callback.getQuestion())){
            questionText.setText("问题:" + callback.getQuestion());
        }
    }
    
    /**
     * The given text is ignored.
     */
    @Override
    public void setPreText(String text) {
    }


    @Override
    public String getAnswerText(){
        // Returns the raw text without trimming; only valid after onActivityCreated has found the
        // field.
        return answerInput.getText().toString();
    }
}
