/*
 * Keeps the last known location, address, city and nearby POI list in static fields, so every part
 * of the process shares one copy through the static getters and setters. The string fields are
 * null until their setter runs. The POI list starts as an empty list.
 */
package com.ai.fyancard.main.global;

import com.baidu.location.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位缓存store
 */
public class GlobalStore {

    private static String latitude;// 纬度

    private static String longitude;// 经度

    private static String addrStr;// 位置

    private static String cityName;// 城市名称

    private static String cityCode;// 城市编码

    /**
     * getPoiList returns this same list object rather than a copy, so callers share it. setPoiList
     * replaces the reference outright, and it may be set to null.
     */
    private static List<Poi> poiList = new ArrayList<Poi>();

    public static String getLatitude() {
        return latitude;
    }

    public static void setLatitude(String latitude) {
        GlobalStore.latitude = latitude;
    }

    public static String getLongitude() {
        return longitude;
    }

    public static void setLongitude(String longitude) {
        GlobalStore.longitude = longitude;
    }

    public static String getAddrStr() {
        return addrStr;
    }

    public static void setAddrStr(String addrStr) {
        GlobalStore.addrStr = addrStr;
    }

    public static List<Poi> getPoiList() {
        return poiList;
    }

    public static void setPoiList(List<Poi> poiList) {
        GlobalStore.poiList = poiList;
    }

    public static String getCityCode() {
        return cityCode;
    }

    public static String getCityName() {
        return cityName;
    }

    public static void setCityName(String cityName) {
        GlobalStore.cityName = cityName;
    }

    public static void setCityCode(String cityCode) {
        GlobalStore.cityCode = cityCode;
    }
}
