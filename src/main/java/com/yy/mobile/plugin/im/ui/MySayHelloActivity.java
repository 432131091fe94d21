/*
 * Hosts the greeting list screen: it sets a layout holding a fragment container and adds a new
 * MySayHelloFragment only on first creation.
 */
package com.yy.mobile.plugin.im.ui;

import android.os.Bundle;

import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;

/**
 * 打招呼页面：承载MySayHelloFragment
 */
public class MySayHelloActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain fragment_container, which the transaction below targets.
        setContentView(R.layout.im_activity_sayhello_list);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, MySayHelloFragment.newInstance())
                    .commit();
        }
    }
}
