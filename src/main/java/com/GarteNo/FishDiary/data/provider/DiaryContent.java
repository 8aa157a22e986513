/*
 * Defines the schema and content addresses for a diary stored in SQLite and exposed through a
 * content provider: one table of catch records, and one of images tied to records by a shared
 * unique_id. Each table's column list is an enum whose declared order drives both the CREATE TABLE
 * statement and the matching projection array. Each table also has a tombstone table keyed by an
 * identifier plus update_at. Upgrades run as a chain of version thresholds, each applying its own
 * step, so an old database passes through every later step in one call.
 */
package com.GarteNo.FishDiary.data.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.GarteNo.FishDiary.data.provider.util.ColumnMetadata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private constructor keeps subclasses inside this file, so only the nested Record and Images
 * classes extend it. Nothing here creates instances, and all members are static.
 */
public abstract class DiaryContent {
    /**
     * Base URI of the provider's authority; each table's CONTENT_URI appends "/" and its table
     * name, giving for example a path ending in "/record".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.GarteNo.FishDiary.provider.DiaryProvider");

    private DiaryContent() {
    }

    /**
     * Record.
     */
    public static final class Record extends DiaryContent {
        /**
         * Used as the table name, in both MIME types, in the URI path, and as the prefix of the
         * unique index and of record_tombstone. Renaming it changes all of these together, but
         * existing databases keep the old name.
         */
        public static final String TABLE_NAME = "record";

        /**
         * Follows the Android cursor MIME convention: the dir type describes a set of rows and the
         * item type a single row. Here they give "vnd.android.cursor.dir/diary-record" and
         * "vnd.android.cursor.item/diary-record".
         */
        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/diary-" + TABLE_NAME;
        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/diary-" + TABLE_NAME;

        public static final Uri CONTENT_URI = Uri.parse(DiaryContent.CONTENT_URI + "/" + TABLE_NAME);

        /**
         * Table column names.
         */
        public enum Columns implements ColumnMetadata {
            /**
             * "_id" is the name Android cursor adapters expect. Because it is declared integer and
             * named as the sole primary key, SQLite makes it an alias of the rowid and fills it in
             * when an insert omits it.
             */
            ID("_id", "integer"),
            UNIQUE_ID("unique_id", "text"),
            CREATE_AT("create_at", "integer"),
            UPDATE_AT("update_at", "integer"),

            VERSION("version", "integer"),
            DATETIME("datetime", "integer"),

            LOCATION_DESCRIPTION("location_description", "text"),
            LOCATION_DEPTH("location_depth", "text"),
            LOCATION_DEPTH_UNIT("location_depth_unit", "text"),
            LOCATION_LATITUDE("location_latitude", "integer"),
            LOCATION_LONGITUDE("location_longitude", "integer"),

            CATCH_FISH("catch_fish", "text"),
            CATCH_WEIGHT("catch_weight", "text"),
            CATCH_WEIGHT_UNIT("catch_weight_unit", "text"),
            CATCH_COUNT("catch_count", "text"),

            TROPHY_FISH("fish", "text"),
            TROPHY_WEIGHT("fish_weight", "text"),
            TROPHY_WEIGHT_UNIT("fish_weight_unit", "text"),
            TROPHY_SIZE("fish_size", "text"),
            TROPHY_SIZE_UNIT("fish_size_unit", "text"),

            FISH_DEPTH("fish_depth", "text"),
            FISH_DEPTH_UNIT("fish_depth_unit", "text"),

            FISH_TOOL("fish_tool", "text"),
            FISH_BAIT("fish_bait", "text"),
            FISH_FEED("fish_feed", "text"),

            RATING("rating", "text"),
            COMMENTS("comments", "text"),

            TEMPERATURE("temperature", "text"),
            TEMPERATURE_UNIT("temperature_unit", "text"),
            PRESSURE("pressure", "text"),
            PRESSURE_UNIT("pressure_unit", "text"),
            HUMIDITY("humidity", "text"),
            CLOUDINESS("cloudiness", "text"),
            PRECIPITATION("precipitation", "text"),

            WIND_DIRECTION("wind_direction", "text"),
            WIND_STRENGTH("wind_strength", "text"),

            WATER_TEMPERATURE("water_temperature", "text"),
            WATER_STILLNESS("water_stillness", "text"),

            WEATHER("weather", "text"),

