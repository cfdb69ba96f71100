/*
 * Stand-in for Baidu location (not rebuilt): how often to locate, and whether to look up the
 * address.
 */
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;
    boolean needAddress;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
