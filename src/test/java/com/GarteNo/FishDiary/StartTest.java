/*
 * Checks the app's first start through MainActivity under Robolectric. It covers the main screen's
 * views and drawer menu, the one-time import of an older SQLite file into the diary content
 * provider, and the arrival of remote settings served by a stub server. Each import test writes
 * the older file first, then builds the activity, then reads the imported rows back through the
 * content resolver, so the import must happen during activity setup. The stub server lives for the
 * whole class, and its address reaches the app through a system property.
 */
package com.GarteNo.FishDiary;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.GarteNo.FishDiary.data.ImagesManager;
import com.GarteNo.FishDiary.data.provider.DiaryContract.RecordTable;
import com.GarteNo.FishDiary.data.provider.DiaryContract.RecordTable.RecordColumn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

import server.SettingsServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Shared by all tests: started once before the first and stopped after the last.
     */
    private static SettingsServer settings;

    @BeforeClass
    public static void startServers() throws Exception {
        settings = new SettingsServer(new File("stubs/server/applications"));
        System.setProperty("fishdiary.settings.url", settings.baseUrl());
    }

    @AfterClass
    public static void stopServers() {
        settings.stop();
    }

    @Test
    public void startShowsMainScreenWithDrawerEntries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.findViewById(R.id.fab));
        assertNotNull(activity.findViewById(R.id.poi));
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation)).getMenu();
        for (int id : new int[]{R.id.app_menu_add, R.id.app_menu_map, R.id.app_menu_list,
                R.id.app_menu_settings, R.id.app_menu_share_other, R.id.app_menu_rate}) {
            assertNotNull(menu.findItem(id));
        }
        // In this freshly built activity the list entry is present but disabled.
        assertFalse(menu.findItem(R.id.app_menu_list).isEnabled());
    }

    /** Writes the old "database.db" with a FishingModel table holding the given rows. */
    private static File oldDatabase(Context context, String... rows) {
        File file = context.getDatabasePath("database.db");
        // The databases folder may not exist yet in a fresh test application, so it is created
        // before the file is opened.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE FishingModel (fish TEXT, fish_size TEXT, fish_weight TEXT, fish_tool TEXT,"
                + " fish_bait TEXT, weather TEXT, temperature TEXT, pressure TEXT, comments TEXT,"
                + " location TEXT, datetime TEXT, images TEXT)");
        for (String row : rows) {
            // Each row is a literal SQL value list appended as is, so callers quote the values
            // themselves and may pass NULL.
            old.execSQL("INSERT INTO FishingModel VALUES " + row);
        }
        old.close();
        return file;
    }

    @Test
    public void startImportsOldDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        File file = oldDatabase(context,
                "('pike', '80', '4.5', 'rod', 'spoon', 'sunny', '20', '760', 'first', '48.2,16.37', '1234567890123',"
                        + " 'content://media/external/images/media/12,content://media/external/images/media/34')",
                "('perch', '', '', '', '', '', '', '', 'second', '', '1300000000000', NULL)");

        // Only building the activity runs here, so the import is triggered by that setup.
        Robolectric.buildActivity(MainActivity.class).setup();

        // Once imported, the older file is removed.
        assertFalse(file.exists());
        ContentResolver cr = context.getContentResolver();
        // Sorting by datetime ascending puts pike (1234567890) before perch (1300000000).
        Cursor c = cr.query(RecordTable.CONTENT_URI, null, null, null, RecordColumn.DATETIME.columnName);
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals("perch", c.getString(c.getColumnIndex(RecordColumn.TROPHY_FISH.columnName)));
        c.moveToFirst();
        assertEquals("pike", c.getString(c.getColumnIndex(RecordColumn.TROPHY_FISH.columnName)));
        assertEquals("spoon", c.getString(c.getColumnIndex(RecordColumn.FISH_BAIT.columnName)));
        // The stored time is the older millisecond value in seconds: 1234567890123 / 1000 =
        // 1234567890.
        assertEquals(1234567890L, c.getLong(c.getColumnIndex(RecordColumn.DATETIME.columnName)));
        // The older 'lat,lng' text is split at the comma into two columns, so '48.2,16.37' gives
        // 48.2 and 16.37.
        assertEquals("48.2", c.getString(c.getColumnIndex(RecordColumn.LOCATION_LATITUDE.columnName)));
        assertEquals("16.37", c.getString(c.getColumnIndex(RecordColumn.LOCATION_LONGITUDE.columnName)));
        String uniqueId = c.getString(c.getColumnIndex(RecordColumn.UNIQUE_ID.columnName));
        c.close();
        // The older comma-separated image list becomes two image entries, tied to the record by
        // its unique id.
        assertEquals(Arrays.asList("content://media/external/images/media/12",
                "content://media/external/images/media/34"), ImagesManager.getAllImageUriForRecord(cr, uniqueId));
    }

    @Test
    public void startImportsOldRowWithoutCommaInLocationOrNumberInTime() {
        Context context = RuntimeEnvironment.getApplication();
        // This row has a location with no comma and a time that is not a number, and it must still
        // be imported.
        File file = oldDatabase(context, "('pike', '', '', '', '', '', '', '', '', '48.2', 'noon', NULL)");

        Robolectric.buildActivity(MainActivity.class).setup();

        assertFalse(file.exists());
        Cursor c = context.getContentResolver().query(RecordTable.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("pike", c.getString(c.getColumnIndex(RecordColumn.TROPHY_FISH.columnName)));
        // Without a comma, no latitude is stored.
        assertNull(c.getString(c.getColumnIndex(RecordColumn.LOCATION_LATITUDE.columnName)));
        c.close();
    }

    @Test
    public void remoteSettingsLandInSettingsPreferences() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
        // Waits up to ten seconds for the 'apps' key, idling the main looper every 50 ms so that
        // anything posted to it runs.
        long end = System.currentTimeMillis() + 10000;
        while (!prefs.contains("apps") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The expected values are the ones the stub serves from its directory.
        assertEquals("knots,calendar", prefs.getString("apps", null));
        assertEquals("Fishing knots", prefs.getString("knots_title", null));
    }
}