            /**
             * SQLite has no boolean storage class, so a declared type of "boolean" gets NUMERIC
             * affinity and values are stored as numbers.
             */
            SHARE("share", "boolean"),
            SHARE_LOCATION("share_location", "boolean"),
            SHARE_METHOD("share_method", "boolean"),
            SHARE_IMAGES("share_images", "boolean");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            @Override
            public int getIndex() {
                // The ordinal doubles as the cursor column index: ID is 0, UNIQUE_ID is 1, and so
                // on. This holds for a cursor built from PROJECTION only while both lists keep the
                // same order. Tables extended by ALTER TABLE have a different physical column
                // order, so the index does not hold for SELECT * on an upgraded database.
                return ordinal();
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public String getType() {
                return mType;
            }
        }

        /**
         * Projection.
         */
        public static final String[] PROJECTION = {
                Columns.ID.getName(),
                Columns.UNIQUE_ID.getName(),
                Columns.CREATE_AT.getName(),
                Columns.UPDATE_AT.getName(),

                Columns.VERSION.getName(),
                Columns.DATETIME.getName(),

                Columns.LOCATION_DESCRIPTION.getName(),
                Columns.LOCATION_DEPTH.getName(),
                Columns.LOCATION_DEPTH_UNIT.getName(),
                Columns.LOCATION_LATITUDE.getName(),
                Columns.LOCATION_LONGITUDE.getName(),

                Columns.CATCH_FISH.getName(),
                Columns.CATCH_WEIGHT.getName(),
                Columns.CATCH_WEIGHT_UNIT.getName(),
                Columns.CATCH_COUNT.getName(),

                Columns.TROPHY_FISH.getName(),
                Columns.TROPHY_WEIGHT.getName(),
                Columns.TROPHY_WEIGHT_UNIT.getName(),
                Columns.TROPHY_SIZE.getName(),
                Columns.TROPHY_SIZE_UNIT.getName(),

                Columns.FISH_DEPTH.getName(),
                Columns.FISH_DEPTH_UNIT.getName(),

                Columns.FISH_TOOL.getName(),
                Columns.FISH_BAIT.getName(),
                Columns.FISH_FEED.getName(),

                Columns.RATING.getName(),
                Columns.COMMENTS.getName(),

                Columns.TEMPERATURE.getName(),
                Columns.TEMPERATURE_UNIT.getName(),
                Columns.PRESSURE.getName(),
                Columns.PRESSURE_UNIT.getName(),
                Columns.HUMIDITY.getName(),
                Columns.CLOUDINESS.getName(),
                Columns.PRECIPITATION.getName(),

                Columns.WIND_DIRECTION.getName(),
                Columns.WIND_STRENGTH.getName(),

                Columns.WATER_TEMPERATURE.getName(),
                Columns.WATER_STILLNESS.getName(),

                Columns.WEATHER.getName(),

                Columns.SHARE.getName(),
                Columns.SHARE_LOCATION.getName(),
                Columns.SHARE_METHOD.getName(),
                Columns.SHARE_IMAGES.getName(),
        };

        /**
         * Projection.
         */
        public static final String[] PROJECTION_UNIQUE_ID = {
                Columns.UNIQUE_ID.getName(),
        };

        /**
         * Create table.
         */
        public static void createTable(SQLiteDatabase db) {
            // Each column is written as "name type, ", so the trailing separator is always
            // followed by the PRIMARY KEY clause. The result reads "CREATE TABLE record (_id
            // integer, unique_id text, ..., share_images boolean, PRIMARY KEY (_id));".
            StringBuilder query = new StringBuilder();
            query.append("CREATE TABLE ");
            query.append(TABLE_NAME);
            query.append(" (");
            for (Columns columns : Columns.values()) {
                query.append(columns.getName());
                query.append(" ");
                query.append(columns.getType());
                query.append(", ");
            }
            query.append("PRIMARY KEY (");
            query.append(Columns.ID.getName());
            query.append("));");
            db.execSQL(query.toString());

            // The unique index on unique_id makes a second insert with the same unique_id fail. It
            // also gives the images table's foreign key a uniquely indexed parent column, which
            // SQLite requires before that reference can be enforced.
            db.execSQL("CREATE UNIQUE INDEX "
                + Record.TABLE_NAME + "_unique_id"
                + " on "
                + Record.TABLE_NAME
                + "(" + Columns.UNIQUE_ID.getName() + ");");

            // A fresh install gets the tombstone table here, since upgradeTable's oldVer < 1 path
            // returns right after createTable and never reaches its own tombstone step.
            createTableTombstone(db);
        }

