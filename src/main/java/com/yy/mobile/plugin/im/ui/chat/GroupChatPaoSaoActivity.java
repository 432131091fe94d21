/*
 * Hosts the PaoSao group chat. On first creation it puts a GroupChatPaoSaoFragment, built from the
 * intent's EXTRA_DATA bundle, into its container. As the ChatInputView it sets the title bar text
 * and a back button that finishes the screen.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.os.Bundle;
import android.view.View;

import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.ui.widget.SimpleTitleBar;

/**
 * 跑骚群聊页：把 intent 的 EXTRA_DATA（group_info_group_id 等）作为 GroupChatPaoSaoFragment 的参数
 */
public class GroupChatPaoSaoActivity extends BaseActivity implements ChatInputView {

    private SimpleTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_paosao_chat);
        titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        // Only on first creation; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, GroupChatPaoSaoFragment.newInstance(getIntent().getBundleExtra("EXTRA_DATA")))
                    .commit();
        }
    }

    @Override
    public boolean isInputEnabled() {
        // Input stays enabled until the activity starts finishing.
        return !isFinishing();
    }

    @Override
    public void initHost() {
        titleBar.setLeftImageBtn(604111503, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setTitle(String title) {
        titleBar.setTitlte(title);
    }
}
