/*
 * Stand-in for the MobileX hybrid library (not served): a plugin's answer goes back to the page
 * that called it, as mobilex.callback(callbackId, message) or, for an error,
 * mobilex.callbackError(callbackId, message), on the main thread.
 */
package com.iflytek.mobilex.hybrid;

import android.webkit.WebView;

import org.json.JSONObject;

public class CallbackContext {

    private final WebView webView;
    private final String callbackId;

    public CallbackContext(WebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    public void success(String message) {
        answer("callback", message);
    }

    public void error(String message) {
        answer("callbackError", message);
    }

    private void answer(String function, String message) {
        final String js = "javascript:mobilex." + function + "(" + JSONObject.quote(callbackId) + ","
                + JSONObject.quote(message) + ")";
        webView.post(() -> webView.loadUrl(js));
    }
}