        /**
         * Builds "CREATE TABLE record_tombstone (unique_id text, update_at integer, PRIMARY KEY
         * (unique_id));", holding one row per unique_id. The statement has no IF NOT EXISTS, so
         * running it when the table already exists throws.
         */
        public static void createTableTombstone(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder();
            query.append("CREATE TABLE ");
            query.append(TABLE_NAME);
            query.append("_tombstone (");
            query.append(Columns.UNIQUE_ID.getName());
            query.append(" ");
            query.append(Columns.UNIQUE_ID.getType());
            query.append(", ");
            query.append(Columns.UPDATE_AT.getName());
            query.append(" ");
            query.append(Columns.UPDATE_AT.getType());
            query.append(", PRIMARY KEY (");
            query.append(Columns.UNIQUE_ID.getName());
            query.append("));");
            db.execSQL(query.toString());
        }

        /**
         * Upgrade table.
         **/
        public static void upgradeTable(SQLiteDatabase db, int oldVer, int newVer) {
            // newVer is only logged; the steps depend on oldVer alone and apply cumulatively. For
            // example, oldVer 10 runs the < 15, < 4005 and < 5000 blocks in that order, while
            // oldVer 4005 runs only the < 5000 block.
            Log.i(Record.class.getSimpleName(), "Upgrading from version " + oldVer + " to " + newVer);

            // Below version 1 the table is rebuilt from the current enum, which already has every
            // column plus the tombstone. Returning here skips the ALTER steps, which would fail on
            // duplicate columns. Existing rows are lost.
            if (oldVer < 1) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(db);
                return;
            }

            // The legacy "images" column is not in Columns, so the query names it literally.
            // Nothing here drops it, so upgraded tables keep it after the move.
            if (oldVer < 5) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.VERSION.getName() + " " + Columns.VERSION.getType() + ";");

                // move images to new table of images
                Cursor query = db.query(TABLE_NAME, new String[]{Columns.UNIQUE_ID.getName(), "images"},
                    "coalesce(images, '') <> ''", null, null, null, null);
                // The filter coalesce(images, '') <> '' treats NULL and empty strings alike, so
                // only rows holding some text reach the loop.
                if (query.getCount() > 0) {
                    // if images column exists and not null - move it content to new image table
                    while (query.moveToNext()) {
                        String uniqueId = query.getString(0);
                        String fileNames = query.getString(1);

                        // The value is a comma-separated list. For example, "a.jpg,null,,b.jpg"
                        // splits into "a.jpg", "null", "" and "b.jpg", and only a.jpg and b.jpg
                        // are inserted, each as an images row with the record's unique_id and the
                        // name as media_id.
                        String[] fileNameArray = fileNames.split(",");
                        if (fileNameArray.length > 0) {
                            for (String fileName : fileNameArray) {
                                if (fileName.contentEquals("null") || fileName.length() <= 0) {
                                    continue;
                                }
                                ContentValues cv = new ContentValues();
                                cv.put(Images.Columns.UNIQUE_ID.getName(), uniqueId);
                                cv.put(Images.Columns.MEDIA_ID.getName(), fileName);
                                // These inserts need the images table with its current columns,
                                // which Images.upgradeTable creates for oldVer < 5.
                                // SQLiteDatabase.insert returns -1 instead of throwing on a
                                // constraint failure. So a name repeated within one record
                                // violates the (unique_id, media_id) index, is not inserted, and
                                // the loop continues.
                                db.insert(Images.TABLE_NAME, null, cv);
                            }
                        }
                    }
                }
                // The cursor is closed whether or not any rows matched, since getCount only guards
                // the loop.
                query.close();
            }

