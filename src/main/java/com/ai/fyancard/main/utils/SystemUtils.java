/*
 * Reads the Wi-Fi adapter's MAC address from the current connection info, and returns an empty
 * string when the system gives no connection info.
 */
package com.ai.fyancard.main.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 系统信息工具类
 */
public class SystemUtils {

    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }
}
