/*
 * Shows one add-friend validation step in a fragment container and lets the user submit it from
 * the title bar. onCreate builds the presenter from the intent extras and asks it to show the
 * step, which it does through setTitle and setValidationStep. Submit opens a captcha dialog when
 * the presenter has image data and submits directly otherwise; the submit path runs only while the
 * network is available.
 */
package com.yy.mobile.plugin.im.ui.addfriend;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.ui.dialog.VerifyCodeDialog;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.util.log.MLog;

/**
 * Hosts the validation steps for adding a friend.
 */
public class FriendValidateActivity extends BaseActivity implements ValidationHost{

    private static final String TAG = "FriendValidateActivity";
    private AddFriendValidatePresenter presenter;

    TextView submitView;
    SimpleTitleBar titleBar;
    String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_activity_validate_layout);

        // The step is shown before initViews because initViews reads the title field once; a title
        // set after that never reaches the title bar.
        presenter = new AddFriendValidatePresenter(this, getIntent().getExtras());
        presenter.showValidationStep();

        initViews();
    }

    @Override
    public void setTitle(String text) {
        this.title = text;
    }

    @Override
    public void setValidationStep(ValidationStep step) {
        // The step must be a Fragment or the cast throws ClassCastException;
        // commitAllowingStateLoss lets the swap run even after the state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, (Fragment) step)
                .commitAllowingStateLoss();
    }

    private void initViews() {
        titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageBtn(604111503, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitlte(title);

        submitView = new TextView(this);
        submitView.setText("提交");
        submitView.setTextColor(getResources().getColor(R.color.cl_non_mask_one));
        submitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm stores the typed text, saves the draft and tries to finish; cancel
                // clears the draft instead.
                showVerifyCodeDialog(new VerifyCodeDialog.VerifyCodeCallback() {
                    @Override
                    public void onConfirm(Dialog dialog, EditText editText) {
                        presenter.setValue(editText.getText().toString());
                        presenter.saveDraft();
                        finishWithSuccess();
                    }

                    @Override
                    public void onCancel() {
                        presenter.clearDraft();
                    }

                    @Override
                    public void onDismiss(Dialog dialog) {

                    }
                });
            }
        });
        titleBar.setRightView(submitView);
        // Converts 10 dp to pixels for the right padding, e.g. 20 px at density 2, while the other
        // sides stay at a raw 5 px.
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        submitView.setPadding(5,5, (int) density, 5);
    }

    private void showVerifyCodeDialog(VerifyCodeDialog.VerifyCodeCallback callback){
        String imgData = presenter.getImageData();

        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(this, "zs -- showVeryCode imgData" + imgData);
        }

        // Without image data the step is submitted directly; if the data does not decode to a
        // bitmap, or decoding throws, no dialog appears and nothing is submitted.
        if(!TextUtils.isEmpty(imgData))
            try{
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgData.getBytes(), 0, imgData.getBytes().length);
                if(bitmap != null) {
                    VerifyCodeDialog verifyCodeDialog = new VerifyCodeDialog("", "", "", 0, bitmap, callback);
                    DialogLinkManager dlm = getDialogLinkManager();
                    dlm.showDialog(verifyCodeDialog);
                }
            } catch (Throwable e){
                MLog.error(TAG,e);
            }
        else {
            finishWithSuccess();

        }
    }

    /**
     * Submits, sets result code 4001 and closes only when the network is available; otherwise the
     * screen stays open and nothing is sent.
     */
    private void finishWithSuccess() {
        if(isNetworkAvailable()){
            presenter.submit();
            setResult(4001);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
