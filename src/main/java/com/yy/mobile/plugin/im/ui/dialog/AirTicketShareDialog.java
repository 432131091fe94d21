/*
 * Shows a dialog that previews a channel ticket and lets the user add a note before sharing it.
 * setupDialog renders the sid/subId link as rich text using only the ticket feature, and shows the
 * title if one was given. OK hands the listener the link-plus-title text and the typed note,
 * records a send statistic, hides the keyboard and dismisses. Cancel only notifies the listener
 * and dismisses.
 */
package com.yy.mobile.plugin.im.ui.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.ui.utils.dialog.BaseDialog;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.KeyboardUtil;
import com.garvato.core.CoreFactory;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享频道门票的弹框。
 */
public class AirTicketShareDialog implements BaseDialog {
    /**
     * Holds only the channel ticket feature, so toRichText renders just the ticket link; it is
     * static and shared by every instance.
     */
    private static final List<RichTextManager.Feature> ticketFeatures = new ArrayList<RichTextManager.Feature>() {
        {
            add(RichTextManager.Feature.CHANNELAIRTICKET);
        }
    };
    private long sid;
    private long subId;
    private String title;
    private DialogLinkManager.OkCancelMessageDialogListener listener;

    /**
     * 对外暴露的入口。
     *
     * @param sid      频道的Sid
     * @param subId    频道的SubId
     * @param title    门票的文本标题
     * @param listener 点击确定或者取消后的回调函数
     */
    public AirTicketShareDialog(long sid, long subId, String title, DialogLinkManager.OkCancelMessageDialogListener listener) {
        this.sid = sid;
        this.subId = subId;
        this.title = title;
        this.listener = listener;
    }

    @Override
    public void setupDialog(final Dialog dialog) {
        // Neither the back key nor an outside tap closes the dialog, so within the dialog only the
        // OK and Cancel buttons end it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.im_layout_ok_cancel_share_fly_dialog);
        final TextView ticketView = (TextView) window.findViewById(R.id.fly_ticket);
        final TextView titleView = (TextView) window.findViewById(R.id.fly_title);
        final EditText toSayEdit = (EditText) window.findViewById(R.id.fly_tosay);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the window take input-method focus, so the note
        // field can get the soft keyboard that the next line keeps visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //软键盘弹出方式
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        //初始化门票，显示门票。
        ticketView.setText(RichTextManager.getInstance().toRichText(dialog.getContext(), buildTicketUri(sid, subId), ticketFeatures));
        //填充标题
        if (!TextUtils.isEmpty(title)) {
            // A null or empty title leaves the layout's default title text in place.
            titleView.setText(title);
        }

        TextView okTxt = (TextView) window.findViewById(com.yy.mobile.plugin.im.R.id.dialog_ok_txt);
        okTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    /*
                     1.构造门票（消息）字符串
                     2.回调listener
                     */
                    String shareText = buildShareText(sid, subId, title);
                    // The note falls back to an empty string when the edit text returns null, so
                    // the listener never gets a null note.
                    listener.onOk(shareText, toSayEdit.getText() == null ? "" : toSayEdit.getText().toString());
                }
                // The send statistic is recorded even when listener is null.
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "AirTicket", "Send");
                // The keyboard is hidden before dismissing because the window was set to keep it
                // always visible.
                KeyboardUtil.hideSoftInput(dialog.getContext(), toSayEdit);
                dialog.dismiss();
            }
        });

        TextView cancelTxt = (TextView) window.findViewById(com.yy.mobile.plugin.im.R.id.dialog_cancel_txt);
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cancel skips the statistic and the keyboard step; it only notifies any listener
                // and closes.
                if (listener != null)
                    listener.onCancel();
                dialog.dismiss();
            }
        });
    }

    /**
     * 定义门票（消息）字符串格式
     */
    private String buildShareText(long sid, long subId, String title) {
        return "yy://pd-[sid=" + sid + "&subid=" + subId + "]\n" + (title == null ? "" : title);
    }

    /**
     * 定义门票显示格式
     */
    private String buildTicketUri(long sid, long subId) {
        // The same link without the title, used only for the rich-text preview.
        return "yy://pd-[sid=" + sid + "&subid=" + subId + "]";
    }
}
