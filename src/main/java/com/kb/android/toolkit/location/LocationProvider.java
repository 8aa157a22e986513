/*
 * Process-wide singleton holding one current Location and publishing each change to
 * java.util.Observable observers, with the new Location as the argument. Construction seeds the
 * location from the default shared preferences when the custom_location flag is set, and from
 * fixed coordinates otherwise. requestCurrentLocation asks SmartLocation for a single fix through
 * the platform LocationManager and routes it into setLocation, while setCustomLocation stores a
 * chosen point. Callers read the public location and customLocationEnabled fields directly.
 */
package com.kb.android.toolkit.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import java.util.Observable;

public final class LocationProvider extends Observable {
    private Context context;
    public Location location;
    /**
     * The initializer is overwritten in the constructor, so a fresh instance starts with the
     * stored flag, which defaults to false.
     */
    public boolean customLocationEnabled = true;

    private LocationProvider(Context context) {
        this.context = context;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        customLocationEnabled = prefs.getBoolean("custom_location", false);
        if (customLocationEnabled) {
            this.location = new Location("custom_location");
            // Each coordinate is stored as a long and reinterpreted as the bits of a double.
            this.location.setLatitude(Double.longBitsToDouble(prefs.getLong("custom_location_lat", 0)));
            this.location.setLongitude(Double.longBitsToDouble(prefs.getLong("custom_location_lng", 0)));
        } else {
            this.location = new Location("predefine");
            this.location.setLongitude(37.61555480957031);
            this.location.setLatitude(55.75222396850586);
        }
    }

    private static LocationProvider instance = null;

    public static LocationProvider getInstance(Context context) {
        // The Context from the first call is kept for the life of the process; contexts passed
        // later are ignored.
        if (instance == null) instance = new LocationProvider(context);
        return instance;
    }

    public final void requestCurrentLocation() {
        // The flag is cleared at once, before any fix arrives, and setLocation clears it again
        // when the fix is delivered.
        this.customLocationEnabled = false;
        io.nlopez.smartlocation.SmartLocation.LocationControl provider = io.nlopez.smartlocation.SmartLocation.with(this.context)
                .location(new io.nlopez.smartlocation.location.providers.LocationManagerProvider());
        provider.oneFix();
        provider.start(new io.nlopez.smartlocation.OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                LocationProvider.this.setLocation(location);
            }
        });
    }

    public final void setLocation(Location location) {
        this.location = location;
        this.customLocationEnabled = false;
        // Observable delivers nothing unless setChanged is called before notifyObservers.
        this.setChanged();
        this.notifyObservers(this.location);
    }

    public final void setCustomLocation(double latitude, double longitude, boolean temporary) {
        this.location = new Location("custom_location");
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);
        // customLocationEnabled takes the value of temporary, unlike setLocation, which always
        // clears it.
        this.customLocationEnabled = temporary;
        this.setChanged();
        this.notifyObservers(this.location);
    }

}
