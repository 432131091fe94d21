/*
 * Validation step where the user types who they are. The presenter can set a prefilled text at any
 * time, and the text is stored so it reaches the input field whether it comes before or after the
 * view exists. getAnswerText reads the field back.
 */
package com.yy.mobile.plugin.im.ui.addfriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.ui.BaseFragment;

/**
 * Identity validation: the user writes who he is for the one he wants to add (or the group).
 */
public class ValidationByIdentityFragment extends BaseFragment implements ValidationStep {

    EditText identityInput;

    private AddFriendValidatePresenter callback;
    private String preText;

    @Override
    public void setPresenter(AddFriendValidatePresenter callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_fragment_validate_identity_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        identityInput = (EditText) getView().findViewById(R.id.et);
        // Applies a text that was set before the view existed.
        if (preText != null) {
            identityInput.setText(preText);
        }
    }

    @Override
    public void setPreText(String text) {
        preText = text;
        // A null text is stored but never written into the field.
        if (identityInput != null && text != null) {
            identityInput.setText(text);
        }
    }

    @Override
    public String getAnswerText() {
        // Needs onActivityCreated to have run; before that identityInput is null and this throws.
        return identityInput.getText().toString();
    }
}
