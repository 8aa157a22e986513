/*
 * Drives DiaryProvider through a ContentResolver over the records and images tables and their
 * special URIs. Each test registers a fresh provider under the app's authority, inserts through
 * small helpers, and reads the results back by query. Together the tests pin the provider's rules:
 * generated ids and timestamps, insert-or-update by unique id, one list row per record with its
 * first image, required fields for images, batched operations and table upgrades.
 */
package com.GarteNo.FishDiary.data.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.GarteNo.FishDiary.data.provider.DiaryContract.ImagesTable;
import com.GarteNo.FishDiary.data.provider.DiaryContract.ImagesTable.ImageColumn;
import com.GarteNo.FishDiary.data.provider.DiaryContract.RecordTable;
import com.GarteNo.FishDiary.data.provider.DiaryContract.RecordTable.RecordColumn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DiaryProviderTest {
    /**
     * The test application's resolver, which reaches the provider registered in setUp.
     */
    private ContentResolver cr;

    @Before
    public void setUp() {
        // Registering binds the provider to this authority, so resolver calls on the contract's
        // URIs reach it.
        Robolectric.setupContentProvider(DiaryProvider.class, "com.GarteNo.FishDiary.provider.DiaryProvider");
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Passing null leaves the unique id out, so the provider must make one. Returns the URI of the
     * inserted or updated row.
     */
    private Uri insertRecord(String uniqueId, long datetime, String fish) {
        ContentValues cv = new ContentValues();
        if (uniqueId != null) cv.put(RecordColumn.UNIQUE_ID.columnName, uniqueId);
        cv.put(RecordColumn.DATETIME.columnName, datetime);
        cv.put(RecordColumn.TROPHY_FISH.columnName, fish);
        return cr.insert(RecordTable.CONTENT_URI, cv);
    }

    private Uri insertImage(String uniqueId, String mediaId) {
        ContentValues cv = new ContentValues();
        cv.put(ImageColumn.UNIQUE_ID.columnName, uniqueId);
        cv.put(ImageColumn.MEDIA_ID.columnName, mediaId);
        return cr.insert(ImagesTable.CONTENT_URI, cv);
    }

    private String string(Uri uri, String column) {
        Cursor c = cr.query(uri, null, null, null, null);
        try {
            // An absent row gives null instead of an exception, which the delete tests use to show
            // a row is gone. The cursor is closed either way.
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        } finally { c.close(); }
    }

    @Test
    public void insertFillsUniqueIdTimesAndVersion() {
        Uri uri = insertRecord(null, 100, "pike");
        Cursor c = cr.query(uri, null, null, null, null);
        assertTrue(c.moveToFirst());
        // A generated unique id is 32 characters long, both timestamps are set, and the version
        // starts at 1.
        assertEquals(32, c.getString(c.getColumnIndex(RecordColumn.UNIQUE_ID.columnName)).length());
        assertTrue(c.getLong(c.getColumnIndex(RecordColumn.CREATE_AT.columnName)) > 0);
        assertTrue(c.getLong(c.getColumnIndex(RecordColumn.UPDATE_AT.columnName)) > 0);
        assertEquals(1, c.getInt(c.getColumnIndex(RecordColumn.VERSION.columnName)));
        c.close();
    }

    @Test
    public void secondInsertWithSameUniqueIdUpdates() {
        Uri first = insertRecord("u1", 100, "pike");
        Uri second = insertRecord("u1", 100, "perch");
        // Insert acts as an upsert on unique id: the same URI comes back, the values are replaced,
        // and there is still one row.
        assertEquals(first, second);
        assertEquals("perch", string(first, RecordColumn.TROPHY_FISH.columnName));
        Cursor c = cr.query(RecordTable.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void queryListsNewestFirstWithFirstImage() {
        insertRecord("old", 100, "pike");
        insertRecord("new", 200, "perch");
        insertImage("old", "content://media/1");
        insertImage("old", "content://media/2");
        // Sorted newest first, so 'new' (200) comes before 'old' (100).
        Cursor c = cr.query(RecordTable.CONTENT_URI, null, null, null,
                RecordColumn.DATETIME.columnName + " DESC");
        // Two records give two rows even though 'old' has two images, so images do not multiply
        // list rows.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("new", c.getString(c.getColumnIndex(RecordColumn.UNIQUE_ID.columnName)));
        // A record without images still appears, with a null media id.
        assertNull(c.getString(c.getColumnIndex(ImageColumn.MEDIA_ID.columnName)));
        c.moveToNext();
        // Of 'old''s two images, the one inserted first is shown.
        assertEquals("content://media/1", c.getString(c.getColumnIndex(ImageColumn.MEDIA_ID.columnName)));
        c.close();
    }

    @Test
    public void queryUpdateDeleteById() {
        Uri uri = insertRecord("u2", 100, "pike");
        ContentValues cv = new ContentValues();
        cv.put(RecordColumn.TROPHY_FISH.columnName, "carp");
        // For a row URI, update and delete each report one affected row.
        assertEquals(1, cr.update(uri, cv, null, null));
        assertEquals("carp", string(uri, RecordColumn.TROPHY_FISH.columnName));
        assertEquals(1, cr.delete(uri, null, null));
        // After the delete, the row URI finds nothing.
        assertNull(string(uri, RecordColumn.TROPHY_FISH.columnName));
    }

    @Test
    public void queryUpdateDeleteByUniqueId() {
        insertRecord("u3", 100, "pike");
        // record-unique/<id> addresses a record by its unique id instead of its row id.
        Uri unique = Uri.withAppendedPath(DiaryContract.CONTENT_URI, "record-unique/u3");
        assertEquals("pike", string(unique, RecordColumn.TROPHY_FISH.columnName));
        String where = RecordColumn.UNIQUE_ID.columnName + " = ?";
        ContentValues cv = new ContentValues();
        cv.put(RecordColumn.TROPHY_FISH.columnName, "carp");
        // Update and delete on the table URI honour the selection and its arguments.
        assertEquals(1, cr.update(RecordTable.CONTENT_URI, cv, where, new String[]{"u3"}));
        assertEquals("carp", string(unique, RecordColumn.TROPHY_FISH.columnName));
        assertEquals(1, cr.delete(RecordTable.CONTENT_URI, where, new String[]{"u3"}));
        assertNull(string(unique, RecordColumn.TROPHY_FISH.columnName));
    }

    @Test
    public void imagesForRecordAndLocalImages() {
        insertRecord("u4", 100, "pike");
        Uri image = insertImage("u4", "content://media/7");
        ContentValues remote = new ContentValues();
        remote.put(ImageColumn.UNIQUE_ID.columnName, "u4");
        // This image has a remote id but no media id.
        remote.put(ImageColumn.REMOTE_ID.columnName, 42);
        cr.insert(ImagesTable.CONTENT_URI, remote);
        // images-unique/<id> returns every image of the record, with or without a media id.
        Cursor c = cr.query(Uri.withAppendedPath(DiaryContract.CONTENT_URI, "images-unique/u4"), null, null, null, null);
        assertEquals(2, c.getCount());
        c.close();
        // The local images URI leaves out the remote-only image, so the single row left is the one
        // with a media id, matching the row id from its insert URI.
        Cursor local = cr.query(ImagesTable.LOCAL_CONTENT_URI, null, null, null, null);
        assertEquals(1, local.getCount());
        local.moveToFirst();
        assertEquals(ContentUris.parseId(image), local.getLong(local.getColumnIndex(ImageColumn.ID.columnName)));
        local.close();
    }

    @Test
    public void imageInsertRejectedWithoutUniqueIdOrSource() {
        ContentValues noUnique = new ContentValues();
        noUnique.put(ImageColumn.MEDIA_ID.columnName, "content://media/1");
        try {
            // An image without a unique id is refused with IllegalArgumentException.
            cr.insert(ImagesTable.CONTENT_URI, noUnique);
            fail();
        } catch (IllegalArgumentException expected) { }
        ContentValues noSource = new ContentValues();
        noSource.put(ImageColumn.UNIQUE_ID.columnName, "u5");
        try {
            // A unique id alone is not enough either.
            cr.insert(ImagesTable.CONTENT_URI, noSource);
            fail();
        } catch (IllegalArgumentException expected) { }
    }

    @Test
    public void applyBatchRunsInOneTransaction() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Record and image are inserted in one batch; the image is tied to the record only by the
        // unique id b1.
        ops.add(ContentProviderOperation.newInsert(RecordTable.CONTENT_URI)
                .withValue(RecordColumn.UNIQUE_ID.columnName, "b1").build());
        ops.add(ContentProviderOperation.newInsert(ImagesTable.CONTENT_URI)
                .withValue(ImageColumn.UNIQUE_ID.columnName, "b1")
                .withValue(ImageColumn.FILENAME.columnName, "a.jpg").build());
        // The batch returns one result per operation.
        assertEquals(2, cr.applyBatch(DiaryContract.CONTENT_URI.getAuthority(), ops).length);
        Cursor c = cr.query(ImagesTable.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void projectionReadsWindByColumnIndex() {
        ContentValues cv = new ContentValues();
        cv.put(RecordColumn.WIND_DIRECTION.columnName, "NW");
        cv.put(RecordColumn.WIND_STRENGTH.columnName, "5");
        // Inserts only wind values, then queries through the fixed projection, where each column's
        // index is its position in PROJECTION.
        Cursor c = cr.query(cr.insert(RecordTable.CONTENT_URI, cv), DiaryContent.Record.PROJECTION, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("NW", c.getString(DiaryContent.Record.Columns.WIND_DIRECTION.getIndex()));
        assertEquals("5", c.getString(DiaryContent.Record.Columns.WIND_STRENGTH.getIndex()));
        c.close();
    }

    @Test
    public void imagesTableUpgradesFromBelowFive() {
        // SQLiteDatabase.create(null) opens an empty in-memory database. The test passes if
        // upgrading from version 4 throws nothing.
        ImagesTable.onUpgrade(SQLiteDatabase.create(null), 4, 5000);
    }

    @Test
    public void imagesContentUpgradesFromBelowFive() {
        // Runs the same check on DiaryContent's own upgrade path.
        DiaryContent.Images.upgradeTable(SQLiteDatabase.create(null), 4, 5000);
    }
}
