/*
 * Dialog for a red packet posted in chat. newInstance packs the id, avatar URL, nickname,
 * description, amount and a style into the fragment arguments, and onViewCreated reads them back
 * to fill the views and choose which button shows. Style 1 shows the grab button, which asks
 * PaoSaoRedPacketCore to grab the packet. Any other style shows the details button, which opens
 * the result details page with the id and amount. All three buttons, close included, end by
 * calling dismissAllowingStateLoss.
 */
package com.yy.mobile.plugin.im.ui.chatpaosao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvato.core.CoreFactory;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketCore;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;

/**
 * 抢红包框：style 1 红包可抢（抢按钮），style 2 红包已抢完，style 3 没抢到
 */
public class RedPacketGrabberDialogFragment extends DialogFragment {

    /**
     * newInstance writes and onViewCreated reads under these same keys, so a changed key affects
     * both sides at once.
     */
    private static final String ARG_RP_ID = "PARAMS_RP_ID";
    private static final String ARG_AVATAR = "PARAMS_AVATAR";
    private static final String ARG_NICKNAME = "PARAMS_NICKNAME";
    private static final String ARG_DESC = "PARAMS_DESC";
    private static final String ARG_MONEY = "PARAMS_MONEY";
    private static final String ARG_STYLE = "PARAMS_STYLE";

    /**
     * The values go into the arguments Bundle rather than fields so they survive when the system
     * recreates the fragment.
     */
    public static RedPacketGrabberDialogFragment newInstance(String rpId, String avatarUrl, String nickname, String desc, long money, int style) {
        RedPacketGrabberDialogFragment fragment = new RedPacketGrabberDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RP_ID, rpId);
        args.putString(ARG_AVATAR, avatarUrl);
        args.putString(ARG_NICKNAME, nickname);
        args.putString(ARG_DESC, desc);
        args.putLong(ARG_MONEY, money);
        args.putInt(ARG_STYLE, style);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_layout_dialog_red_packet_grabber, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        final String rpId = args.getString(ARG_RP_ID);
        // The amount is never shown here. It is only passed on to the details page.
        final long money = args.getLong(ARG_MONEY);
        // Style 1 is grabbable, 2 means all packets are gone, and any other value, 3 included, is
        // treated as not grabbed.
        int style = args.getInt(ARG_STYLE);
        // The same round default head drawable is passed for both fallback images.
        ImageLoader.loadImageWithOptions(args.getString(ARG_AVATAR), (CircleImageView) view.findViewById(R.id.avator),
                ImageOptions.defaultOptions(), R.drawable.icon_default_head_round, R.drawable.icon_default_head_round);
        ((TextView) view.findViewById(R.id.nickname)).setText(args.getString(ARG_NICKNAME));
        ((TextView) view.findViewById(R.id.hongbao_desc)).setText(args.getString(ARG_DESC));
        TextView content = (TextView) view.findViewById(R.id.hongbao_content);
        View grabBtn = view.findViewById(R.id.hongbao_qiang);
        View detailBtn = view.findViewById(R.id.hongbao_detail);
        if (style == 1) {
            content.setText("发了一个红包");
            grabBtn.setVisibility(View.VISIBLE);
            detailBtn.setVisibility(View.GONE);
        } else {
            // With style 0 or 3 this picks the not-grabbed text, since only 2 selects the
            // packets-gone message.
            content.setText(style == 2 ? "手慢了，红包派完了" : "很遗憾，没有抢到红包");
            grabBtn.setVisibility(View.GONE);
            detailBtn.setVisibility(View.VISIBLE);
        }
        // Both listeners are set whatever the style. The hidden button is GONE, so it cannot be
        // tapped.
        grabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not wait for the core's grab result and closes right after the
                // request.
                CoreFactory.getCore(PaoSaoRedPacketCore.class).grabRedPacket(rpId);
                // A plain dismiss after the host has saved its state would throw; this variant
                // tolerates that.
                dismissAllowingStateLoss();
            }
        });
        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImNavigationUtils.toRedPacketResultDetails(getActivity(), rpId, money);
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
