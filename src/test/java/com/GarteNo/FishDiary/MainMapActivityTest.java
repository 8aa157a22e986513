/*
 * Robolectric tests for MainMapActivity's Google map. Records with a location appear as markers.
 * Tapping the map and then the snackbar action opens FishActivity for a new record at the tapped
 * point, and the map type menu switches the map type. Records are inserted directly through the
 * diary provider, and the main looper is idled after each step so that queued callbacks such as
 * map readiness and marker loading have run.
 */
package com.GarteNo.FishDiary;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.GarteNo.FishDiary.data.provider.DiaryContract.RecordTable;
import com.GarteNo.FishDiary.data.provider.DiaryContract.RecordTable.RecordColumn;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMapActivityTest {

    private static void idle() {
        // Runs every task queued on the main looper, including callbacks posted by the map.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainMapActivity open() {
        MainMapActivity activity = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        // Idling first lets the map become ready, after which getMap must return a map.
        idle();
        assertNotNull(activity.getMap());
        return activity;
    }

    /** The markers that stand for records: the POI markers carry an image. */
    private static List<Marker> recordMarkers(GoogleMap map) {
        List<Marker> list = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            if (m.getIconBitmap() == null) list.add(m);
        }
        return list;
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make one tap, and idling afterwards runs
        // the click handlers.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void insertRecord(String fish, long latitude, long longitude) {
        ContentValues cv = new ContentValues();
        // Only the date, catch fish and location columns are set; here the fish goes into
        // CATCH_FISH.
        cv.put(RecordColumn.DATETIME.columnName, 1500000000L);
        cv.put(RecordColumn.CATCH_FISH.columnName, fish);
        cv.put(RecordColumn.LOCATION_LATITUDE.columnName, latitude);
        cv.put(RecordColumn.LOCATION_LONGITUDE.columnName, longitude);
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(RecordTable.CONTENT_URI, cv);
    }

    @Test
    public void recordsWithLocationBecomeMarkers() throws Exception {
        insertRecord("pike", 52520008L, 13404954L);
        insertRecord("perch", 48208176L, 16373819L);
        // A record at 0,0 gets no marker, which is why exactly two are expected.
        insertRecord("roach", 0L, 0L);
        MainMapActivity activity = open();
        GoogleMap map = activity.getMap();
        // Markers load asynchronously, so the test runs up to 500 rounds of a 10 ms sleep plus
        // idle, about 5 s, until two record markers exist.
        for (int i = 0; i < 500 && recordMarkers(map).size() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        List<Marker> markers = recordMarkers(map);
        assertEquals(2, markers.size());
        List<String> snippets = new ArrayList<>();
        for (Marker m : markers) snippets.add(m.getSnippet());
        // Each snippet is the catch fish followed by a semicolon.
        assertTrue(snippets.contains("pike;"));
        assertTrue(snippets.contains("perch;"));
        // 52520008 stored millionths give latitude 52.520008.
        assertEquals(52.520008, markers.get(snippets.indexOf("pike;")).getPosition().latitude, 1e-9);
    }

    @Test
    public void mapTapThenSnackbarActionCreatesRecordThere() {
        MainMapActivity activity = open();
        GoogleMap map = activity.getMap();
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-33.86, 151.21)));
        View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_map).getView();
        // Tapping the middle of the map view hits the camera target set just above.
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);

        View action = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertNotNull(action);
        action.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FishActivity.class.getName(), started.intent.getComponent().getClassName());
        // FishActivity must be started for a result with request code 100, carrying the tapped
        // point as the "location" LatLng extra.
        assertEquals(100, started.requestCode);
        LatLng location = started.intent.getParcelableExtra("location");
        assertEquals(-33.86, location.latitude, 1e-3);
        assertEquals(151.21, location.longitude, 1e-3);
    }

    @Test
    public void mapTypeMenuChangesMapType() {
        MainMapActivity activity = open();
        // Each menu click must set the matching GoogleMap type constant on the same map.
        shadowOf(activity).clickMenuItem(R.id.map_type_terrain);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, activity.getMap().getMapType());
        shadowOf(activity).clickMenuItem(R.id.map_type_normal);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, activity.getMap().getMapType());
    }
}
