/*
 * Holds the addresses and names used for incremental resource updates. These cover endpoints for
 * the latest version, single files, a zip and the file list, each built from PROJECT_PATH plus the
 * same appName query. It also names the versionInfo preference store, the www/index.html display
 * location, and the keys read from version JSON.
 */
package com.ai.fyancard.main.global;

/**
 * The URL strings are compile-time concatenations, so changing PROJECT_PATH or the appName text
 * updates every endpoint together. ATTR repeats the query part for appending to resource paths.
 */
public class IncreConstants {

    // 服务端工程路径
    public static final String PROJECT_PATH = "https://api.example/edot-webapp";

    // 通过appName获取最新版本的api
    public static final String APP_VERSION = PROJECT_PATH + "/app/incre/getVersion?appName="
            + "fyyktdebug";

    // 通过appName获取下载的单个资源文件的api
    public static final String APP_FILE_DOWN = PROJECT_PATH + "/app/incre/down?appName="
            + "fyyktdebug";

    // 通过appName获取下载的zip的api
    public static final String APP_ZIP_DOWN = PROJECT_PATH + "/app/incre/downZip?appName="
            + "fyyktdebug";

    // 通过appName获取的最新文件列表
    public static final String APP_FILE_LIST = PROJECT_PATH + "/app/incre/getFileList?appName="
            + "fyyktdebug";

    // SharedPreference的file名字
    public static final String INFO_SP_NAME = "versionInfo";

    // 获取资源文件时拼接的appName参数
    public static final String ATTR = "?appName=" + "fyyktdebug";

    // 文件目录分隔符
    public static final String SEPARATOR = "/";

    // 要展示的 index 文件名
    public static final String INDEX = "index.html";

    // 展示的根目录名
    public static final String DIR = "www";

    // ZIP文件扩展名
    public static final String ZIP_SUFFIX = ".zip";

    // JSON中的属性名称
    public class verJson {
        // JSON中的版本号 属性名称
        public static final String VERSION = "version";

        // JSON中的应用最低依赖版本号 属性名称
        public static final String APP_REQUIRE = "appRequire";

        // JSON中的版本更新提示 属性名称
        public static final String UPDATE_TIP = "updateTip";

        // JSON中的版本强制更新标志 属性名称
        public static final String FORCE_UPDATE = "forceUpdate";
    }

}
