/*
 * Stand-in for the Umeng share service (a share service, not rebuilt): the platforms, each with
 * the name it is offered under and the package of the app that shares to it.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("朋友圈", "com.tencent.mm"),
    QQ("QQ", "com.tencent.mobileqq"),
    QZONE("QQ空间", "com.tencent.mobileqq");

    public final String title;
    public final String appPackage;

    SHARE_MEDIA(String title, String appPackage) {
        this.title = title;
        this.appPackage = appPackage;
    }
}
