/*
 * Shows the authentication login page and reports the outcome over EventBus. Back posts "onBack",
 * and a successful login posts the token. Either way the activity then finishes. showPage is
 * shared with PersonalActivity, so both screens get the same WebView setup and the "mobilex"
 * plugin bridge.
 */
package com.iflytek.uaac.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ai.fyancard.main.widget.MyWebViewClient;
import com.iflytek.mobilex.hybrid.plugin.PluginBridge;
import com.iflytek.uaac.HTMLAddress;

import org.greenrobot.eventbus.EventBus;

/**
 * 统一认证登录页: 页面通过 nativeObj.loginSuccess(token) 交回 token
 */
public class UccpLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = showPage(this);
        // Added before loadUrl so the page can reach nativeObj on its first load.
        webView.addJavascriptInterface(new JSobject(), "nativeObj");
        webView.loadUrl(HTMLAddress.getInstance().url);
    }

    /**
     * 认证页面的 WebView, 页面可调用 UaacApplication 中注册的插件
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    static WebView showPage(Activity activity) {
        WebView webView = new WebView(activity);
        // The WebView becomes the whole content view, replacing any layout.
        activity.setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new MyWebViewClient(activity));
        webView.addJavascriptInterface(new PluginBridge(activity, webView), "mobilex");
        return webView;
    }

    @Override
    public void onBackPressed() {
        // Posted before finish so listeners learn the login was abandoned.
        EventBus.getDefault().post("onBack");
        finish();
    }

    private class JSobject {

        /*
         * 登录成功, 交回 token
         */
        @JavascriptInterface
        public void loginSuccess(String token) {
            // The token gets a prefix, e.g. "abc" is posted as "UCCP:abc".
            EventBus.getDefault().post("UCCP:" + token);
            finish();
        }
    }
}
