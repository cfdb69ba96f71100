/*
 * Stand-in for the MobileX hybrid library (not served): the base of a plugin that a page calls
 * by its registered name through PluginBridge.
 */
package com.iflytek.mobilex.hybrid.plugin;

import com.iflytek.mobilex.hybrid.ActivityInterface;
import com.iflytek.mobilex.hybrid.CallbackContext;

import org.json.JSONException;

public abstract class AbsPlugin {

    protected ActivityInterface activityInterface;

    protected void pluginInitialize() {
    }

    public abstract boolean execute(String action, String rawArgs, CallbackContext callbackContext)
            throws JSONException;
}
