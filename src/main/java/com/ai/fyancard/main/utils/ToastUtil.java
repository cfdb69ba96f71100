/*
 * Shows a short toast through the application context held statically by UaacApplication, so
 * callers need no Context.
 */
package com.ai.fyancard.main.utils;

import android.widget.Toast;

import com.iflytek.uaac.application.UaacApplication;

/**
 * 提示工具类
 */
public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(UaacApplication.context, msg, Toast.LENGTH_SHORT).show();
    }
}
