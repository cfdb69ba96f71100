/*
 * Keeps navigation inside the WebView: each URL the page navigates to is loaded in the same view,
 * and returning true stops any other app from handling it.
 */
package com.ai.fyancard.main.widget;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面内的链接在当前 WebView 中打开
 */
public class MyWebViewClient extends WebViewClient {

    public MyWebViewClient(Activity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
