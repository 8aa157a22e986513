/*
 * Robolectric tests for the FishActivity record form and for the toolkit's coordinate formatter,
 * SeekBarPanel and picker fragments. Records are written and read directly through the diary
 * content provider. The form is driven by finding its EditTexts by hint and pressing the floating
 * action button, and results are checked in the provider rows and in the image links kept by
 * ImagesManager. Weather lookups go to a local stub server whose base URL is passed in a system
 * property. Queued work is awaited by idling the main looper, inside bounded polling loops where
 * results arrive later.
 */
package com.GarteNo.FishDiary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.GarteNo.FishDiary.binding.ActivityItemBinding;
import com.GarteNo.FishDiary.data.FishingEntryModel;
import com.GarteNo.FishDiary.data.ImagesManager;
import com.GarteNo.FishDiary.data.provider.DiaryContract.RecordTable;
import com.GarteNo.FishDiary.data.provider.DiaryContract.RecordTable.RecordColumn;
import com.WeltaTor.android.core.fishes.FishesActivity;
import com.kb.android.toolkit.location.CoordinateFormatter;
import com.kb.android.toolkit.widgets.SeekBarPanel;
import com.kb.android.toolkit.widgets.DatePickerFragment;
import com.kb.android.toolkit.widgets.TimePickerFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;

