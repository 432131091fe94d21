/*
 * Fragment that only inflates the fixed group red packet help layout. It takes no arguments and
 * keeps no state, so newInstance is just a constructor call.
 */
package com.yy.mobile.plugin.im.ui.chatpaosao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.plugin.im.R;

/**
 * 团红包说明，显示在发红包框的内容区
 */
public class RedPacketHelperPopupComponet extends Fragment {

    public static RedPacketHelperPopupComponet newInstance() {
        return new RedPacketHelperPopupComponet();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, leaving it to the fragment manager to add the view.
        return inflater.inflate(R.layout.im_redpacket_helper_layout, container, false);
    }
}
