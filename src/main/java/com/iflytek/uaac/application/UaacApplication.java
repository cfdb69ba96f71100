/*
 * Configures crash logging, registers a result code and the hybrid plugins once when the class
 * loads, so they are in place before onCreate runs. onCreate then stores the application and its
 * context in static fields and sets up the server API and the dev-mode setting from Configure. The
 * string getters and setters store preferences through PreferencesUtils, using this application as
 * the context.
 */
package com.iflytek.uaac.application;

import android.app.Application;
import android.content.Context;

import com.iflytek.logger.UnicLog;
import com.iflytek.mobilex.hybrid.ConfigParser;
import com.iflytek.mobilex.hybrid.Result;
import com.iflytek.mobilex.uniform.ServerAPI;
import com.iflytek.mobilex.utils.PreferencesUtils;
import com.iflytek.uaac.Configure;

public class UaacApplication extends Application {
    private static final String TAG = "UaacApp";
    private static final int CODE_DIVISOR_IS_ZERO = 1000;
    private static UaacApplication instance;
    public static Context context;
    public  static String  touchId =null;
    public  static int tag;

    static {
        // Runs once at class load, before any instance or onCreate exists.
        UnicLog.Builder builder = new UnicLog.Builder();
        builder.setCrashLogEnable(true)
                .setNativeEnableIfNotInit(true)
                .setDestPath("/sdcard/iflytek/cross/log/crash.log")
                .setWriteType(3)
                .setGlobalEnable(true);

        UnicLog.init(builder);
        ConfigParser.registerDefaultPlugins();

        // Adds code 1000 with its name and message to Result's table.
        Result.add(CODE_DIVISOR_IS_ZERO, new Result.ResultMessage("divisor_is_zero", "divisor can not be zero"));
        //注册插件：第一个名字  第二个路径+类名
        ConfigParser.registerPlugins("UccpWebPlugin", "com.iflytek.uaac.plugin.UccpWebPlugin");
        ConfigParser.registerPlugins("FileUploadPlugin", "com.iflytek.uaac.plugin.FileUploadPlugin");
        ConfigParser.registerPlugins("UccpWebInsidePlugin", "com.iflytek.uaac.plugin.UccpWebInsidePlugin");
        ConfigParser.registerPlugins("StoragePlugin", "com.iflytek.uaac.plugin.PluginPrefer");
    }

    /**
     * Returns the object stored by onCreate; only when onCreate has not run yet does it construct
     * one here.
     */
    public static synchronized UaacApplication getInstance() {
        if (instance == null) {
            instance = new UaacApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before initConfigure so that anything it starts can already reach the application
        // through the static fields.
        instance = this;
        context = getApplicationContext();
        initConfigure();
    }

    private void initConfigure() {
        ServerAPI.getInstance().init(this, Configure.ROUTE_URL, Configure.ROUTE_ENC);

        // PUBLISH calls ConfigParser.openPublish and FAST_DEV opens the debugger, while NORMAL_DEV
        // and any other value leave ConfigParser unchanged.
        switch (Configure.DEV_MODE) {
            case Configure.DevMode.PUBLISH:
                ConfigParser.openPublish(this);
                break;
            case Configure.DevMode.NORMAL_DEV:
                break;
            case Configure.DevMode.FAST_DEV:
                ConfigParser.openDebugger();
                break;
            default:
                break;
        }
    }

    /**
     * defaultValue is handed through to PreferencesUtils together with this application as the
     * context.
     */
    public String getString(String key, String defaultValue) {
        return PreferencesUtils.getString(this, key, defaultValue);
    }

    public void setString(String key, String value) {
        PreferencesUtils.putString(this, key, value);
    }
}