import server.WeatherServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FishActivityTest {
    private static WeatherServer weather;

    /**
     * Runs once before any test; the property carries the stub's base URL and must be set before
     * any FishActivity asks for weather.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        weather = new WeatherServer(new File("stubs/server/weather.json"));
        System.setProperty("fishdiary.weather.url", weather.baseUrl());
    }

    @AfterClass
    public static void stopServers() {
        weather.stop();
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Coordinates are stored as whole millionths of a degree: 48200000 is read back by the form as
     * 48.2. The comments column is fixed, and the new row ID is parsed from the returned URI.
     */
    private static long insertRecord(String fish, long latitude, long longitude, long datetime) {
        ContentValues cv = new ContentValues();
        cv.put(RecordColumn.TROPHY_FISH.columnName, fish);
        cv.put(RecordColumn.COMMENTS.columnName, "by the bridge");
        cv.put(RecordColumn.LOCATION_LATITUDE.columnName, latitude);
        cv.put(RecordColumn.LOCATION_LONGITUDE.columnName, longitude);
        cv.put(RecordColumn.DATETIME.columnName, datetime);
        return ContentUris.parseId(resolver().insert(RecordTable.CONTENT_URI, cv));
    }

    private static FishActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FishActivity.class);
        // An id of 0 adds no extra, which opens the form for a new record.
        if (id != 0) intent.putExtra("item-id", id);
        return Robolectric.buildActivity(FishActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search for the first EditText whose hint matches. A TextInputLayout is tested
     * before its children because it carries the hint itself, and then its inner EditText is
     * returned. String.valueOf turns a missing hint into "null", so equals never gets null, and
     * the method returns null when nothing matches.
     */
    private static EditText field(View view, String hint) {
        if (view instanceof TextInputLayout && hint.equals(String.valueOf(((TextInputLayout) view).getHint()))) {
            return ((TextInputLayout) view).getEditText();
        }
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static EditText field(Activity activity, int hint) {
        // Starts at the drawer_layout root and compares against the resolved text of the hint
        // string resource.
        return field(activity.findViewById(R.id.drawer_layout), activity.getString(hint));
    }

    private static FishingEntryModel model(Activity activity) {
        // The form's data binding hangs on the drawer_layout root, and item is the model the
        // fields are bound to.
        return DataBindingUtil.<ActivityItemBinding>findBinding(activity.findViewById(R.id.drawer_layout)).item;
    }

    private static String column(long id, RecordColumn column) {
        // Appending the ID to the content URI selects a single row; null means that row is absent,
        // which the delete test relies on. The cursor is closed in finally even if reading throws.
        Cursor c = resolver().query(Uri.parse(RecordTable.CONTENT_URI + "/" + id), null, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column.columnName)) : null;
        } finally {
            c.close();
        }
    }

    private static void save(Activity activity) {
        // Pressing the FAB saves, and idling runs the posted save, after which the form must be
        // finishing with RESULT_OK.
        activity.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void createSavesTypedRecord() {
        FishActivity activity = open(0);
        field(activity, R.string.record_trophy_fish).setText("Pike");
        field(activity, R.string.record_comments).setText("first catch");
        save(activity);
        Cursor c = resolver().query(RecordTable.CONTENT_URI, null, null, null, null);
        // Exactly one row shows that the save inserted a single record.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Pike", c.getString(c.getColumnIndex(RecordColumn.TROPHY_FISH.columnName)));
        assertEquals("first catch", c.getString(c.getColumnIndex(RecordColumn.COMMENTS.columnName)));
        // The test never sets UNIQUE_ID, so the save path filled in this 32-character value.
        assertEquals(32, c.getString(c.getColumnIndex(RecordColumn.UNIQUE_ID.columnName)).length());
        c.close();
    }

    @Test
    public void openShowsValuesAndEditUpdatesSameRow() {
        long id = insertRecord("Perch", 48200000, 16370000, 1500000000);
        FishActivity activity = open(id);
        EditText fish = field(activity, R.string.record_trophy_fish);
        assertEquals("Perch", fish.getText().toString());
        assertEquals("by the bridge", field(activity, R.string.record_comments).getText().toString());
        // 48200000 millionths of a degree appear as 48.2 in the model.
        assertEquals(48.2, model(activity).latitude.get(), 1e-6);

        fish.setText("Zander");
        save(activity);
        assertEquals("Zander", column(id, RecordColumn.TROPHY_FISH));
        // Only the fish was edited, yet latitude must still be stored as the same integer, and the
        // single row below proves an update rather than a second insert.
        assertEquals("48200000", column(id, RecordColumn.LOCATION_LATITUDE));
        Cursor c = resolver().query(RecordTable.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void deleteRemovesRecordAndImageLinks() {
        long id = insertRecord("Perch", 0, 0, 1500000000);
        String uniqueId = column(id, RecordColumn.UNIQUE_ID);
        // Links one image URI to the record by its unique id before the form opens, so deletion
        // has a link to remove.
        ImagesManager.updateRecordImages(resolver(), uniqueId,
                new java.util.ArrayList<>(Collections.singletonList("content://media/external/images/media/1")));
        FishActivity activity = open(id);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_delete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(column(id, RecordColumn.TROPHY_FISH));
        // After deletion, the image lookup returns null rather than an empty list.
        assertNull(ImagesManager.getAllImageUriForRecord(resolver(), uniqueId));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weatherFillsFormInChosenUnits() throws Exception {
        // Units come from the default preferences, Fahrenheit and mmHg, and commit writes them
        // before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("temperature", "F").putString("pressure", "mmHg").commit();
        long id = insertRecord("Perch", 48200000, 16370000, 1500000000);
        FishActivity activity = open(id);
        FishingEntryModel item = model(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_weather));
        long end = System.currentTimeMillis() + 10000;
        // The weather result arrives later, so the looper is pumped every 50 ms until humidity is
        // filled or 10 s pass; the expected numbers depend on the stub's weather.json.
        while (item.humidity.getValue().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(68.0, Double.parseDouble(item.temperature.getValue()), 0.01);
        assertEquals(760.0, Double.parseDouble(item.pressure.getValue()), 0.1);
        assertEquals("60", item.humidity.getValue());
    }

    @Test
    public void galleryPhotoAndCatalogFishJoinTheRecord() {
        // Granting storage and location permissions up front keeps permission prompts out of the
        // flows under test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Built without an item-id extra, so this is a new record.
        ActivityController<FishActivity> controller = Robolectric.buildActivity(FishActivity.class).setup();
        FishActivity activity = controller.get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_fish));
        // The fish menu item opens the FishesActivity catalogue, and returning EXTRA_NAME "Perch"
        // fills the fish field.
        Intent catalog = shadowOf(activity).getNextStartedActivity();
        assertEquals(FishesActivity.class.getName(), catalog.getComponent().getClassName());
        shadowOf(activity).receiveResult(catalog, Activity.RESULT_OK,
                new Intent().putExtra(FishesActivity.EXTRA_NAME, "Perch"));

        Uri photo = Uri.parse("content://media/external/images/media/7");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_photo));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        save(activity);

        Cursor c = resolver().query(RecordTable.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        assertEquals("Perch", c.getString(c.getColumnIndex(RecordColumn.TROPHY_FISH.columnName)));
        String uniqueId = c.getString(c.getColumnIndex(RecordColumn.UNIQUE_ID.columnName));
        c.close();
        // The picked URI must be the only image linked to the new record's unique id.
        assertEquals(Collections.singletonList(photo.toString()),
                ImagesManager.getAllImageUriForRecord(resolver(), uniqueId));
    }

    @Test
    public void southWestCoordinatesShowTheLetterOnly() {
        // -33500000 is -33.5°, that is 33° 30', and -70250000 is -70.25°, that is 70° 15';
        // negative values lose the minus sign and take S or W instead.
        assertEquals("33\u00B030' S, 70\u00B015' W", CoordinateFormatter.formatCoordinates(-33500000, -70250000));
    }

    private static EditText panelText(SeekBarPanel panel) {
        // The text field that the panel's value is typed into.
        return (EditText) panel.findViewById(R.id.editText);
    }

    @Test
    public void seekBarPanelMadeInCodeHasDefaultRange() {
        SeekBarPanel panel = new SeekBarPanel(RuntimeEnvironment.getApplication());
        // A panel created in code clamps 250 to 100, so its default upper bound is 100.
        panel.setValue(250);
        assertEquals("100", panel.getValue());
    }

    @Test
    public void seekBarPanelTakesValuesTypedDigitByDigit() {
        SeekBarPanel panel = new SeekBarPanel(RuntimeEnvironment.getApplication());
        panel.setMinValue(10);
        // With a minimum of 10, the lone "1" is below range, yet typing "5" after it must give 15;
        // likewise a bare "-" must survive until "5" makes -5.
        panelText(panel).setText("1");
        panelText(panel).append("5");
        assertEquals("15", panel.getValue());
        panel.setMinValue(-20);
        panelText(panel).setText("-");
        panelText(panel).append("5");
        assertEquals("-5", panel.getValue());
    }

    @Test
    public void seekBarPanelReportsTheClampedValue() {
        SeekBarPanel panel = new SeekBarPanel(RuntimeEnvironment.getApplication());
        final String[] reported = new String[1];
        panel.setOnValueChangedListener(new SeekBarPanel.ValueChangedListener() {
            @Override
            public void onValueChanged(String value) {
                reported[0] = value;
            }
        });
        // Typing 150 reports 100, so the listener receives the clamped value, not the raw text.
        panelText(panel).setText("150");
        assertEquals("100", reported[0]);
    }

    @Test
    public void rotationWithPickersShownKeepsTheRecordScreen() {
        ActivityController<FishActivity> controller = Robolectric.buildActivity(FishActivity.class).setup();
        // Both pickers are shown and laid out before the activity is recreated, as on rotation.
        new TimePickerFragment(Calendar.getInstance(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
            }
        }).show(controller.get().getSupportFragmentManager(), "time");
        new DatePickerFragment(Calendar.getInstance(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
            }
        }).show(controller.get().getSupportFragmentManager(), "date");
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // After recreation neither picker fragment is present, and recreating must not throw.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("time"));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("date"));
    }
}
