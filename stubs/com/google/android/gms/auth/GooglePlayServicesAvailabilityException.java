// Stand-in for Google Play services auth: com.google.android.gms.auth.GooglePlayServicesAvailabilityException.
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Play services are missing or out of date on the device.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    public GooglePlayServicesAvailabilityException(String message, Intent intent) {
        super(message, intent);
    }
}
