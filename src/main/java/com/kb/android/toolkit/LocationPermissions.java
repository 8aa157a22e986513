package com.kb.android.toolkit;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permission.util.PermissionHelper;

/**
 * Location permission handling
 */
final class LocationPermissions {

  private static final String[] locationPermissions = {
      Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
  };

  private static final String[] locationPermissionsRetry = {
      Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
  };

  /**
   * Request code 0 must match case 0 in handlePermissionResult.
   */
  static void requestLocation(LocationActivity activity) {
    // Permissions already granted
    if (PermissionHelper.hasPermissions(activity, locationPermissions)) activity.enableMyLocation();
      // Ask for the permissions if not granted yet
    else ActivityCompat.requestPermissions(activity, locationPermissions, 0);
  }


  /**
   * Request code 1 must match case 1 in handlePermissionResult. On success this path calls
   * requestLocation instead of enableMyLocation.
   */
  static void requestLocationFallback(LocationActivity activity) {
    // Permissions already granted
    if (PermissionHelper.hasPermissions(activity, locationPermissionsRetry)) activity.requestLocation();
      // Ask for the permissions if not granted yet
    else ActivityCompat.requestPermissions(activity, locationPermissionsRetry, 1);
  }

  /**
   * Unknown request codes are ignored. On M and above the grant results decide. Below M, the
   * permissions must also be held at check time.
   */
  static void handlePermissionResult(LocationActivity activity, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case 0:
        if (PermissionHelper.getSdkInt(activity) >= Build.VERSION_CODES.M
            || PermissionHelper.hasPermissions(activity, locationPermissions)) {
          if (PermissionHelper.isGranted(grantResults)) activity.enableMyLocation();
        }
        break;
      case 1:
        if (PermissionHelper.getSdkInt(activity) >= Build.VERSION_CODES.M
            || PermissionHelper.hasPermissions(activity, locationPermissionsRetry)) {
          if (PermissionHelper.isGranted(grantResults)) activity.requestLocation();
        }
        break;
    }
  }
}
