/*
 * Opens the URL from the web_url extra in an in-app WebView with JavaScript and DOM storage on,
 * and falls back to Api.AGREEMENT_URL when the extra is missing or empty; the back icon closes the
 * screen.
 */
package com.mg.gamesdk.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mg.gamesdk.config.Api;

/**
 * 内置 WebView
 */

public class WebViewActivity extends BaseActivity {

    private WebView webview;
    private String webUrl;

    @Override
    protected void initView() {
        setContentView("activity_mg_webview");
        webview = (WebView) getView("wv_sw_webview");

    }

    @Override
    protected void initListener() {
        setOnClick(getView("iv_sw_back"));
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            webUrl = bundle.getString("web_url");
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (TextUtils.isEmpty(webUrl)){
            webUrl = Api.AGREEMENT_URL;
        }
        webview.loadUrl(webUrl);
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        // The clicked view's id is compared with the id that getViewId looks up by name, which
        // matches the view registered in initListener.
        if (viewId == getViewId("iv_sw_back")){
            finish();
        }
    }
}
