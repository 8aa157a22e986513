/*
 * Lets the user pick a point on a map and hands it back as the activity result, optionally also
 * storing it in LocationProvider. onCreate works out a starting point: the provider's custom
 * location first, then the "location_position" extra, which wins. The map is either a Google map
 * delivered to onMapReady or an HTML page shown in a WebView. Taps and the my-location button go
 * through selectLocation and then finishWithLocation. finishWithLocation sets the result but does
 * not finish, so the caller receives it when the back button or the FAB closes the screen.
 */
package com.kb.android.toolkit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.kb.android.toolkit.location.LocationDialogListener;
import com.kb.android.toolkit.location.LocationProvider;
import com.kb.android.toolkit.prefs.PreferenceUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * An activity to select a location on a map.
 */
public class LocationActivity extends MapActivity {

    /**
     * Start or picked point as {latitude, longitude}. Both loadMapHtml and onMapReady use it only
     * when it holds exactly two entries.
     */
    protected double[] location = null;
    /**
     * Marker for the chosen point. Whether it exists decides if selectLocation asks for
     * confirmation and if enableMyLocation follows the user's own position.
     */
    protected Marker marker = null;
    /**
     * Read from the "location_manager" extra. When true, the provider's custom location seeds the
     * start point and each pick is written back to LocationProvider.
     */
    protected boolean locationManager = true;

    @Override
    public final int getLayoutId() {
        // A "view" extra equal to "web" swaps in the layout that holds the WebView map.
        return (isWebView()) ? AppResources.Layout.activity_location_web : AppResources.Layout.activity_location;
    }

    @Override
    public final String getActivityName() {
        return "Location Activity";
    }

    private boolean isWebView() {
        return getIntent() != null
                && getIntent().hasExtra("view")
                && getIntent().getStringExtra("view").equals("web");
    }

    public static Intent createIntent(String packageName, Double latitude, Double longitude) {
        // Passes false for the provider flag, so a picker opened at a given point neither seeds
        // from nor writes to LocationProvider's custom location.
        return createIntent(packageName, false)
                .putExtra("location_position", new double[]{latitude, longitude});
    }

