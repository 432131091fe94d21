package com.yy.mobile.plugin.im.ui.addfriend;

import android.os.Bundle;

import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.ui.widget.ToastUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.PrefHelper;
import com.yy.mobile.util.valid.ValidUtils;
import com.garvato.core.ICoreManagerBase;

/**
 * friend relationship add friend validation fragment presenter
 */
public class AddFriendValidatePresenter {

    /**
     * validation type key * 1: id verification, 2: problem verification
     */
    public static final String VALIDATION_TYPE_KEY = "validation_type";
    /**
     * id verification
     */
    public static final int TYPE_IDENTITY = 1;
    /**
     * problem verification
     */
    public static final int TYPE_QUESTION = 2;


    /**
     * buddy add type * 3 add buddy, 4 group join
     */
    public static final int ADD_TYPE_REQUEST = 3;
    /**
     * group join
     */
    public static final int ADD_TYPE_GROUP = 4;
    /**
     * buddy add type key
     */
    public static final String ADD_TYPE_KEY = "add_type";
    /**
     * buddy uid
     */
    public static final String UID_KEY = "uid";
    /**
     * buddy fldId
     */
    public static final String FLD_ID_KEY = "fldId";
    /**
     * contact key type
     */
    public static final String KEY_KEY = "key";
    /**
     * contact value type
     */
    public static final String VALUE_KEY = "value";

    /**
     * image data key
     */
    public static final String IMAGE_DATA_KEY = "image_data";

    /**
     * id of the question
     */
    public static final String QUESTION_ID_KEY = "questionId";
    /**
     * verification problem
     */
    public static final String QUESTION_KEY = "question";
    /**
     * group id
     */
    public static final String GID_KEY = "gid";

    private ValidationHost view;
    /**
     * validation step
     */
    private ValidationStep currentStep;

    /**
     * Uid of the buddy to add
     */
    private long uid;
    /**
     * 1: id verification, 2: problem verification
     */
    private int validationType = 1;
    /**
     * 3 add buddy, 4 group join
     */
    private int addType = 3;
    /**
     * verification problem
     */
    private String question;
    /**
     * group id
     */
    private int groupId;
    /**
     * image data
     */
    private String imageData;
    /**
     * id preset verification
     */
    private String preValidateText;

    private int questionId;

    private String key;
    private String value;

    /**
     * The bundle must not be null. Missing entries fall back to identity validation and a buddy
     * request, and uid, group id and question id fall back to 0.
     */
    public AddFriendValidatePresenter(ValidationHost mView, Bundle bundle) {
        view = mView;
        validationType = bundle.getInt(VALIDATION_TYPE_KEY, TYPE_IDENTITY);
        addType = bundle.getInt(ADD_TYPE_KEY, ADD_TYPE_REQUEST);
        question = bundle.getString(QUESTION_KEY);
        groupId = bundle.getInt(GID_KEY, 0);
        imageData = bundle.getString(IMAGE_DATA_KEY);
        uid = bundle.getLong(UID_KEY, 0);

        key = bundle.getString(KEY_KEY);
        value = bundle.getString(VALUE_KEY);

        questionId = bundle.getInt(QUESTION_ID_KEY, 0);
    }

    /**
     * display the validation step
     */
    public void showValidationStep() {
        // For a type other than TYPE_IDENTITY or TYPE_QUESTION the title stays empty.
        String title = "";
        if (validationType == TYPE_IDENTITY) {
            title = "\u8eab\u4efd\u9a8c\u8bc1";
            currentStep = new ValidationByIdentityFragment();
        } else if (validationType == TYPE_QUESTION) {
            title = "\u95ee\u9898\u9a8c\u8bc1";
            currentStep = new ValidationByQuestionFragment();
        }
        // The step is given to the host before it gets its presenter. restoreDraft calls
        // currentStep without a null check, so showValidationStep must run first.
        view.setValidationStep(currentStep);
        currentStep.setPresenter(this);
        view.setTitle(title);
    }

    /**
     * submit
     */
    public void submit() {
        // Any addType other than ADD_TYPE_REQUEST is handled as a group join, and that branch acts
        // only on identity validation.
        if (addType == ADD_TYPE_REQUEST) {
            if (validationType == TYPE_IDENTITY) {
                // The check skips building the debug message when the log level is above debug.
                if (!MLog.isLogLevelAboveDebug()) {
                    MLog.debug(this, "ly--submit validate id");
                }
                if (currentStep != null) {
                    String text = currentStep.getAnswerText();
                    IImFriendCore imFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
                    imFriendCore.requestAddBuddyVerify(uid, 1, text, key, value);
                    ToastUtil.showToast(view.getContext(), "\u53d1\u9001\u8bf7\u6c42\u6210\u529f\uff0c\u7b49\u5f85\u5bf9\u65b9\u786e\u8ba4", true);
                }
            } else if (validationType == TYPE_QUESTION) {
                if (!MLog.isLogLevelAboveDebug()) {
                    MLog.debug(this, "ly--submit validate question");
                }
                if (currentStep != null) {
                    String text = currentStep.getAnswerText();
                    IImFriendCore imFriendCore = ICoreManagerBase.getCore(IImFriendCore.class);
                    // Sends questionId from the bundle, which is 0 if it was absent. Unlike the
                    // identity path, no toast is shown here.
                    imFriendCore.addBuddyByQuestion(uid, questionId, text);
                }
            }
        } else {
            if (validationType == TYPE_IDENTITY) {
                // group - identity verification
                if (currentStep != null) {
                    String text = currentStep.getAnswerText();
                    IImGroupCore groupCore = ICoreManagerBase.getCore(IImGroupCore.class);
                    groupCore.searchGroup(this.groupId, text);
                }
            }
        }
    }

    /**
     * restore draft
     */
    public void restoreDraft() {
        // the validation type key doubles as the preference flag for restoring drafts
        boolean autoSendAddFriend = PrefHelper.getInstance().getBoolean(VALIDATION_TYPE_KEY, false);
        if (autoSendAddFriend) {
            // The draft is stored per buddy under the uid plus "_pre"; uid 12345 gives
            // "12345_pre". saveDraft and clearDraft use the same key, so all three must change
            // together.
            String uCacheString = PrefHelper.getInstance().getString(uid + "_pre");
            if (ValidUtils.isValid(uCacheString)) {
                preValidateText = uCacheString;
            }
            currentStep.setPreText(uCacheString);
        }
    }

    /**
     * save Draft
     */
    public void saveDraft() {
        // Writes the text the user typed; without a step it keeps the text restoreDraft last loaded.
        if (currentStep != null) {
            preValidateText = currentStep.getAnswerText();
        }
        PrefHelper.getInstance().putString(uid + "_pre", preValidateText);
    }

    /**
     * clear draft
     */
    public void clearDraft() {
        // Overwrites the draft with an empty string instead of removing the key.
        PrefHelper.getInstance().putString(uid + "_pre", "");
    }

    public int getValidationType() {
        return validationType;
    }

    public int getAddType() {
        return addType;
    }

    public String getQuestion() {
        return question;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getImageData() {
        return imageData;
    }

    /**
     * the captcha text the user typed, sent with the identity request
     */
    public void setValue(String value) {
        this.value = value;
    }
}
