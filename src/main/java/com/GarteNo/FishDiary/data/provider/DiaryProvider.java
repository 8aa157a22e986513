/*
 * Serves fish-diary records and their images from one lazily opened SQLite database through the
 * content-provider API. Each incoming URI is matched to a UriType constant, which supplies the
 * table to touch and the MIME type to report. Queries on the record list join every record to at
 * most one of its images, while the other URI types filter a single table by row id, unique id or
 * missing remote id. Inserts fill in timestamps and other defaults, and when the plain insert
 * fails they fall back to updating the existing row with the same unique id. All operations share
 * the one SQLiteDatabase kept in a field, and each insert, update and delete notifies observers
 * registered on the request URI.
 */
package com.GarteNo.FishDiary.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Random;

/**
 * Simple {@link ContentProvider} that stores diary records and images into a
 * {@link SQLiteDatabase}. This provider does not perform any security or
 * permission checks.
 */
public final class DiaryProvider extends ContentProvider {
    private static final Uri ALL_CHANGE =
              Uri.parse("content://com.GarteNo.FishDiary.provider.DiaryProvider/integrityCheck");

    /**
     * Types of Uri that we match that represent specific operations.
     * The ordinal of each type is its match code in the {@link UriMatcher}.
     */
    private enum UriType {
        /**
         * Each constant registers its path under the provider authority, with its ordinal as the
         * match code. A "#" segment matches only digits, so record/12 resolves to RECORD_ID, while
         * "*" accepts any text, such as record-unique/abc.
         */
        RECORD("record", "record", "vnd.android.cursor.dir/diary-record"),
        RECORD_ID("record/#", "record", "vnd.android.cursor.item/diary-record"),
        RECORD_UNIQUE_ID("record-unique/*", "record", "vnd.android.cursor.item/diary-record"),
        IMAGES("images", "images", "vnd.android.cursor.dir/diary-images"),
        IMAGES_ID("images/#", "images", "vnd.android.cursor.item/diary-images"),
        IMAGES_UNIQUE_ID("images-unique/*", "images", "vnd.android.cursor.dir/diary-images"),
        IMAGES_LOCAL("images-local", "images", "vnd.android.cursor.dir/diary-images");

        /**
         * Name of the table that every operation for this URI type reads or writes; both record
         * URIs share one table and all four image URIs share the other.
         */
        String table;
        /**
         * Returned unchanged by getType for every URI of this type.
         */
        String mimeType;

