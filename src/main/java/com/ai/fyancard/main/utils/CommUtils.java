/*
 * Converts dp to pixels by screen density, rounding half up: 3 dp at density 1.5 gives 4.5 + 0.5,
 * i.e. 5.
 */
package com.ai.fyancard.main.utils;

import android.content.Context;

/**
 * 通用工具类
 */
public class CommUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
