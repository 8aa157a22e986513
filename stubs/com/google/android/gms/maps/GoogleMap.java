// Stand-in for Google Play services maps' GoogleMap (not served for the support library): holds the
// markers, listeners, camera and map type of one MapView, which draws them and turns taps into
// clicks through a Web Mercator projection of the camera.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps markers, camera and listeners in plain fields and works out screen positions itself, so
 * that MapView can draw markers and hit-test taps; unlike Play services, it renders no tiles,
 * animates nothing, and its projection ignores the camera's tilt and bearing.
 */
public final class GoogleMap implements Marker.Host {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private static final float MAX_ZOOM = 21.0F;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings(this);
    private final List<Marker> markers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 2.0F, 0.0F, 0.0F);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean idlePending;
    private Marker infoWindowMarker;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        changed();
    }

    /** The markers on the map, oldest first: what the map view shows. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The marker whose info window is shown, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    @Override
    public void onMarkerChanged(Marker marker, boolean removed) {
        if (removed) {
            markers.remove(marker);
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
            }
        }
        changed();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            camera = new CameraPosition(update.target, camera.zoom, camera.tilt, camera.bearing);
        } else {
            LatLngBounds b = update.bounds;
            float zoom = camera.zoom;
            int w = view.getWidth() - 2 * update.padding;
            int h = view.getHeight() - 2 * update.padding;
            // A bounds update with no room left after the padding keeps the old zoom and only
            // recentres; the Play services map instead throws IllegalStateException for a bounds
            // update made before the map has been laid out.
            if (w > 0 && h > 0) {
                double east = b.northeast.longitude < b.southwest.longitude ? b.northeast.longitude + 360.0 : b.northeast.longitude;
                double dx = (east - b.southwest.longitude) / 360.0 * worldSize(0);
                double dy = mercatorY(b.southwest.latitude, 0) - mercatorY(b.northeast.latitude, 0);
                double zx = dx > 0 ? Math.log(w / dx) / Math.log(2) : MAX_ZOOM;
                double zy = dy > 0 ? Math.log(h / dy) / Math.log(2) : MAX_ZOOM;
                zoom = (float) Math.max(0.0, Math.min(MAX_ZOOM, Math.min(zx, zy)));
            }
            camera = new CameraPosition(b.getCenter(), zoom, camera.tilt, camera.bearing);
        }
        changed();
        postCameraIdle();
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        changed();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The device's last known location, or null when there is none yet. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            throw new IllegalStateException("MyLocation layer not enabled");
        }
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Takes the newest last-known fix among the enabled LocationManager providers, whereas the
        // Play services map reports the fix of its own my-location layer.
        for (String provider : lm.getProviders(true)) {
            Location loc = lm.getLastKnownLocation(provider);
            if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                best = loc;
            }
        }
        return best;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    void changed() {
        view.onMapChanged();
    }

    /** The camera comes to rest after the map shows and after each move, on the main thread. */
    void postCameraIdle() {
        if (!idlePending) {
            idlePending = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    idlePending = false;
                    if (onCameraIdleListener != null) {
                        onCameraIdleListener.onCameraIdle();
                    }
                }
            });
        }
    }

    // --- projection and input, used by MapView ---

    private double worldSize(float zoom) {
        return 256.0 * view.getResources().getDisplayMetrics().density * Math.pow(2.0, zoom);
    }

    private double mercatorY(double latitude, float zoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    /** Screen position of a point as {x, y} in view pixels. */
    float[] toScreen(LatLng point) {
        double ws = worldSize(camera.zoom);
        // The longitude difference is used as it is, with no wrapping across the 180th meridian.
        // With the camera at 179 and a point at -179, the point lands almost a world width to the
        // left, whereas the Play services map repeats the world sideways and shows it near the
        // centre.
        double dx = (point.longitude - camera.target.longitude) / 360.0 * ws;
        double dy = mercatorY(point.latitude, camera.zoom) - mercatorY(camera.target.latitude, camera.zoom);
        return new float[]{(float) (view.getWidth() / 2.0 + dx), (float) (view.getHeight() / 2.0 + dy)};
    }

    LatLng fromScreen(float x, float y) {
        double ws = worldSize(camera.zoom);
        double lng = camera.target.longitude + (x - view.getWidth() / 2.0) / ws * 360.0;
        double my = mercatorY(camera.target.latitude, camera.zoom) + (y - view.getHeight() / 2.0);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my / ws))));
        return new LatLng(lat, lng);
    }

    /** A tap: the info window shown, else a marker (default: centre it and show its window), else the map. */
    void onTap(float x, float y, Marker tappedMarker, boolean onInfoWindow) {
        if (onInfoWindow) {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
        } else if (tappedMarker != null) {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(tappedMarker)) {
                infoWindowMarker = tappedMarker.getTitle() != null ? tappedMarker : null;
                moveCamera(CameraUpdateFactory.newLatLng(tappedMarker.getPosition()));
            }
        } else {
            infoWindowMarker = null;
            changed();
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(fromScreen(x, y));
            }
        }
    }

    void onLongPress(float x, float y) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(fromScreen(x, y));
        }
    }

    /** The my-location button: the listener may consume it, else the camera goes to the device. */
    void onMyLocationButton() {
        if (onMyLocationButtonClickListener == null || !onMyLocationButtonClickListener.onMyLocationButtonClick()) {
            Location loc = getMyLocation();
            if (loc != null) {
                moveCamera(CameraUpdateFactory.newLatLng(new LatLng(loc.getLatitude(), loc.getLongitude())));
            }
        }
    }
}
