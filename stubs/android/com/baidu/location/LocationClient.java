/*
 * Stand-in for Baidu location (a location service, not rebuilt): fixes come from Android's
 * LocationManager, on every enabled provider, every scan span. The caller asks the permission.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private LocationClientOption option = new LocationClientOption();
    private BDAbstractLocationListener listener;
    private final LocationListener fixes;

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.fixes = location -> listener.onReceiveLocation(new BDLocation(context, location, option.needAddress));
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        // Baidu locates once for a scan span under 1000 ms; this stub passes any span as minimum
        // time, so fixes repeat until stop.
        for (String provider : locationManager.getProviders(true))
            locationManager.requestLocationUpdates(provider, option.scanSpan, 0, fixes, Looper.getMainLooper());
    }

    public void stop() {
        locationManager.removeUpdates(fixes);
    }
}
