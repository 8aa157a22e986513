package com.GarteNo.FishDiary;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permission.util.PermissionHelper;

/**
 * Wraps the location permission request for PoiEditActivity; starting the location updates is the
 * only action taken on success.
 */
final class PoiEditPermissions {

    private static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    static void requestLocationPermission(PoiEditActivity target) {
        if (PermissionHelper.hasPermissions(target, LOCATION_PERMISSIONS)) {
            target.startLocationUpdates();
        } else {
            // Request code 3 must match the case in onRequestPermissionsResult; a result with any
            // other code is ignored.
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, 3);
        }
    }

    static void onRequestPermissionsResult(PoiEditActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (PermissionHelper.getSdkInt(target) < Build.VERSION_CODES.M && !PermissionHelper.hasPermissions(target, LOCATION_PERMISSIONS)) {
                    break;
                }
                // Location updates start only when the grant results allow it; every other path ends
                // without a call.
                if (PermissionHelper.isGranted(grantResults)) {
                    target.startLocationUpdates();
                    break;
                }
                return;
            default:
                return;
        }
    }
}
