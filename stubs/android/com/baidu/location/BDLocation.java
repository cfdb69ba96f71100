/*
 * Stand-in for Baidu location (not rebuilt): one fix. The address, city and city code (the
 * postal code: Android has no other) come from Geocoder where the device has one; there are no
 * POIs here.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private String addrStr;
    private String city;
    private String cityCode;

    BDLocation(Context context, Location location, boolean needAddress) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    addrStr = address.getAddressLine(0);
                    city = address.getLocality();
                    cityCode = address.getPostalCode();
                }
            } catch (IOException e) {
                // no address for this fix
            }
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public List<Poi> getPoiList() {
        return new ArrayList<>();
    }
}
