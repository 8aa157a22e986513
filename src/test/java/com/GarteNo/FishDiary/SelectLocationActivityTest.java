/*
 * Tests the location picker reached through the toolkit's pick intent. A tap on the map followed
 * by back returns the tapped place, back without a place asks first, and a custom location saved
 * in preferences is what LocationProvider reports. A tap is simulated by centring the camera on a
 * known point and touching the map view's centre.
 */
package com.GarteNo.FishDiary;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.kb.android.toolkit.LocationActivity;
import com.kb.android.toolkit.location.LocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectLocationActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opened as the record and POI screens open it: the implicit pick intent. */
    private static SelectLocationActivity open() {
        Intent intent = LocationActivity.createIntent(RuntimeEnvironment.getApplication().getPackageName(), false);
        // Checks that the manifest routes the implicit intent to SelectLocationActivity, not just
        // that the class can be built.
        assertEquals(SelectLocationActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        SelectLocationActivity activity = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void tapThenBackReturnsTappedPlace() {
        // Permissions are granted before opening, so the my-location layer is expected to be
        // enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SelectLocationActivity activity = open();
        GoogleMap map = activity.getMap();
        assertTrue(map.isMyLocationEnabled());
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.2, 16.37)));
        View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_map).getView();
        long t = SystemClock.uptimeMillis();
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and, 50 ms later, an up at the view's centre count as a tap on the point the
        // camera was moved to.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Expects result code 200 and [latitude, longitude] under location_position, within 0.001
        // degree.
        assertEquals(200, shadowOf(activity).getResultCode());
        double[] position = shadowOf(activity).getResultIntent().getDoubleArrayExtra("location_position");
        assertEquals(48.2, position[0], 1e-3);
        assertEquals(16.37, position[1], 1e-3);
    }

    @Test
    public void backWithoutMarkerAsksFirst() {
        SelectLocationActivity activity = open();
        // Without a marker, back shows a dialog titled text_map_empty_location; the positive
        // button then finishes with no place.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.text_map_empty_location), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedCustomLocationKeepsLatitudeAndLongitude() throws Exception {
        // Doubles are stored as their raw long bits.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("custom_location", true)
                .putLong("custom_location_lat", Double.doubleToLongBits(48.2))
                .putLong("custom_location_lng", Double.doubleToLongBits(16.37)).commit();
        // the provider is made once per process: start from a fresh one, and leave none behind
        Field instance = LocationProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field makes getInstance build a new provider that reads the
        // preferences above.
        instance.set(null, null);
        try {
            Location location = LocationProvider.getInstance(RuntimeEnvironment.getApplication()).location;
            assertEquals(48.2, location.getLatitude(), 1e-9);
            assertEquals(16.37, location.getLongitude(), 1e-9);
        } finally {
            // Runs even when an assertion fails.
            instance.set(null, null);
        }
    }
}
