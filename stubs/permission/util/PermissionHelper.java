/*
 * Stand-in for the runtime-permission helpers of PermissionsDispatcher (not served here), under
 * the readable names the code calls.
 */
package permission.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionHelper {
    private PermissionHelper() {
    }

    /** True when every permission is held. */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when there are results and every one is a grant. */
    public static boolean isGranted(int... grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The target SDK of the app, which decides how permission results are read. */
    public static int getSdkInt(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
