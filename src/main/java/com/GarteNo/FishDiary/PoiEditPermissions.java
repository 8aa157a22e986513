package com.GarteNo.FishDiary;

import android.support.v4.app.ActivityCompat;

import e.a.b_2;

/**
 * Wraps the location permission request for PoiEditActivity; canOpenDrawer is the only action
 * taken on success.
 */
final class PoiEditPermissions {

    private static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    static void requestLocationPermission(PoiEditActivity target) {
        if (b_2.a(target, LOCATION_PERMISSIONS)) {
            target.canOpenDrawer();
        } else {
            // Request code 3 must match the case in onRequestPermissionsResult; a result with any
            // other code is ignored.
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, 3);
        }
    }

    static void onRequestPermissionsResult(PoiEditActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (b_2.a(target) < 23 && !b_2.a(target, LOCATION_PERMISSIONS)) {
                    break;
                }
                // canOpenDrawer runs only when b_2.a accepts grantResults; every other path ends
                // without a call.
                if (b_2.a(grantResults)) {
                    target.canOpenDrawer();
                    break;
                }
                return;
            default:
                return;
        }
    }
}
