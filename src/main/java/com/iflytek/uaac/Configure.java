/*
 * Holds the constants read at startup for the server route, the encryption flag, the local
 * database and the build mode; UaacApplication reads ROUTE_URL, ROUTE_ENC and DEV_MODE from here.
 */
package com.iflytek.uaac;

/**
 * 常量配置类
 */

public class Configure {

    // 服务器相关
    public static final String ROUTE_URL = "http://192.168.57.116:8085/mserver";
    public static final boolean ROUTE_ENC = true;

    // 数据库相关
    public static final String DATABASE = "CLOUD";
    public static final int DATABASE_VERSION = 1;

    /**
     * Chooses which branch UaacApplication.initConfigure takes; any value other than the DevMode
     * constants falls into its default branch, which does nothing.
     */
    public static final int DEV_MODE = DevMode.PUBLISH;

    public static class DevMode {
        public static final int PUBLISH = 0;    // 发布版
        public static final int NORMAL_DEV = 1; // 工作版
        public static final int FAST_DEV = 2;   // 加速版

        /**
         * Maps a mode number to a lowercase label, e.g. 2 gives "fast_dev"; any value outside 0 to
         * 2 gives "unknown".
         */
        public static String parseMode(int devMode){
            String mode;
            switch (devMode){
                case PUBLISH:
                    mode = "publish";
                    break;
                case NORMAL_DEV:
                    mode = "normal_dev";
                    break;
                case FAST_DEV:
                    mode = "fast_dev";
                    break;
                default:
                    mode = "unknown";
                    break;
            }
            return mode;
        }
    }
}