            // Each ALTER TABLE ADD COLUMN appends to the end of the table and fails if the column
            // already exists, so these steps rely on oldVer being accurate.
            if (oldVer < 15) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.LOCATION_DESCRIPTION.getName() + " " + Columns.LOCATION_DESCRIPTION.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.LOCATION_DEPTH.getName() + " " + Columns.LOCATION_DEPTH.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.LOCATION_DEPTH_UNIT.getName() + " " + Columns.LOCATION_DEPTH_UNIT.getType() + ";");

                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.CATCH_FISH.getName() + " " + Columns.CATCH_COUNT.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.CATCH_WEIGHT.getName() + " " + Columns.CATCH_COUNT.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.CATCH_WEIGHT_UNIT.getName() + " " + Columns.CATCH_WEIGHT_UNIT.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.CATCH_COUNT.getName() + " " + Columns.CATCH_COUNT.getType() + ";");

                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.TROPHY_WEIGHT_UNIT.getName() + " " + Columns.TROPHY_WEIGHT_UNIT.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.TROPHY_SIZE_UNIT.getName() + " " + Columns.TROPHY_SIZE_UNIT.getType() + ";");

                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.FISH_DEPTH.getName() + " " + Columns.FISH_DEPTH.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.FISH_DEPTH_UNIT.getName() + " " + Columns.FISH_DEPTH_UNIT.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.FISH_FEED.getName() + " " + Columns.FISH_FEED.getType() + ";");

                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.RATING.getName() + " " + Columns.RATING.getType() + ";");

                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.TEMPERATURE_UNIT.getName() + " " + Columns.TEMPERATURE_UNIT.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.PRESSURE_UNIT.getName() + " " + Columns.PRESSURE_UNIT.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.HUMIDITY.getName() + " " + Columns.HUMIDITY.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.CLOUDINESS.getName() + " " + Columns.CLOUDINESS.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.PRECIPITATION.getName() + " " + Columns.PRECIPITATION.getType() + ";");

                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.WIND_STRENGTH.getName() + " " + Columns.WIND_STRENGTH.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.WIND_DIRECTION.getName() + " " + Columns.WIND_DIRECTION.getType() + ";");

                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.WATER_TEMPERATURE.getName() + " " + Columns.WATER_TEMPERATURE.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.WATER_STILLNESS.getName() + " " + Columns.WATER_STILLNESS.getType() + ";");
            }

            // Databases older than 4005 lack record_tombstone. Newer ones already have it from
            // createTable or an earlier upgrade, and creating it twice would throw.
            if (oldVer < 4005) {
                createTableTombstone(db);
            }

            // Adds the four sharing flags. Rows that existed before hold NULL in them, since no
            // default is declared.
            if (oldVer < 5000) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.SHARE.getName() + " " + Columns.SHARE.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.SHARE_LOCATION.getName() + " " + Columns.SHARE_LOCATION.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.SHARE_METHOD.getName() + " " + Columns.SHARE_METHOD.getType() + ";");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + Columns.SHARE_IMAGES.getName() + " " + Columns.SHARE_IMAGES.getType() + ";");
            }
        }
    }

    /**
     * Diary images.
     */
    public static final class Images extends DiaryContent {
        /**
         * Used as the table name, in both MIME types, in both URIs, in the two index names and in
         * images_tombstone.
         */
        public static final String TABLE_NAME = "images";

        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/diary-" + TABLE_NAME;
        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/diary-" + TABLE_NAME;

        public static final Uri CONTENT_URI = Uri.parse(DiaryContent.CONTENT_URI + "/" + TABLE_NAME);
        /**
         * Same authority and table with a "-local" suffix on the path, giving a URI path distinct
         * from CONTENT_URI's.
         */
        public static final Uri CONTENT_URI_LOCAL = Uri.parse(DiaryContent.CONTENT_URI + "/" + TABLE_NAME + "-local");

        /**
         * Table column names.
         */
        public enum Columns implements ColumnMetadata {
            /**
             * Declared in the same order as PROJECTION below, so getIndex is the column's position
             * in a cursor built from it, from ID at 0 to FILENAME at 6.
             */
            ID("_id", "integer"),
            UNIQUE_ID("unique_id", "text"),
            CREATE_AT("create_at", "integer"),
            UPDATE_AT("update_at", "integer"),
            /**
             * remote_id and media_id each pair with unique_id in a unique index. SQLite treats
             * NULLs as distinct in unique indexes, so many rows of one record may leave remote_id
             * or media_id NULL without conflict.
             */
            REMOTE_ID("remote_id", "integer"),
            MEDIA_ID("media_id", "text"),
            FILENAME("filename", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public String getType() {
                return mType;
            }
        }

        /**
         * Projection.
         */
        public static final String[] PROJECTION = {
                Columns.ID.getName(),
                Columns.UNIQUE_ID.getName(),
                Columns.CREATE_AT.getName(),
                Columns.UPDATE_AT.getName(),
                Columns.REMOTE_ID.getName(),
                Columns.MEDIA_ID.getName(),
                Columns.FILENAME.getName(),
        };

        /**
         * Projection.
         */
        public static final String[] PROJECTION_UNIQUE_ID = {
                Columns.UNIQUE_ID.getName(),
        };

        /**
         * Create table.
         */
        public static void createTable(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder();
            query.append("CREATE TABLE ");
            query.append(TABLE_NAME);
            query.append(" (");
            for (Columns columns : Columns.values()) {
                query.append(columns.getName());
                query.append(" ");
                query.append(columns.getType());
                query.append(", ");
            }
            // The foreign key ties each image's unique_id to a record's unique_id, so deleting a
            // record deletes its images. SQLite enforces this, cascade included, only when foreign
            // key support is switched on for the connection.
            query.append("FOREIGN KEY (");
            query.append(Columns.UNIQUE_ID.getName());
            query.append(") REFERENCES ");
            query.append(Record.TABLE_NAME);
            query.append("(");
            query.append(Record.Columns.UNIQUE_ID.getName());
            query.append(") ON DELETE CASCADE, ");
            query.append("PRIMARY KEY (");
            query.append(Columns.ID.getName());
            query.append("));");
            db.execSQL(query.toString());

            // Creates images_unique_remote on (unique_id, remote_id): an insert that repeats both
            // values with a non-NULL remote_id fails. The next index does the same for media_id.
            db.execSQL("CREATE UNIQUE INDEX "
                + Images.TABLE_NAME + "_unique_remote"
                + " on "
                + Images.TABLE_NAME
                + "(" + Columns.UNIQUE_ID.getName() + ", " + Columns.REMOTE_ID.getName() + ");");

            db.execSQL("CREATE UNIQUE INDEX "
                + Images.TABLE_NAME + "_unique_media"
                + " on "
                + Images.TABLE_NAME
                + "(" + Columns.UNIQUE_ID.getName() + ", " + Columns.MEDIA_ID.getName() + ");");

            // The tombstone is created along with the table, which is why upgradeTable's rebuild
            // path needs no separate tombstone step.
            createTableTombstone(db);
        }

        /**
         * Builds "CREATE TABLE images_tombstone (remote_id integer, update_at integer, PRIMARY KEY
         * (remote_id));". It is keyed by remote_id rather than unique_id, so it holds one row per
         * remote image, not per record.
         */
        public static void createTableTombstone(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder();
            query.append("CREATE TABLE ");
            query.append(TABLE_NAME);
            query.append("_tombstone (");
            query.append(Columns.REMOTE_ID.getName());
            query.append(" ");
            query.append(Columns.REMOTE_ID.getType());
            query.append(", ");
            query.append(Columns.UPDATE_AT.getName());
            query.append(" ");
            query.append(Columns.UPDATE_AT.getType());
            query.append(", PRIMARY KEY (");
            query.append(Columns.REMOTE_ID.getName());
            query.append("));");
            db.execSQL(query.toString());
        }

        /**
         * Upgrade table.
         **/
        public static void upgradeTable(SQLiteDatabase db, int oldVer, int newVer) {
            Log.i(Images.class.getSimpleName(), "Upgrading from version " + oldVer + " to " + newVer);

            // Before version 5 the table is dropped and rebuilt, tombstone included, losing any
            // image rows. The else keeps the < 4005 step from running after createTable has
            // already made images_tombstone, which would throw.
            if (oldVer < 5) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(db);
            } else if (oldVer < 4005) {
                createTableTombstone(db);
            }
        }

        /**
         * Get content values from JSON.
         */
        public static ContentValues toContentValues(JSONObject jsonObject) throws JSONException {
            // Only four fields are read. getString and getLong throw JSONException when a key is
            // missing, so the whole conversion fails rather than returning partial values.
            // remote_id is read as a string, so 7 becomes "7", and the column's integer affinity
            // stores numeric text as an integer.
            ContentValues cv = new ContentValues();
            cv.put(Columns.UNIQUE_ID.getName(),
                jsonObject.getString(Columns.UNIQUE_ID.getName()));
            cv.put(Columns.CREATE_AT.getName(),
                jsonObject.getLong(Columns.CREATE_AT.getName()));
            cv.put(Columns.UPDATE_AT.getName(),
                jsonObject.getLong(Columns.UPDATE_AT.getName()));
            cv.put(Columns.REMOTE_ID.getName(),
                jsonObject.getString(Columns.REMOTE_ID.getName()));

            // omit MEDIA_ID and FILENAME fields
            return cv;
        }
    }
}
