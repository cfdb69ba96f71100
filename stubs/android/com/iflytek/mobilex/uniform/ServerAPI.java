/*
 * Stand-in for the MobileX server API (not served): keeps its settings and connects nowhere.
 */
package com.iflytek.mobilex.uniform;

import android.content.Context;

public class ServerAPI {

    private static final ServerAPI instance = new ServerAPI();
    private String routeUrl;
    private boolean encrypt;

    public static ServerAPI getInstance() {
        return instance;
    }

    public void init(Context context, String routeUrl, boolean encrypt) {
        this.routeUrl = routeUrl;
        this.encrypt = encrypt;
    }
}
