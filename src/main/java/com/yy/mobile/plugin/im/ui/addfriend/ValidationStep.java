package com.yy.mobile.plugin.im.ui.addfriend;

import com.yy.mobile.plugin.im.ui.BaseView;

/**
 * Relationship to add friends the address of the book to verify the view interface
 */
public interface ValidationStep extends BaseView {

    /**
     * set up a presenter that verifies the subtasks corresponding to the steps
     * @param parent
     */
    void setPresenter(AddFriendValidatePresenter parent);

    /**
     * set the pre verification text
     * @param preText
     */
    void setPreText(String preText);

    /**
     * text to get the answer verification
     * @return
     */
    String getAnswerText();
}
