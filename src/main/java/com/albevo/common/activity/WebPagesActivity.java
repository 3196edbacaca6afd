/*
 * Loads one page in a WebView from three intent extras, all read once in initData.
 */
package com.albevo.common.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.WebView;

import com.albevo.common.BaseActivity;
import com.albevo.common.R;

/**
 * Shows the page of the "url" extra, with JavaScript when "jsEnabled" is set and "label" as the
 * title.
 */
public class WebPagesActivity extends BaseActivity {
    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_web;
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.web_view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initData() {
        String label = getIntent().getStringExtra("label");
        // A missing or empty label keeps the activity's own title.
        if (!TextUtils.isEmpty(label)) {
            setTitle(label);
        }
        // JavaScript stays off unless the caller passes jsEnabled as true.
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("jsEnabled", false));
        String url = getIntent().getStringExtra("url");
        // Without a url the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
