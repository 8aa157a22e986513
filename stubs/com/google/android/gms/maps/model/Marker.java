// Stand-in for Google Play services maps' Marker (not served for the support library): a marker
// held by its GoogleMap until removed.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {
    /** Called by the map that holds the marker when it changes or goes. */
    public interface Host {
        void onMarkerChanged(Marker marker, boolean removed);
    }

    private final Host host;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public void remove() {
        host.onMarkerChanged(this, true);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        host.onMarkerChanged(this, false);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The marker's image, or null for the default marker. */
    public Bitmap getIconBitmap() {
        return icon != null ? icon.bitmap : null;
    }

    /** The default marker's hue. */
    public float getIconHue() {
        return icon != null ? icon.hue : BitmapDescriptorFactory.HUE_RED;
    }
}
