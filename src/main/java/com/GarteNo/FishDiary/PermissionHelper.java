/*
 * Gates location updates and adding received media behind runtime permission checks for a
 * FishActivity. Each request method acts at once when the permissions are already held. Otherwise
 * it asks the system with request code 0 for location or 1 for storage. The activity must pass its
 * permission results to onRequestPermissionsResult, which performs the action when access is
 * granted. For storage, the URIs to add wait in the static pendingCallback between request and
 * result, so a second storage request before the result replaces the first one's list.
 */
package com.GarteNo.FishDiary;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import permission.util.PermissionRequest;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings("PMD.ClassWithOnlyPrivateConstructors")
final class PermissionHelper {
    /**
     * Coarse and fine location are checked and requested together as one array, so both must be
     * held for hasPermissions to pass.
     */
    private static final String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Set only by requestStorageAndAdd and cleared when a request-code-1 result passes its SDK
     * check; null means no media is waiting for storage access.
     */
    @Nullable
    private static PermissionRequest pendingCallback;

    static void requestLocationPermission(@NonNull final FishActivity activity) {
        if (permission.util.PermissionHelper.hasPermissions(activity, locationPermissions)) {
            activity.startLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(activity, locationPermissions, 0);
        }
    }

    static void requestStorageAndAdd(@NonNull final FishActivity activity, @NonNull final List<Uri> uris) {
        if (permission.util.PermissionHelper.hasPermissions(activity, storagePermissions)) {
            activity.addReceivedMedia(uris);
        } else {
            pendingCallback = new PermissionRetryCallback(activity, uris);
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }

    static void onRequestPermissionsResult(@NonNull final FishActivity activity, final int requestCode,
                                           @NonNull final int[] result) {
        switch (requestCode) {
            case 0:
                // On SDK M and later only the granted flags in result decide. Below M the
                // permissions must also be held right now. For example, on SDK 23 a granted result
                // starts updates, while on SDK 21 hasPermissions must return true as well.
                if ((permission.util.PermissionHelper.getSdkInt(activity) >= Build.VERSION_CODES.M ||
                        permission.util.PermissionHelper.hasPermissions(activity, locationPermissions)) &&
                        permission.util.PermissionHelper.isGranted(result)) {
                    activity.startLocationUpdates();
                }
                break;

            case 1:
                if (permission.util.PermissionHelper.getSdkInt(activity) >= Build.VERSION_CODES.M ||
                        permission.util.PermissionHelper.hasPermissions(activity, storagePermissions)) {
                    if (permission.util.PermissionHelper.isGranted(result) && pendingCallback != null) {
                        pendingCallback.proceed();
                    }
                    // Cleared whenever this branch runs, granted or not, so a denied request drops
                    // the pending URIs rather than keeping them for a later result.
                    pendingCallback = null;
                }
                break;

            default:
                break;
        }
    }

    private static final class PermissionRetryCallback implements PermissionRequest {
        @NonNull
        private final List<Uri> uris;

        @NonNull
        private final WeakReference<FishActivity> activityRef;

        private PermissionRetryCallback(@NonNull final FishActivity activity, @NonNull final List<Uri> uris) {
            this.activityRef = new WeakReference<>(activity);
            this.uris = uris;
        }

        @Override
        public void proceed() {
            FishActivity activity = activityRef.get();
            if (activity != null) {
                activity.addReceivedMedia(uris);
            }
        }
    }

}
