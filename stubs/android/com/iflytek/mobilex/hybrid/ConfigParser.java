/*
 * Stand-in for the MobileX hybrid library (not served): the registry of plugin name to class
 * name, and the run mode. PluginBridge makes the plugins from it.
 */
package com.iflytek.mobilex.hybrid;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ConfigParser {

    private static final Map<String, String> plugins = new HashMap<>();
    private static String mode = "normal";

    /** The library's own plugins are not stood in for: there are none to register. */
    public static void registerDefaultPlugins() {
    }

    public static void registerPlugins(String name, String className) {
        plugins.put(name, className);
    }

    public static String getPluginClass(String name) {
        return plugins.get(name);
    }

    public static void openPublish(Context context) {
        mode = "publish";
    }

    public static void openDebugger() {
        mode = "debug";
    }

    public static String getMode() {
        return mode;
    }
}
