/*
 * Robolectric tests that drive the POI edit and view screens end to end against the server that
 * PoiRepository calls, and check what reached it by reading records back through the same service.
 * Each test picks the acting user with PoiRepository.setCredentials. That setting is global and
 * stays in force until changed, so it must be set before a screen is opened or a save is retried.
 * Screens are built directly or from intents captured from another screen, and views are found by
 * type in layout order rather than by id. Server work finishes off the main thread, so tests poll
 * with waitFor while running the main looper.
 */
package com.GarteNo.FishDiary;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.databinding.DataBindingUtil;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.GarteNo.FishDiary.data.poi.PoiRepository;
import com.GarteNo.FishDiary.data.poi.models.PoiCommentDataModel;
import com.GarteNo.FishDiary.data.poi.models.PoiRecordDataModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.kb.android.toolkit.location.GeoIntentBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoiScreensTest {
    private static final String OWNER = "owner@example.com", OTHER = "other@example.com";

    /**
     * Runs every task queued on the main looper, so posted UI work and callbacks delivered there
     * take effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper between checks, so it gives
     * up after roughly five seconds. The final assertTrue turns a timeout into a failure instead
     * of a silent pass.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }

    /** The views of a type in layout order. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        // Searches depth first with each parent before its children, so index 0 is the first match
        // in layout order, and root itself can match.
        List<T> found = new ArrayList<>();
        // CompoundButton extends Button, so a request for Button skips radio buttons and check
        // boxes; Button index 0 then means the first plain button.
        if (type.isInstance(root) && !(type == Button.class && root instanceof CompoundButton)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The edit screen's text fields in layout order: name, description, web, email, phone. */
    private static EditText field(PoiEditActivity activity, int index) {
        // Every index depends on this layout order under drawer_layout; reordering the fields
        // shifts them all.
        return views(activity.findViewById(R.id.drawer_layout), TextInputEditText.class).get(index);
    }

    private static void save(PoiEditActivity activity) {
        // Clicks the first floating action button under drawer_layout, then idles so the click's
        // main-thread work runs.
        views(activity.findViewById(R.id.drawer_layout), FloatingActionButton.class).get(0).performClick();
        idle();
    }

    private static void click(int button) {
        // Acts on the most recently shown dialog, so it must be called after that dialog opens and
        // before any other one appears.
        dialog().getButton(button).performClick();
        idle();
    }

    private static boolean visible(PoiViewActivity activity, int item) {
        return activity.binding.toolbar.getMenu().findItem(item).isVisible();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static PoiRecordDataModel get(long id) throws Exception {
        return PoiRepository.getService().get(id).execute().body();
    }

    /**
     * Leaves user as the current credentials after it returns, so a test that acts as someone else
     * must switch afterwards. Coordinates are in millionths of a degree: 55750000 is 55.75, which
     * the view test expects as the marker position.
     */
    private static long createAs(String user) throws Exception {
        PoiRepository.setCredentials(user, "token");
        PoiRecordDataModel poi = new PoiRecordDataModel();
        poi.name = "Pier";
        poi.description = "deep water";
        poi.phone = "+100";
        poi.type = 3;
        poi.location_latitude = 55750000L;
        poi.location_longitude = 37620000L;
        return PoiRepository.getService().create(poi).execute().body()._uid;
    }

    private static PoiEditActivity openEdit(Intent intent) {
        PoiEditActivity activity = Robolectric.buildActivity(PoiEditActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static PoiViewActivity openView(long id) throws Exception {
        PoiViewActivity activity = Robolectric.buildActivity(PoiViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PoiViewActivity.class).putExtra("id", id)).setup().get();
        // Boolean.FALSE.equals treats a null loading flag as still loading, so this waits for an
        // explicit false.
        waitFor(() -> Boolean.FALSE.equals(activity.binding.loading));
        return activity;
    }

    @Test
    public void createFromMainFabWithDeviceLocation() throws Exception {
        PoiRepository.setCredentials(OWNER, "token");
        // Permissions are granted before MainActivity is built, so the edit screen can take the
        // device location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.poi).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The POI button starts the edit screen for a result; the test expects request code 5001.
        assertEquals(5001, started.requestCode);
        PoiEditActivity activity = openEdit(started.intent);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(60.1);
        fix.setLongitude(24.9);
        fix.setTime(System.currentTimeMillis());
        // Feeds a GPS location of 60.1, 24.9 to the shadow location manager. The saved latitude is
        // expected in millionths, so 60.1 becomes 60100000.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();

        field(activity, 0).setText("Harbour");
        field(activity, 1).setText("pike in autumn");
        // Clicks the second radio button of the first radio group, which the test expects to be
        // stored as type 2.
        views(activity.findViewById(R.id.drawer_layout), RadioGroup.class).get(0).getChildAt(1).performClick();
        save(activity);
        waitFor(activity::isFinishing);
        // Expects result code 200 and the new record's id under the "id" extra. The record's _pid
        // must equal the current user.
        assertEquals(200, shadowOf(activity).getResultCode());
        PoiRecordDataModel saved = get(shadowOf(activity).getResultIntent().getLongExtra("id", -1));
        assertEquals("Harbour", saved.name);
        assertEquals("pike in autumn", saved.description);
        assertEquals(Integer.valueOf(2), saved.type);
        assertEquals(Long.valueOf(60100000L), saved.location_latitude);
        assertEquals(PoiRepository.getUser(), saved._pid);
    }

    @Test
    public void emptyNameShowsItsErrorAndSendsNothing() {
        PoiEditActivity activity = openEdit(new Intent());
        // Only the description is filled. Validation is expected to show the required-field error
        // on the name layout alone, and the save button stays visible.
        field(activity, 1).setText("no name");
        save(activity);
        List<TextInputLayout> layouts = views(activity.findViewById(R.id.drawer_layout), TextInputLayout.class);
        assertEquals(activity.getString(R.string.text_required_field), layouts.get(0).getError().toString());
        assertNull(layouts.get(1).getError());
        assertEquals(View.VISIBLE, views(activity.findViewById(R.id.drawer_layout), FloatingActionButton.class).get(0).getVisibility());
    }

    @Test
    public void missingLocationKeepsTheFormOpen() {
        // An empty intent carries no id, and no location is simulated.
        PoiEditActivity activity = openEdit(new Intent());
        field(activity, 0).setText("Weir");
        field(activity, 1).setText("perch");
        View root = activity.findViewById(R.id.drawer_layout);
        views(root, FloatingActionButton.class).get(0).performClick();
        // Forces pending data-binding updates now, so the FAB visibility read below reflects the
        // click without idling the looper.
        DataBindingUtil.getBinding(root).executePendingBindings();
        assertEquals(View.VISIBLE, views(root, FloatingActionButton.class).get(0).getVisibility());
    }

    @Test
    public void editRotatedWhileLoadingLoadsThePoiAgain() throws Exception {
        long id = createAs(OWNER);
        Intent intent = new Intent().putExtra("id", id);
        Bundle state = new Bundle();
        // The first instance is only created, and its state is saved at once without idling the
        // main looper. The second instance is set up from that state and must still fill the name
        // field from the server.
        Robolectric.buildActivity(PoiEditActivity.class, intent).create().saveInstanceState(state);
        PoiEditActivity again = Robolectric.buildActivity(PoiEditActivity.class, intent).setup(state).get();
        waitFor(() -> field(again, 0).getText().toString().equals("Pier"));
    }

    @Test
    public void backAsksToSaveOrDiscard() {
        PoiEditActivity activity = openEdit(new Intent());
        // On a new form, back does not finish at once but shows a dialog; the negative button
        // discards the form and finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void placePickedOnTheMapFillsTheLocation() throws Exception {
        PoiEditActivity activity = openEdit(new Intent());
        // The first plain button of the form is expected to open the place picker with request
        // code 10502.
        views(activity.findViewById(R.id.drawer_layout), Button.class).get(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10502, started.requestCode);

        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, started.intent).setup().get();
        idle();
        // Centres the map on 48.2, 16.37, then touches the map view's centre with a down and, 50
        // ms later, an up. The tapped place is therefore that centre.
        picker.getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.2, 16.37)));
        View mapView = picker.getSupportFragmentManager().findFragmentById(R.id.fragment_map).getView();
        long t = SystemClock.uptimeMillis();
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        picker.onBackPressed();
        // Hands the picker's result code and intent back to the form, as the framework would
        // deliver them.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        field(activity, 0).setText("Bridge");
        field(activity, 1).setText("zander");
        save(activity);
        waitFor(activity::isFinishing);
        PoiRecordDataModel saved = get(shadowOf(activity).getResultIntent().getLongExtra("id", -1));
        // A tolerance of 1000 millionths is 0.001 degree, so 48.2 must arrive as 48200000 ± 1000.
        assertEquals(48200000L, saved.location_latitude, 1000);
        assertEquals(16370000L, saved.location_longitude, 1000);
    }

    @Test
    public void failedSaveOffersRetry() throws Exception {
        long id = createAs(OWNER);
        // OTHER opens and edits OWNER's record, so the save is expected to fail with a dialog
        // while the form stays open.
        PoiRepository.setCredentials(OTHER, "token");
        PoiEditActivity activity = openEdit(new Intent().putExtra("id", id));
        waitFor(() -> field(activity, 0).getText().toString().equals("Pier"));
        field(activity, 0).setText("Renamed");
        save(activity);
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertFalse(activity.isFinishing());

        // Switching back to the owner before pressing retry shows that the retry sends again with
        // the credentials current at that moment, and this time it succeeds.
        PoiRepository.setCredentials(OWNER, "token");
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        assertEquals("Renamed", get(id).name);
    }

    @Test
    public void editOfCommentedPoiKeepsUnsavedTextWhenStopped() throws Exception {
        long id = createAs(OWNER);
        PoiCommentDataModel comment = new PoiCommentDataModel();
        // Attaches a comment so the edit screen is opened on a record that has comments.
        comment._pid = id;
        PoiRepository.getService().create(comment).execute();
        Intent intent = new Intent().putExtra("id", id);
        ActivityController<PoiEditActivity> controller = Robolectric.buildActivity(PoiEditActivity.class, intent).setup();
        waitFor(() -> field(controller.get(), 0).getText().toString().equals("Pier"));
        field(controller.get(), 0).setText("Moved");
        Bundle state = new Bundle();
        // Pauses, saves and stops in the order Android uses when a screen goes to the background.
        controller.pause().saveInstanceState(state).stop();
        // as Android keeps it: parcelled
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // After the parcel round trip, only values that survive parcelling reach the new instance,
        // which must still show the edited name.
        Bundle kept = parcel.readBundle(getClass().getClassLoader());
        PoiEditActivity again = Robolectric.buildActivity(PoiEditActivity.class, intent).setup(kept).get();
        idle();
        assertEquals("Moved", field(again, 0).getText().toString());
    }

    @Test
    public void viewShowsTypedMarkerDetailsAndNavigates() throws Exception {
        long id = createAs(OWNER);
        PoiViewActivity activity = openView(id);
        GoogleMap[] map = new GoogleMap[1];
        // The map arrives through a callback; the one-element array lets the lambda store it, and
        // idle() lets the callback run.
        activity.binding.mapView.getMapAsync(m -> map[0] = m);
        idle();
        Marker marker = map[0].getMarkers().get(0);
        // The stored 55750000 and 37620000 millionths must come out as 55.75 and 37.62.
        assertEquals(new LatLng(55.75, 37.62), marker.getPosition());
        assertEquals("Pier", marker.getTitle());
        assertNotNull(marker.getIconBitmap());
        ListView details = activity.binding.detailsList;
        // The record has a description and a phone number and no comments; the list is expected to
        // hold 2 rows.
        assertEquals(2, details.getAdapter().getCount());

        Intent geo = new GeoIntentBuilder().createIntent(55.75, 37.62);
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "org.maps";
        maps.activityInfo.name = "org.maps.Map";
        // Registers an app that handles the geo intent so the intent resolves. The FAB must then
        // start an activity carrying the same geo data.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(geo, maps);
        activity.binding.fab.performClick();
        assertEquals(geo.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void ownerEditsFromTheMenu() throws Exception {
        long id = createAs(OWNER);
        PoiViewActivity view = openView(id);
        // For the owner, the comment entry is hidden and the update entry is shown.
        assertFalse(visible(view, R.id.poi_menu_comment));
        assertTrue(visible(view, R.id.poi_menu_update));
        shadowOf(view).clickMenuItem(R.id.poi_menu_update);
        ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
        PoiEditActivity activity = openEdit(started.intent);
        waitFor(() -> field(activity, 0).getText().toString().equals("Pier"));
        field(activity, 1).setText("shallow now");
        save(activity);
        waitFor(activity::isFinishing);
        assertEquals("shallow now", get(id).description);
        // Only the description changed, so the name must come back as it was.
        assertEquals("Pier", get(id).name);
    }

    @Test
    public void ownerDeletesAfterConfirming() throws Exception {
        long id = createAs(OWNER);
        PoiViewActivity activity = openView(id);
        shadowOf(activity).clickMenuItem(R.id.poi_menu_delete);
        // The positive button confirms the delete; fetching the id afterwards is expected to fail.
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        assertFalse(PoiRepository.getService().get(id).execute().isSuccessful());
    }

    @Test
    public void otherUserCommentsOnceAndReports() throws Exception {
        long id = createAs(OWNER);
        PoiRepository.setCredentials(OTHER, "token");
        PoiViewActivity activity = openView(id);
        // Acting as another user, delete is hidden and the comment entry is offered.
        assertFalse(visible(activity, R.id.poi_menu_delete));
        shadowOf(activity).clickMenuItem(R.id.poi_menu_comment);
        AlertDialog comment = dialog();
        ((RatingBar) comment.findViewById(R.id.dialog_rating)).setRating(4);
        ((EditText) comment.findViewById(R.id.dialog_text)).setText("good spot");
        click(DialogInterface.BUTTON_POSITIVE);
        // The new comment adds a third row to the details list, so waiting on the count waits for
        // the reload.
        waitFor(() -> activity.binding.detailsList.getAdapter().getCount() == 3);
        PoiCommentDataModel sent = get(id).comments.get(0);
        assertEquals("good spot", sent.text);
        assertEquals(Integer.valueOf(4), sent.rating);
        // After one comment the entry is hidden, so a user can comment only once.
        assertFalse(visible(activity, R.id.poi_menu_comment));

        shadowOf(activity).clickMenuItem(R.id.poi_menu_abuse);
        click(DialogInterface.BUTTON_POSITIVE);
        // Waits for the success toast that confirms the abuse report.
        waitFor(() -> activity.getString(R.string.text_abuse_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
