/*
 * Shows chat pictures full screen, one per page. The presenter is built from the intent extras and
 * calls back showImagePaths and showGroupName. Each showImagePaths call replaces the pager
 * fragment with one opened at the given index. That fragment is wired to the presenter for page
 * events and to photoActions for taps. onDestroy notifies the presenter before the activity itself
 * is destroyed.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.os.Bundle;
import android.widget.TextView;

import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.ui.widget.dialog.ButtonItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 聊天图片浏览：一页一张，按聊天记录中的图片翻页
 */
public class PhotoViewPagerDisplayActivity extends BaseActivity implements GroupChatView2 {

    private PhotoViewPagerDisplayPresenter presenter;

    private TextView indicatorView;

    /** A tap closes the viewer; a long press offers to save the picture shown. */
    private final ImageDetailFragment.PhotoActionListener photoActions = new ImageDetailFragment.PhotoActionListener() {
        @Override
        public void onPhotoTap() {
            finish();
        }

        @Override
        public void onPhotoLongPress() {
            // One-button popup plus a cancel label; saving goes through the presenter.
            getDialogLinkManager().showPopupDialog(null, Collections.singletonList(new ButtonItem("保存图片",
                    new ButtonItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            presenter.savePhoto();
                        }
                    })), getString(R.string.im_str_cancel), true, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_layout_chat_viewpager_photo);
        indicatorView = (TextView) findViewById(R.id.title);
        // Created last, after indicatorView is set, because showGroupName writes to it.
        presenter = new PhotoViewPagerDisplayPresenter(this, getIntent().getExtras());
    }

    @Override
    public void showImagePaths(final ArrayList<String> paths, final int index) {
        // The history answer may come on a worker thread; the pages are replaced on the main one.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Skips the swap if the activity is no longer valid by the time the posted task
                // runs.
                if (!checkActivityValid()) {
                    return;
                }
                ImagePagerFragment fragment = ImagePagerFragment.newInstance(paths, index);
                fragment.setPagerListener(presenter);
                fragment.setDetailListener(photoActions);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void showGroupName(String name) {
        indicatorView.setText(name);
    }

    @Override
    protected void onDestroy() {
        // The presenter is told first, while the activity is still intact.
        presenter.onDestroy();
        super.onDestroy();
    }
}
