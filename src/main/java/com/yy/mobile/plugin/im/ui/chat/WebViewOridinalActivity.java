/*
 * Shows a page for a chat link in a plain WebView, taking the address from the intent extra
 * ordinal_url. The only other control is the title bar's left button.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.ui.widget.SimpleTitleBar;

/**
 * 普通网页（聊天中安全性未知的链接）
 */
public class WebViewOridinalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_ordinal_webview);
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        // The left button only finishes this activity. No history navigation is done inside the
        // WebView.
        titleBar.setLeftImageBtn(604111503, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.web_content);
        webView.loadUrl(getIntent().getStringExtra("ordinal_url"));
    }
}
