/*
 * Stand-in for the MobileX server API (not served): takes its settings and connects nowhere.
 */
package com.iflytek.mobilex.uniform;

import android.content.Context;

public class ServerAPI {

    private static final ServerAPI instance = new ServerAPI();

    public static ServerAPI getInstance() {
        return instance;
    }

    public void init(Context context, String routeUrl, boolean encrypt) {
    }
}
