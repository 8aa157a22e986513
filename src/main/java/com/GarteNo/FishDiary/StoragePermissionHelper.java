/*
 * Asks a MainActivity for read and write external storage under request code 2 when the pair is
 * not already held. onRequestPermissionsResult handles only code 2 and ignores every other code.
 */
package com.GarteNo.FishDiary;

import android.Manifest;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import permission.util.PermissionHelper;

@SuppressWarnings("PMD.ClassWithOnlyPrivateConstructors")
final class StoragePermissionHelper {
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(@NonNull final MainActivity activity) {
        if (!PermissionHelper.hasPermissions(activity, storagePermissions)) {
            ActivityCompat.requestPermissions(activity, storagePermissions, 2);
        }
    }

    static void onRequestPermissionsResult(@NonNull final MainActivity activity, final int requestCode,
                                           @NonNull final int[] result) {
        switch (requestCode) {
            case 2:
                // On SDK M and later this check passes without calling hasPermissions; below M
                // both permissions must already be held.
                if (PermissionHelper.getSdkInt(activity) >= Build.VERSION_CODES.M ||
                        PermissionHelper.hasPermissions(activity, storagePermissions)) {
                    // the result is checked, but no action is bound to it
                    PermissionHelper.isGranted(result);
                }
                break;

            default:
                break;
        }
    }
}
