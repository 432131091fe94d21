package com.yy.mobile.plugin.im.ui;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.mobile.plugin.im.ImPluginEntry;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.ImTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The IM home opens as the host opens it and shows its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class MyChatActivityTest {

    @Test
    public void homeShowsMessageFriendAndGroupTabs() {
        ImTestHost.attach();
        ImPluginEntry.init();

        MyChatActivity home = Robolectric.buildActivity(MyChatActivity.class).setup().get();

        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.my_chat_top_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("消息", ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_text)).getText().toString());
        assertEquals("好友", ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_text)).getText().toString());
        assertEquals("群组", ((TextView) tabs.getChildAt(2).findViewById(R.id.tab_text)).getText().toString());
    }
}
