/*
 * Registers a test provider under the GPS provider name so that mock fixes can be fed in its
 * place, and removes it again. enable must run before any positions are pushed; disable undoes it.
 */
package com.AlvoRa.Location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

public class MockLocation {

    static public void enable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // MOCK location tracker now ON
        locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, true, false, false, true, true, true, Criteria.POWER_HIGH, Criteria.ACCURACY_HIGH);
        // The provider must be added before it can be enabled.
        locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static public void disable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // MOCK location tracker now OFF
        locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
    }
}