    public static Intent createIntent(String packageName, boolean canChangeGpsProvider) {
        // Implicit pick intent limited to one package; the receiving activity is matched by
        // package, ACTION_PICK and the custom category.
        return new Intent()
                .setPackage(packageName)
                .addCategory("com.kb.intent.category.Location")
                .setAction(Intent.ACTION_PICK)
                .putExtra("location_manager", canChangeGpsProvider);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppResources.Str.text_map_set_location);
        // Defaults to true when the extra is absent, as for intents not built by createIntent.
        locationManager = getIntent().getBooleanExtra("location_manager", true);
        if (locationManager) {
            if (LocationProvider.getInstance(getApplicationContext()).customLocationEnabled) {
                Location loc = LocationProvider.getInstance(getApplicationContext()).location;
                location = new double[]{loc.getLatitude(), loc.getLongitude()};
            }
        }
        // An explicit position in the intent overrides the custom location read above.
        if (getIntent().hasExtra("location_position")) {
            location = getIntent().getDoubleArrayExtra("location_position");
        }
        // Runs only after location is settled, because loadMapHtml copies it into the map options.
        if (isWebView()) {
            loadMapHtml();
        }
        ((FloatingActionButton) findViewById(AppResources.Id.fab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The FAB leaves through onBackPressed, so the caller receives whatever result
                // finishWithLocation has already set.
                onBackPressed();
            }
        });
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // When GPS is off, the user is asked about it; one LocationDialogListener handles both
        // buttons.
        if (!lm.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
            final LocationDialogListener listener = new LocationDialogListener(this);
            new AlertDialog.Builder(this)
                    .setTitle(AppResources.Str.alert_no_gps_title)
                    .setMessage(AppResources.Str.alert_no_gps_text)
                    .setPositiveButton(AppResources.Str.alert_no_gps_positive, listener)
                    .setNegativeButton(AppResources.Str.alert_no_gps_negative, listener)
                    .show();
        }
        if (AdHelper.isAdEnabled(this)) {
            // The ad share comes from a stored preference, with the integer resource as the
            // default.
            AdHelper.setBackupPercent(PreferenceUtils.getInt(getApplicationContext(), "adFactor_LocationActivity", getResources().getInteger(AppResources.Integers.adFactor_LocationActivity)));
            AdHelper.loadBanner(this);
            AdHelper.loadScreenAd(this);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadMapHtml() {
        final WebView webView = (WebView) findViewById(AppResources.Id.webview_map);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Marks the web map ready once its page has loaded; mapReady is the same flag
                // MapActivity sets for the native map.
                mapReady = true;
            }
        });
        try {
            final StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("map.html"), "UTF-8"));
            String output;
            // readLine strips line breaks, so the template is joined into a single line.
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }
            br.close();

            final JSONObject options = new JSONObject();
            options.put("disableDefaultUI", true);

            // Example: location {48.2, 16.4} gives
            // {"disableDefaultUI":true,"center":{"lat":48.2,"lng":16.4},"zoom":10}. Without a
            // valid pair, only zoom 8 is added.
            if (location != null && location.length == 2) {
                JSONObject center = new JSONObject();
                center.put("lat", location[0]);
                center.put("lng", location[1]);
                options.put("center", center);
                options.put("zoom", 10);
            } else {
                options.put("zoom", 8);
            }

            String apiKey = "";
            ApplicationInfo ai;
            Bundle bundle;
            // Key read from the app manifest's meta-data. Bundle.getString can return null, hence
            // the null check when substituting it.
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            bundle = ai.metaData;
            if (bundle != null && bundle.containsKey("com.google.web.geo.API_KEY")) {
                apiKey = bundle.getString("com.google.web.geo.API_KEY");
            }
            // Fills the two template placeholders and loads the page as inline HTML rather than
            // from a file URL.
            webView.loadData(sb.toString()
                            .replace("{GOOGLE_MAPS_API}", (apiKey == null ? "" : apiKey))
                            .replace("{GOOGLE_MAPS_OPTIONS}", options.toString()),
                    "text/html", "UTF-8");
        } catch (Exception e) {
            // On any failure, reading or JSON alike, the asset is loaded as is, with its
            // placeholders unreplaced.
            webView.loadUrl("file:///android_asset/map.html");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LocationPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public final void onMapReady(final GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // A valid start point gets a marker at once, so a later tap goes through the confirmation
        // dialog rather than being accepted directly.
        if (location != null && location.length == 2) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(location[0], location[1]));
            marker = googleMap.addMarker(options);
            // move the camera to the marker once, then drop the callback
            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    googleMap.setOnCameraIdleListener(null);
                }
            });
        }

        // Returning false keeps the map's default move to the user's position. With a marker
        // present, the user is also asked whether to use their own location, which is
        // selectLocation with a null point.
        GoogleMap.OnMyLocationButtonClickListener listener = new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                if (hasMarker()) {
                    selectLocation(null, false);
                }
                return false;
            }
        };
        googleMap.setOnMyLocationButtonClickListener(listener);

        // Short and long taps are handled alike; both pick the touched point and store it.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                selectLocation(latLng, true);
            }
        });

        GoogleMap.OnMapLongClickListener longClickListener = new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                selectLocation(latLng, true);
            }
        };
        googleMap.setOnMapLongClickListener(longClickListener);
        // Starts the location-permission flow only now, because enableMyLocation does nothing
        // while map is null.
        LocationPermissions.requestLocation(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.Menus.map, menu);
        return true;
    }

    /**
     * Turns on the my-location layer and map controls; without a marker the camera follows the user's location.
     */
    public final void enableMyLocation() {
        // Does nothing until onMapReady has stored the map.
        if (map != null) {
            map.setMyLocationEnabled(true);
            UiSettings uiSettings = this.map.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(true);
            uiSettings.setCompassEnabled(true);
            if (!hasMarker()) {
                // Recentres on the user at the first camera-idle event that has a fix, then
                // removes itself. While getMyLocation returns null it keeps listening.
                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        Location loc = map.getMyLocation();
                        if (loc != null) {
                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(loc.getLatitude(), loc.getLongitude())));
                            map.setOnCameraIdleListener(null);
                        }
                    }
                });
                // Asks for a fresh fix only when results are shared with the provider and no
                // custom location is in force.
                if (locationManager && !LocationProvider.getInstance(getApplicationContext()).customLocationEnabled) {
                    LocationProvider.getInstance(getApplicationContext()).requestCurrentLocation();
                }
            }
        }
    }
    /**
     * Unlike enableMyLocation, asks for a fix regardless of locationManager or an existing marker.
     */
    public final void requestLocation() {
        LocationProvider.getInstance(getApplicationContext()).requestCurrentLocation();
    }

    public final boolean hasMarker() {
        return marker != null;
    }

    /**
     * Without a marker, the pick is taken at once: a marker is placed at latLng and the result is
     * set with save true. With a marker, a non-cancelable dialog asks first. On yes, save true
     * moves the marker to latLng, while save false, the my-location case with a null point,
     * removes it. A null latLng comes only from the my-location button, which calls this only when
     * a marker exists.
     */
    protected final void selectLocation(final LatLng latLng, final boolean save) {
        if (hasMarker()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            if (save) {
                                if (latLng == null) {
                                    // A save with no point is rejected before the marker is moved
                                    // or any result is set.
                                    throw new IllegalArgumentException("latlng cannot be null - a position is required.");
                                }
                                marker.setPosition(latLng);
                            } else {
                                marker.remove();
                                marker = null;
                            }
                            // Choosing no leaves both the marker and any earlier result untouched.
                            finishWithLocation(latLng, save);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };
            // In the my-location case, a line naming that choice is put in front of the shared
            // question.
            String message = save ? getString(AppResources.Str.text_map_use_location) : String.format("%s. %s", getString(AppResources.Str.text_map_my_location), getString(AppResources.Str.text_map_use_location));
            new AlertDialog.Builder(this).setTitle(AppResources.Str.text_map_set_location).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.no, listener).setCancelable(false).show();
        } else {
            // add marker if there is none
            marker = getMap().addMarker(new MarkerOptions().position(latLng));
            finishWithLocation(latLng, true);
        }
    }

    protected final void finishWithLocation(LatLng latLng, boolean save) {
        Intent i = new Intent();
        if (latLng != null) {
            i.putExtra("location_position", new double[]{latLng.latitude, latLng.longitude});
        }
        // Result code 200, carrying the point as "location_position"; the extra is left out for a
        // null point. The activity is not finished here.
        setResult(200, i);
        if (locationManager) {
            if (latLng != null) {
                // Stores the point as the provider's custom location, passing save on.
                LocationProvider.getInstance(getApplicationContext()).setCustomLocation(latLng.latitude, latLng.longitude, save);
            } else {
                // A null point, the my-location choice, goes to LocationPermissions' fallback
                // instead.
                LocationPermissions.requestLocationFallback(this);
            }
        }
    }

@Override
    public void onBackPressed() {
        // The interstitial is shown before the base class decides whether to open the drawer or
        // leave.
        AdHelper.showInterstitial();
        super.onBackPressed();
    }

}
