// Stand-in for Google Play services maps' OnMapReadyCallback (not served for the support library).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
