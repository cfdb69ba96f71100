/*
 * Carries server version info from MainActivity to UpdateManager. The latest version decides
 * whether to prompt. The compatible version decides whether the prompt can be dismissed.
 * Introduction is the popup text, and the URL is where the package is downloaded.
 */
package com.ai.fyancard.main.version.model;

/**
 * app 版本信息
 */
public class Response {
    private String compatibleVersion;// 最低兼容版本
    private String introduction;// 更新说明
    private String lastVersion;// 最新版本
    private String updateURL;// 安装包地址

    public String getCompatibleVersion() {
        return compatibleVersion;
    }

    public void setCompatibleVersion(String compatibleVersion) {
        this.compatibleVersion = compatibleVersion;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }
}
