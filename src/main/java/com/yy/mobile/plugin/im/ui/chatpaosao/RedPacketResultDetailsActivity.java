/*
 * Hosts RedPacketResultDetailsFragment in its container, giving it the packet id and grab amount
 * read from the launching intent's extras.
 */
package com.yy.mobile.plugin.im.ui.chatpaosao;

import android.os.Bundle;

import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;

/**
 * 红包领取详情页：intent 的 key_extra_rp_id / key_extra_grab_value 交给 RedPacketResultDetailsFragment
 */
public class RedPacketResultDetailsActivity extends BaseActivity {

    public static final String KEY_EXTRA_RP_ID = "key_extra_rp_id";
    public static final String KEY_EXTRA_GRAB_VALUE = "key_extra_grab_value";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_red_packet_result_details);
        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, and replacing again would rebuild it from scratch.
        if (savedInstanceState == null) {
            String rpId = getIntent().getStringExtra(KEY_EXTRA_RP_ID);
            // A missing amount extra reads as 0.
            long grabValue = getIntent().getLongExtra(KEY_EXTRA_GRAB_VALUE, 0);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, RedPacketResultDetailsFragment.newInstance(rpId, grabValue))
                    .commit();
        }
    }
}
