package com.yy.mobile.plugin.im.ui.addfriend;

import com.yy.mobile.plugin.im.ui.BaseView;

/**
 * friend relationship add friend request validation view interface
 */
public interface ValidationHost extends BaseView {

    /**
     * set up the validation step
     * @param currentStep step
     */
    void setValidationStep(ValidationStep currentStep);

    /***
     * set the activity title
     * @param title
     */
    void setTitle(String title);
}
