/*
 * Mutable record of one attachment. attachPath is set before upload. attachType, busiId and
 * busiName become form fields only when non-null. attachUrl and attachName are filled from the
 * server reply after a successful upload. Beans are changed in place by the uploader and then
 * handed to the listener.
 */
package com.ai.fyancard.main.upload.model;

/**
 * 附件
 */
public class AttachBean {
    private String attachPath;// 本地路径
    private String attachType;
    private String busiId;
    private String busiName;
    private String attachUrl;// 上传后的地址
    private String attachName;

    public String getAttachPath() {
        return attachPath;
    }

    public void setAttachPath(String attachPath) {
        this.attachPath = attachPath;
    }

    public String getAttachType() {
        return attachType;
    }

    public void setAttachType(String attachType) {
        this.attachType = attachType;
    }

    public String getBusiId() {
        return busiId;
    }

    public void setBusiId(String busiId) {
        this.busiId = busiId;
    }

    public String getBusiName() {
        return busiName;
    }

    public void setBusiName(String busiName) {
        this.busiName = busiName;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }
}
