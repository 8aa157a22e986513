/*
 * Exercises the point-of-interest remote service through PoiRepository's static service and
 * credentials: creating, reading, updating, deleting and commenting on points, and turning them
 * into map markers. Credentials are static state, so each test sets them first and switches them
 * mid-test to act as a second user. Every service call runs synchronously through execute().
 */
package com.GarteNo.FishDiary.data.poi;

import android.content.Context;
import android.os.Looper;

import com.GarteNo.FishDiary.data.poi.models.PoiCommentDataModel;
import com.GarteNo.FishDiary.data.poi.models.PoiRecordDataModel;
import com.GarteNo.FishDiary.data.poi.models.PoiRecordViewModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoiRepositoryTest {

    /**
     * Coordinates are whole numbers in millionths of a degree, so 55750000 shows on the marker as
     * 55.75. body() is the server's copy, which carries the assigned ids.
     */
    private static PoiRecordDataModel create(String name) throws Exception {
        PoiRecordDataModel poi = new PoiRecordDataModel();
        poi.name = name;
        poi.type = 2;
        poi.location_latitude = 55750000L;
        poi.location_longitude = 37620000L;
        return PoiRepository.getService().create(poi).execute().body();
    }

    @Test
    public void createdPoiIsReturnedByGetAndShownAsTypedMarker() throws Exception {
        PoiRepository.setCredentials("owner@example.com", "token");
        PoiRecordDataModel created = create("Pier");
        // The server records the caller as owner, so the new point's _pid is the current user.
        assertEquals(PoiRepository.getUser(), created._pid);
        assertEquals("Pier", PoiRepository.getService().get(created._uid).execute().body().name);

        Context context = RuntimeEnvironment.getApplication();
        final GoogleMap[] map = new GoogleMap[1];
        // getMapAsync delivers the map through the main looper, so idling it right after fills
        // map[0].
        new MapView(context).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Map<Marker, Long> markers = new HashMap<>();
        PoiRepository.loadMarkers(context, map[0], markers);
        // Markers load in the background. The loop waits up to 5 seconds (500 × 10 ms) and idles
        // the main looper so that posted marker additions run.
        for (int i = 0; i < 500 && !markers.containsValue(created._uid); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Marker marker = null;
        for (Map.Entry<Marker, Long> e : markers.entrySet()) {
            if (e.getValue().equals(created._uid)) marker = e.getKey();
        }
        assertEquals(new LatLng(55.75, 37.62), marker.getPosition());
        assertEquals("Pier", marker.getTitle());
        // The marker carries its own icon bitmap.
        assertNotNull(marker.getIconBitmap());
    }

    @Test
    public void onlyTheOwnerMayUpdateOrDelete() throws Exception {
        PoiRepository.setCredentials("owner@example.com", "token");
        PoiRecordDataModel poi = create("Bay");
        PoiRepository.setCredentials("other@example.com", "token");
        // The object is renamed locally before the refused update, so the owner's later update
        // sends the same object.
        poi.name = "Renamed";
        assertFalse(PoiRepository.getService().update(poi).execute().isSuccessful());
        assertFalse(PoiRepository.getService().delete(poi._uid).execute().isSuccessful());

        PoiRepository.setCredentials("owner@example.com", "token");
        assertEquals("Renamed", PoiRepository.getService().update(poi).execute().body().name);
        // On success the delete reply body is true, and afterwards the point can no longer be
        // read.
        assertTrue(PoiRepository.getService().delete(poi._uid).execute().body());
        assertFalse(PoiRepository.getService().get(poi._uid).execute().isSuccessful());
    }

    @Test
    public void commentReplyIsThePoiWithTheCommentersComment() throws Exception {
        PoiRepository.setCredentials("owner@example.com", "token");
        PoiRecordDataModel poi = create("Weir");
        PoiRepository.setCredentials("other@example.com", "token");
        PoiCommentDataModel comment = new PoiCommentDataModel();
        comment._pid = poi._uid;
        comment.rating = 4;
        comment.text = "good";
        // Posting a comment answers with the whole point: the same _uid, with its comments
        // including the new one.
        PoiRecordDataModel reply = PoiRepository.getService().create(comment).execute().body();
        assertEquals(poi._uid, reply._uid);
        assertEquals("good", reply.comments.get(0).text);
        // hasCommentForUser finds the comment under the commenter, who is now the current user.
        assertTrue(new PoiRecordViewModel(reply).hasCommentForUser(PoiRepository.getUser()));
    }
}
