// Stand-in for the maker's com.utility.RuntimePermissions (written from its callers): the location and
// draw-over-apps permissions, checked with the Context and requested from the user.
package com.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class RuntimePermissions {
    /** The request code of requestLocationPermission; the activity's onRequestPermissionsResult handles it. */
    private static final int REQUEST_CODE_LOCATION = 1004;
    /** The request code of requestOverlayPermission; the app's own lock-screen request uses 1102. */
    private static final int REQUEST_CODE_OVERLAY = 1005;

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static boolean checkAccessLocationPermission(Context context) {
        for (String permission : LOCATION) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestLocationPermission(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(LOCATION, REQUEST_CODE_LOCATION);
        }
    }

    public static boolean checkOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user lets this app draw over other apps; an activity gets the
     * answer in onActivityResult under REQUEST_CODE_OVERLAY.
     */
    public static void requestOverlayPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_OVERLAY);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
