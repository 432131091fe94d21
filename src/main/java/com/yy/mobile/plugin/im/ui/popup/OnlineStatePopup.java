package com.yy.mobile.plugin.im.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.yy.mobile.plugin.im.R;

/**
 * Drop-down under the IM home title to choose the own online state: online or invisible. The
 * current state's item shows selected; a tap closes the popup and tells the listener.
 */
public class OnlineStatePopup extends PopupWindow {
    public static final int ITEM_ONLINE = 0;
    public static final int ITEM_INVISIBLE = 1;

    public interface OnlineStateListener {
        void onOnlineSelected();

        void onInvisibleSelected();
    }

    public OnlineStatePopup(Context context, int selected, final OnlineStateListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.im_mychat_onlinestate_change_popupwindow, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View online = getContentView().findViewById(R.id.mychat_state_online);
        View invisible = getContentView().findViewById(R.id.mychat_state_hide);
        online.setSelected(selected == ITEM_ONLINE);
        invisible.setSelected(selected == ITEM_INVISIBLE);
        online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onOnlineSelected();
            }
        });
        invisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onInvisibleSelected();
            }
        });
    }
}
