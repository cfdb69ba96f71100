/*
 * Stand-in for the MobileX hybrid library (not served): the page's bridge to the plugins that
 * ConfigParser registers. A plugin is made from its class on its first call, given the screen
 * and initialized; execute answers through a CallbackContext. An unknown or unmakeable plugin
 * answers false.
 */
package com.iflytek.mobilex.hybrid.plugin;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.iflytek.mobilex.hybrid.CallbackContext;
import com.iflytek.mobilex.hybrid.ConfigParser;

import java.util.HashMap;
import java.util.Map;

public class PluginBridge {

    private final Activity activity;
    private final WebView webView;
    private final Map<String, AbsPlugin> plugins = new HashMap<>();

    public PluginBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public boolean exec(String service, String action, String rawArgs, String callbackId) {
        try {
            AbsPlugin plugin = plugins.get(service);
            if (plugin == null) {
                String className = ConfigParser.getPluginClass(service);
                if (className == null)
                    return false;
                plugin = (AbsPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.activityInterface = () -> activity;
                plugin.pluginInitialize();
                plugins.put(service, plugin);
            }
            return plugin.execute(action, rawArgs, new CallbackContext(webView, callbackId));
        } catch (Exception e) {
            Log.w("PluginBridge", service + "." + action + ": " + e);
            return false;
        }
    }
}
