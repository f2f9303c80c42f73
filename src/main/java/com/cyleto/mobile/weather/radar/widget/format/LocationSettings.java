/*
 * Reports whether the app holds both location permissions, through a lazily created shared
 * instance.
 */
package com.cyleto.mobile.weather.radar.widget.format;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class LocationSettings {
    private static LocationSettings instance;

    public static LocationSettings getInstance() {

        // Created on the first call; later calls get the same object.
        if (instance == null)
            instance = new LocationSettings();

        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int permissionFineLocation = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarseLocation = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both must be granted: with only coarse location granted, the result is false.
        if (permissionFineLocation != PackageManager.PERMISSION_GRANTED ||
                permissionCoarseLocation != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }
}