        /**
         * The path is only passed to the matcher and not kept. The matcher is a static field of
         * the enclosing class, so it must already be assigned before any constant is built.
         */
        UriType(String path, String table, String mimeType) {
            this.table = table;
            this.mimeType = mimeType;
            uriMatcher.addURI("com.GarteNo.FishDiary.provider.DiaryProvider", path, this.ordinal());
        }
    }

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Calling values() forces UriType's constructors to run here, after uriMatcher was
        // assigned just above, so every path is registered before the first match.
        for (UriType u : UriType.values()) {
            // initialize uriMatcher to be queried later
        }
    }

    /**
     * @param uri some appeared uri
     * @return match Uri type
     * @throws IllegalArgumentException if there is no coincidences with Uri
     */
    private static UriType matchType(Uri uri) {
        // UriMatcher.NO_MATCH is -1, so any negative code means no registered path fits. A
        // non-negative code is an ordinal, which indexes the constants array directly.
        int i = uriMatcher.match(uri);
        if (i < 0) { throw new IllegalArgumentException("Unknown URI " + uri); }
        UriType[] uriType = UriType.class.getEnumConstants();
        return uriType[i];
    }

    /**
     * One shared handle for every provider call; it is only assigned inside the synchronized
     * getDatabase.
     */
    private SQLiteDatabase database;

    /**
     * Opens the database on first use and reopens it if it has since been closed. Being
     * synchronized keeps two concurrent callers from opening two separate helpers.
     */
    private synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            SQLiteOpenHelper databaseHelper = new DatabaseHelper(context, "DiaryProvider.db");
            database = databaseHelper.getWritableDatabase();
            if (database != null) {
                database.setLockingEnabled(true);
            }
            return database;
        } else { return database; }
    }

    /**
     * No work is done here; the database is opened on the first query or write, through
     * getDatabase.
     */
    @Override
    public boolean onCreate() { return true; }

    @Override
    public String getType(Uri uri) {
        final UriType type = matchType(uri);
        return type.mimeType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Uri oUri = DiaryContract.CONTENT_URI;
        Cursor cursor = null;
        final UriType  uriType = matchType(uri);
        final SQLiteDatabase db = getDatabase(getContext());
        switch (uriType) {
            case RECORD: {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                // Placeholders: %1$s is the record table, %2$s the record unique-id column, %3$s
                // the image table, %4$s the image unique-id column and %5$s the image id column.
                // The subquery picks the id of the first image whose unique id equals the
                // record's, so each record appears once. A record with no image still appears,
                // with null image columns, because the join is a left outer join.
                queryBuilder.setTables(String.format("%1$s AS records LEFT OUTER JOIN %3$s as images " +
                                                     "ON images.%5$s = " +
                                                     "(SELECT %5$s FROM %3$s as images1 WHERE records.%2$s = images1.%4$s LIMIT 1)",
                         uriType.table, DiaryContract.RecordTable.RecordColumn.UNIQUE_ID.columnName,
                         "images", DiaryContract.ImagesTable.ImageColumn.UNIQUE_ID.columnName,
                         DiaryContract.ImagesTable.ImageColumn.ID.columnName));
                // With no projection, every record column is returned plus the media id of the
                // joined image. No GROUP BY or HAVING clause is used.
                cursor = queryBuilder.query(db, projection != null ? projection :
                                        new String[] {"records.*", "images."
                                                      + DiaryContract.ImagesTable.ImageColumn.MEDIA_ID.columnName},
                                        selection, selectionArgs, null, null, sortOrder);
            } break;

            case RECORD_ID:
            case IMAGES_ID: {
                // Segment 1 is the digits after "record/" or "images/". The "#" pattern allows
                // only digits, so the id can be written straight into the selection. The caller's
                // selection, if any, is added with AND.
                final String _id = uri.getPathSegments().get(1);
                cursor = db.query(uriType.table, projection,
                    SelectionBuilder.buildIdSelection(_id, selection),
                    selectionArgs, null, null,  sortOrder);
            } break;

            case IMAGES:
                cursor = db.query(uriType.table, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case IMAGES_UNIQUE_ID: {
                // The unique-id segment is free text, so sqlEscapeString quotes it before it is
                // joined into the SQL. For example, abc becomes the literal 'abc'.
                final String uniqueId = uri.getPathSegments().get(1);
                cursor = db.query(uriType.table, projection,
                                    SelectionBuilder.combineSelection(
                                        DiaryContract.ImagesTable.ImageColumn.UNIQUE_ID.columnName +
                                        " = " + DatabaseUtils.sqlEscapeString(uniqueId), selection),
                                    selectionArgs, null, null,  sortOrder);
            } break;

            case RECORD_UNIQUE_ID: {
                final String uniqueId = uri.getPathSegments().get(1);
                cursor = db.query(uriType.table, projection,
                                  SelectionBuilder.combineSelection(
                                      DiaryContract.RecordTable.RecordColumn.UNIQUE_ID.columnName +
                                      " = " + DatabaseUtils.sqlEscapeString(uniqueId), selection),
                                  selectionArgs, null, null,  sortOrder);
            } break;

            case IMAGES_LOCAL:
                // coalesce maps a null remote id to '', so rows whose remote id is either null or
                // empty both count as local.
                cursor = db.query(uriType.table, projection,
                                  SelectionBuilder.combineSelection("coalesce(" +
                                      DiaryContract.ImagesTable.ImageColumn.REMOTE_ID.columnName + ", '') = ''", selection),
                                  selectionArgs, null, null,  sortOrder);
                break;
        }

        // Registering the request URI lets the notifyChange calls made by insert, update and
        // delete refresh this cursor. Temporary provider instances skip the registration.
        if (cursor != null && !isTemporary()) {
            assert getContext() != null;
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final UriType uriType = matchType(uri);
        final SQLiteDatabase db = getDatabase(getContext());
        long localId;
        Uri resultUri = null;
        switch (uriType) {
            case IMAGES:

                // The unique id ties an image to its record: the record query joins on this
                // column.
                if (!values.containsKey(DiaryContract.ImagesTable.ImageColumn.UNIQUE_ID.columnName)) {
                    throw new IllegalArgumentException("illegal unique_id for record: " + values.toString());
                }
                // At least one of remote id, media id or filename must be given. A row carrying
                // only filename can still be inserted, but it cannot use the fallback lookup
                // below.
                if (!values.containsKey(DiaryContract.ImagesTable.ImageColumn.REMOTE_ID.columnName) &&
                    !values.containsKey(DiaryContract.ImagesTable.ImageColumn.MEDIA_ID.columnName) &&
                    !values.containsKey(DiaryContract.ImagesTable.ImageColumn.FILENAME.columnName)) {
                    throw new IllegalArgumentException("illegal data: " + values.toString());
                }
                // Timestamps are stored in whole seconds; for example, 1700000000123 ms becomes
                // 1700000000.
                if (!values.containsKey(DiaryContract.ImagesTable.ImageColumn.CREATE_AT.columnName))
                    values.put(DiaryContract.ImagesTable.ImageColumn.CREATE_AT.columnName, System.currentTimeMillis() / 1000);
                if (!values.containsKey(DiaryContract.ImagesTable.ImageColumn.UPDATE_AT.columnName))
                    values.put(DiaryContract.ImagesTable.ImageColumn.UPDATE_AT.columnName, System.currentTimeMillis() / 1000);

                localId = -1;
                // Any SQLException from the insert leaves localId at -1, which sends the call to
                // the update fallback below and never out to the caller.
                try {
                    localId = db.insertOrThrow(uriType.table, null, values);
                } catch (SQLException e) {
                }
                if (localId == -1) {
                    // check existing image in the same record
                    String whereSelection = null;
                    String[] whereArgs = null;
                    final String uniqueId = values.getAsString(DiaryContract.ImagesTable.ImageColumn.UNIQUE_ID.columnName);
                    // The existing row is found by unique id plus whichever external ids were
                    // given. When both are present, all three must match. In the else branch at
                    // most one of them is present, so at most one of the two following ifs
                    // applies.
                    if (values.containsKey(DiaryContract.ImagesTable.ImageColumn.REMOTE_ID.columnName) &&
                        values.containsKey(DiaryContract.ImagesTable.ImageColumn.MEDIA_ID.columnName)) {
                        whereSelection = DiaryContract.ImagesTable.ImageColumn.UNIQUE_ID.columnName + " = ? AND " +
                                         DiaryContract.ImagesTable.ImageColumn.REMOTE_ID.columnName + " = ? AND " +
                                         DiaryContract.ImagesTable.ImageColumn.MEDIA_ID.columnName + " = ?";
                        whereArgs = new String[] { uniqueId,
                            values.getAsString(DiaryContract.ImagesTable.ImageColumn.REMOTE_ID.columnName),
                            values.getAsString(DiaryContract.ImagesTable.ImageColumn.MEDIA_ID.columnName) };
                    } else {
                        if (values.containsKey(DiaryContract.ImagesTable.ImageColumn.REMOTE_ID.columnName)) {
                            whereSelection = DiaryContract.ImagesTable.ImageColumn.UNIQUE_ID.columnName + " = ? AND " +
                                             DiaryContract.ImagesTable.ImageColumn.REMOTE_ID.columnName + " = ? ";
                            whereArgs = new String[] { uniqueId,
                                values.getAsString(DiaryContract.ImagesTable.ImageColumn.REMOTE_ID.columnName) };
                        }
                        if (values.containsKey(DiaryContract.ImagesTable.ImageColumn.MEDIA_ID.columnName)) {
                            whereSelection = DiaryContract.ImagesTable.ImageColumn.UNIQUE_ID.columnName + " = ? AND " +
                                             DiaryContract.ImagesTable.ImageColumn.MEDIA_ID.columnName + " = ? ";
                            whereArgs = new String[] { uniqueId,
                                values.getAsString(DiaryContract.ImagesTable.ImageColumn.MEDIA_ID.columnName) };
                        }
                    }

                    // With neither remote id nor media id there is nothing to look up, so localId
                    // stays -1 and null is returned.
                    if (whereSelection != null) {
                        Cursor cursor = db.query(uriType.table, new String[]{DiaryContract.ImagesTable.ImageColumn.ID.columnName},
                                whereSelection, whereArgs, null, null, null);
                        // Only the first matching row is used. It is overwritten with all the new
                        // values, and its id is reported only if exactly one row changed.
                        if (cursor.getCount() > 0 ) {
                            cursor.moveToFirst();
                            long rowId = cursor.getLong(0);
                            if (db.update(uriType.table, values, DiaryContract.ImagesTable.ImageColumn.ID.columnName + " = ?",
                                           new String[] { String.valueOf(rowId) }) == 1)
                                localId = rowId;
                            else
                                localId = -1;  // silently fail
                        }
                        cursor.close();
                    }
                }
                // The new or reused row id is appended to the request URI, so inserting into
                // images and getting id 42 yields images/42. Failure returns null.
                if (localId != -1)
                    resultUri =  ContentUris.withAppendedId(uri, localId);
                else
                    resultUri = null;
                break;

            case RECORD:

                // A missing or empty unique id is replaced by the 32-character hex MD5 of a random
                // int joined with the current millisecond time.
                if (!values.containsKey(DiaryContract.RecordTable.RecordColumn.UNIQUE_ID.columnName) ||
                    values.getAsString(DiaryContract.RecordTable.RecordColumn.UNIQUE_ID.columnName).length() == 0) {
                    values.put(DiaryContract.RecordTable.RecordColumn.UNIQUE_ID.columnName,
                               new String(org.apache.commons.codec.binary.Hex.encodeHex(org.apache.commons.codec.digest.DigestUtils.md5(
                                   String.valueOf(new Random().nextInt()) +  String.valueOf(System.currentTimeMillis())
                               )))
                    );
                }
                if (!values.containsKey(DiaryContract.RecordTable.RecordColumn.CREATE_AT.columnName))
                    values.put(DiaryContract.RecordTable.RecordColumn.CREATE_AT.columnName, System.currentTimeMillis() / 1000);
                if (!values.containsKey(DiaryContract.RecordTable.RecordColumn.UPDATE_AT.columnName))
                    values.put(DiaryContract.RecordTable.RecordColumn.UPDATE_AT.columnName, System.currentTimeMillis() / 1000);
                // New records start at version 1 unless the caller supplies a version.
                if (!values.containsKey(DiaryContract.RecordTable.RecordColumn.VERSION.columnName))
                    values.put(DiaryContract.RecordTable.RecordColumn.VERSION.columnName, 1);
                localId = -1;
                try {
                    localId = db.insertOrThrow(uriType.table, null, values);
                } catch (SQLException e) {
                }
                // When the insert fails, a record with the same unique id is looked up and, if
                // found, overwritten with these values. This turns a repeated insert of the same
                // record into an update.
                if (localId == -1) {
                    final String recordUniqueId = values.getAsString(DiaryContract.RecordTable.RecordColumn.UNIQUE_ID.columnName);
                    Cursor cursor = db.query(uriType.table, new String[] { DiaryContract.RecordTable.RecordColumn.ID.columnName,
                                             DiaryContract.RecordTable.RecordColumn.VERSION.columnName },
                            DiaryContract.RecordTable.RecordColumn.UNIQUE_ID.columnName + " = ?", new String[] { recordUniqueId }, null, null, null);
                    if (cursor.getCount() > 0 ) {
                        cursor.moveToFirst();
                        long rowId = cursor.getLong(0);
                        // Only an update that changes exactly one row counts as success; any other
                        // count leaves localId at -1 and the result null.
                        if (db.update(uriType.table, values, DiaryContract.ImagesTable.ImageColumn.ID.columnName + " = ?",
                                       new String[] { String.valueOf(rowId) }) == 1)
                            localId = rowId;
                        else
                            localId = -1;  // silently fail
                    }
                    cursor.close();
                }
                if (localId != -1)
                    resultUri =  ContentUris.withAppendedId(uri, localId);
                else
                    resultUri = null;
                break;
            // Only the two list URIs accept inserts; id, unique-id and local URIs are rejected.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri );
        }
        assert getContext() != null;
        // Observers of the request URI are notified even when the insert failed and null is
        // returned. The third argument asks for the change to be synced to the network.
        getContext().getContentResolver().notifyChange(uri, null, true);
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final UriType uriType = matchType(uri);
        final SQLiteDatabase db = getDatabase(getContext());
        String whereClause = null;
        switch (uriType) {
            case RECORD_ID:
            case IMAGES_ID: {
                // The deletion is limited to the id from the path, and the caller's selection
                // narrows it further through AND.
                final String _id = uri.getPathSegments().get(1);
                whereClause = SelectionBuilder.buildIdSelection(_id, selection);
                break;
            }
            case IMAGES:
            case RECORD:
                // For the list URIs the caller's selection is used as given. A null selection
                // removes every row of the table.
                whereClause = selection;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri );
        }
        // Returns the number of rows removed; observers are notified even when that number is 0.
        int id =  db.delete(uriType.table, whereClause, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return id;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final UriType uriType = matchType(uri);
        final SQLiteDatabase db = getDatabase(getContext());
        int res = -1;
        switch (uriType) {
            case IMAGES_ID:  {
                final String _id = uri.getPathSegments().get(1);
                // Changing the unique id is refused because it is the key that links images to
                // their record. The same rule is kept by each of the four branches below.
                if (values.containsKey(DiaryContract.ImagesTable.ImageColumn.UNIQUE_ID.columnName))
                    throw new IllegalArgumentException("illegal updated unique_id for record: " +
                                                       uriType.table + " - " + _id);
                res = db.update(uriType.table, values, SelectionBuilder.buildIdSelection(_id, selection), selectionArgs);
                break;
            }
            case RECORD_ID: {
                final String _id = uri.getPathSegments().get(1);
                if (values.containsKey(DiaryContract.RecordTable.RecordColumn.UNIQUE_ID.columnName))
                    throw new IllegalArgumentException("illegal updated unique_id for record: " +
                                                       uriType.table + " - " + _id);
                res = db.update(uriType.table, values, SelectionBuilder.buildIdSelection(_id, selection), selectionArgs);
                break;
            }
            case IMAGES:
                if (values.containsKey(DiaryContract.ImagesTable.ImageColumn.UNIQUE_ID.columnName))
                    throw new IllegalArgumentException("illegal updated unique_id for records");
                res = db.update(uriType.table, values, selection, selectionArgs);
                break;
            case RECORD:
                if (values.containsKey(DiaryContract.RecordTable.RecordColumn.UNIQUE_ID.columnName))
                    throw new IllegalArgumentException("illegal updated unique_id for records");
                res = db.update(uriType.table, values, selection, selectionArgs);
                break;
            // The unique-id and local URIs update nothing: -1 is returned, yet observers are still
            // notified.
            default:
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return res;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
                                            throws OperationApplicationException {
        // An empty batch returns an empty array without opening the database.
        final int numOperations = operations.size();
        final ContentProviderResult[] results = new ContentProviderResult[numOperations];
        if (numOperations == 0) {
            return results;
        }
        final SQLiteDatabase db = getDatabase(getContext());
        // All operations run inside one transaction, so an exception from any apply skips
        // setTransactionSuccessful and the open transaction is rolled back in finally.
        db.beginTransaction();
        try {
            for (int i = 0; i < numOperations; i++) {
                // Each operation receives the results gathered so far, so it can back-reference
                // ids produced by earlier operations in the same batch.
                results[i] = operations.get(i).apply(this, results, i);
                // If another thread is waiting for the database, this commits the work done so far
                // and starts a new transaction. A later failure therefore rolls back only the
                // operations after the last yield.
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    /**
     * Builds the schema on first creation, delegates version changes to the two tables, and turns
     * on foreign keys whenever a connection opens. Both tables are created and upgraded by
     * DiaryContract.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * The schema version is 5000; a database file stored with a lower version is passed to
         * onUpgrade on open.
         */
        DatabaseHelper(Context context, String name) { super(context, name, null, 5000); }
        @Override
        public void     onCreate(SQLiteDatabase sqLiteDatabase) {
                DiaryContract.ImagesTable.createTable(sqLiteDatabase);
                DiaryContract.RecordTable.createTable(sqLiteDatabase);
        }
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            DiaryContract.ImagesTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
            DiaryContract.RecordTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }
        @Override
        public void onOpen(SQLiteDatabase sqLiteDatabase){
            if (!sqLiteDatabase.isReadOnly()) {
                // Enable foreign key constraints
                sqLiteDatabase.execSQL("PRAGMA foreign_keys=ON;");
            }
        }
    }
}
