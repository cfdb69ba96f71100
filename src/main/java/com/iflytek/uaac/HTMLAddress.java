package com.iflytek.uaac;

/**
 * 统一认证页面地址
 */
public class HTMLAddress {
    private static final HTMLAddress instance = new HTMLAddress();

    public String url;// 登录页
    public String urlInside;// 个人信息页

    public static HTMLAddress getInstance() {
        return instance;
    }

    /**
     * 认证站点 base 下 page 页的地址, 可再以 "&key=value" 追加参数
     */
    public String initHTMLAddress(String base, String page) {
        return base + "?page=" + page;
    }
}
