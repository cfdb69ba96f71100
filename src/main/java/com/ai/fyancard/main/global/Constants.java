/*
 * Groups app-wide constants: runtime permission request codes, server endpoint URLs, an event name
 * and the SharedPreferences file name used by the web page bridge.
 */
package com.ai.fyancard.main.global;

/**
 * 常量类
 */
public final class Constants {

    public static String PACKAGE_NAME = "com.ai.fyancard.main";

    public static final class PermissionCode {
        /**
         * Each code must stay distinct, because onRequestPermissionsResult switches on it to route
         * the answer.
         */
        public static final int SCANNING_CAMERA = 10101;

        public static final int TAKEPHOTO_CAMERA = 10102;

        public static final int LOCATION = 10100;

        public static final  int RECORD_AUDIO_XF = 10103;
    }

    public class Api {
        public static final String UPDATE_APP = "https://api.example:2443/edot-webapp/system/clientver/find/android/fyykt";

        public static final String UPLOAD_FILE = "https://api.example:2443/edot-webapp/attach/upload";
    }

    public static final class EventConstant {

        public static final String CHECK_VERSION = "check_version";
    }
    public static final class WebSP{
        /**
         * Renaming this file makes values saved under the old name unreadable through the bridge.
         */
        public static final String SHARE_PREPFERENCE = "fycardAPP_WEB";
    }
}
