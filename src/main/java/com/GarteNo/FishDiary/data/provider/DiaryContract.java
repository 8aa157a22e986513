/*
 * Defines the content URIs and SQLite schema for two diary tables: "record", keyed by a text
 * unique_id, and "images", whose rows point at a record through that same unique_id. Each table's
 * column enum is the single source for both the CREATE TABLE text and the ALTER TABLE steps, so a
 * column's name and type live in one place. createTable builds a fresh schema, including a
 * companion tombstone table, while onUpgrade walks an older schema forward by comparing the stored
 * version against fixed thresholds. ImagesTable also turns a JSON object into ContentValues keyed
 * by the same column names.
 */
package com.GarteNo.FishDiary.data.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DiaryContract {
	
    /**
     * Base provider URI; each nested table builds its own URI by appending one path segment to
     * this string.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.GarteNo.FishDiary.provider.DiaryProvider");
    
	public static final class ImagesTable {
		
        /**
         * Resolves to the base URI plus "/images"; the nested class's CONTENT_URI hides the outer
         * one, hence the qualified reference.
         */
        public static final Uri CONTENT_URI = Uri.parse(DiaryContract.CONTENT_URI + "/images");

        /**
         * Same base with the "/images-local" segment, so it names a path that is separate from the
         * one above.
         */
        public static final Uri LOCAL_CONTENT_URI = Uri.parse(DiaryContract.CONTENT_URI + "/images-local");

        /**
         * Declaration order matters: createTable emits columns in this order, so adding a constant
         * here changes the generated schema for new installs only, and existing databases also
         * need a matching step in onUpgrade.
         */
        public static enum ImageColumn {
            ID("_id", "integer"),
            UNIQUE_ID("unique_id", "text"),
            CREATE_AT("create_at", "integer"),
            UPDATE_AT("update_at", "integer"),
        	REMOTE_ID("remote_id", "integer"),
            MEDIA_ID("media_id", "text"),
            FILENAME("filename", "text");

            public final String columnName;
            /**
             * Package-private because only the DDL builders in this contract need the SQL type;
             * callers only ever use columnName.
             */
            final String columnType;

            private ImageColumn(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }
        }

        private ImagesTable() {}

        /**
         * For example, the generated statement begins "CREATE TABLE images (_id integer, unique_id
         * text, ..., filename text, " and then appends the constraints. Each column's trailing ",
         * " is kept on purpose because the constraints follow it.
         */
        public static void createTable(SQLiteDatabase db) {

            StringBuilder createCommand = new StringBuilder();
            createCommand.append("CREATE TABLE ").append("images").append(" (");
            for (ImageColumn column : ImageColumn.values()) {
                createCommand.append(column.columnName)
                    .append(" ").append(column.columnType).append(", ");
            }

            // Ties each image's unique_id to record(unique_id), and deleting a record cascades to
            // its images. SQLite only enforces this when foreign keys are switched on for the
            // connection.
            createCommand.append("FOREIGN KEY (").append(ImageColumn.UNIQUE_ID.columnName).append(") REFERENCES ")
                         .append("record").append("(").append(RecordTable.RecordColumn.UNIQUE_ID.columnName).append(") ON DELETE CASCADE, ");
            // The primary key clause closes both the column list and the statement, so it must
            // stay the last thing appended.
            createCommand.append("PRIMARY KEY (").append(ImageColumn.ID.columnName).append("));");

            db.execSQL(createCommand.toString());
            // SQLite treats NULLs as distinct in a unique index, so many images of one record can
            // all have a null remote_id. A second row with the same non-null remote_id for that
            // record is rejected.
            db.execSQL("CREATE UNIQUE INDEX images_unique_remote on images(" + ImageColumn.UNIQUE_ID.columnName + ", " + ImageColumn.REMOTE_ID.columnName + ");");
            // Applies the same rule to media_id: one record cannot list the same media id twice,
            // but rows with a null media_id do not clash.
            db.execSQL("CREATE UNIQUE INDEX images_unique_media on images(" + ImageColumn.UNIQUE_ID.columnName + ", " + ImageColumn.MEDIA_ID.columnName + ");");
            
            // The tombstone table is created with the main table, so a fresh install needs no
            // separate step for it.
            createTombstoneTable(db);
        }
        
        /**
         * Holds only remote_id and update_at, with remote_id as the key, so each remote id can
         * appear at most once.
         */
        private static void createTombstoneTable(SQLiteDatabase db) {

            StringBuilder createCommand = new StringBuilder();
            createCommand.append("CREATE TABLE ").append("images_tombstone").append(" (");

            createCommand.append(ImageColumn.REMOTE_ID.columnName).append(" ").append(ImageColumn.REMOTE_ID.columnType).append(", ");
            createCommand.append(ImageColumn.UPDATE_AT.columnName).append(" ").append(ImageColumn.UPDATE_AT.columnType).append(", ");
            createCommand.append("PRIMARY KEY (").append(ImageColumn.REMOTE_ID.columnName).append("));");

            db.execSQL(createCommand.toString());
        }

        /**
         * The two branches exclude each other. Below 5, the drop and recreate already builds the
         * tombstone table through createTable. From 5 up to 4004, only the tombstone table is
         * added. At 4005 or above, nothing changes.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(ImagesTable.class.getSimpleName(), "Upgrading from version " + oldVersion + " to " + newVersion);
            if (oldVersion < 5) {
                // Dropping first is what lets createTable run without a "table already exists"
                // error, but it discards every existing image row.
                db.execSQL("DROP TABLE IF EXISTS images;");
                createTable(db);
            } else if (oldVersion < 4005) {
            	createTombstoneTable(db);
            }       
        }
        
		/**
		 * getString and getLong throw JSONException when a key is missing, so all four keys must
		 * be present. The JSON keys must equal the column names. _id, media_id and filename are
		 * not read, so the returned values never set them.
		 */
		public static ContentValues contentValuesFromJson(JSONObject jo) throws JSONException {
			ContentValues cv = new ContentValues();

			cv.put(ImagesTable.ImageColumn.UNIQUE_ID.columnName, jo.getString(ImagesTable.ImageColumn.UNIQUE_ID.columnName));
            cv.put(ImagesTable.ImageColumn.CREATE_AT.columnName, jo.getLong(ImagesTable.ImageColumn.CREATE_AT.columnName));
            cv.put(ImagesTable.ImageColumn.UPDATE_AT.columnName, jo.getLong(ImagesTable.ImageColumn.UPDATE_AT.columnName));
            // Read as a string and stored as given; SQLite's integer column affinity converts a
            // numeric-looking string on insert.
            cv.put(ImagesTable.ImageColumn.REMOTE_ID.columnName, jo.getString(ImagesTable.ImageColumn.REMOTE_ID.columnName));
            return cv;
		}
	}

	public static final class RecordTable {

        public static final Uri CONTENT_URI = Uri.parse(DiaryContract.CONTENT_URI + "/record");

        /**
         * As with ImageColumn, constants here shape createTable's output. The "boolean" type gets
         * NUMERIC affinity in SQLite.
         */
        public static enum RecordColumn {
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
            SHARE("share", "boolean"),
            SHARE_LOCATION("share_location", "boolean"),
            SHARE_METHOD("share_method", "boolean"),
            SHARE_IMAGES("share_images", "boolean");

            public final String columnName;
            final String columnType;

            private RecordColumn(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }
        }

        /**
         * Projection covering each RecordColumn, for queries that need a full row; a new column
         * must be added here as well as in the enum.
         */
        public static final String[] COLUMNS = { RecordColumn.ID.columnName,
                RecordColumn.UNIQUE_ID.columnName, RecordColumn.CREATE_AT.columnName,
                RecordColumn.UPDATE_AT.columnName, RecordColumn.VERSION.columnName, RecordColumn.DATETIME.columnName,
                RecordColumn.LOCATION_DESCRIPTION.columnName, RecordColumn.LOCATION_DEPTH.columnName, RecordColumn.LOCATION_DEPTH_UNIT.columnName,
                RecordColumn.LOCATION_LATITUDE.columnName, RecordColumn.LOCATION_LONGITUDE.columnName, RecordColumn.CATCH_FISH.columnName,
                RecordColumn.CATCH_WEIGHT.columnName, RecordColumn.CATCH_WEIGHT_UNIT.columnName, RecordColumn.CATCH_COUNT.columnName,
                RecordColumn.TROPHY_FISH.columnName, RecordColumn.TROPHY_WEIGHT.columnName,
                RecordColumn.TROPHY_WEIGHT_UNIT.columnName, RecordColumn.TROPHY_SIZE.columnName, RecordColumn.TROPHY_SIZE_UNIT.columnName,
                RecordColumn.FISH_DEPTH.columnName, RecordColumn.FISH_DEPTH_UNIT.columnName, RecordColumn.FISH_TOOL.columnName,
                RecordColumn.FISH_BAIT.columnName, RecordColumn.FISH_FEED.columnName, RecordColumn.RATING.columnName, RecordColumn.COMMENTS.columnName,
                RecordColumn.TEMPERATURE.columnName, RecordColumn.TEMPERATURE_UNIT.columnName, RecordColumn.PRESSURE.columnName, RecordColumn.PRESSURE_UNIT.columnName,
                RecordColumn.HUMIDITY.columnName, RecordColumn.CLOUDINESS.columnName, RecordColumn.PRECIPITATION.columnName, RecordColumn.WIND_STRENGTH.columnName,
                RecordColumn.WIND_DIRECTION.columnName, RecordColumn.WATER_TEMPERATURE.columnName, RecordColumn.WATER_STILLNESS.columnName, RecordColumn.WEATHER.columnName,
                RecordColumn.SHARE.columnName, RecordColumn.SHARE_LOCATION.columnName, RecordColumn.SHARE_METHOD.columnName, RecordColumn.SHARE_IMAGES.columnName};

        /**
         * Projection with just unique_id, for queries that only need to identify rows.
         */
        public static final String[] UNIQUE_ID_PROJECTION = { RecordColumn.UNIQUE_ID.columnName };

        private RecordTable() {
        }

        /**
         * The table is built the same way as images, followed by a unique index on unique_id. That
         * index is what lets images.unique_id reference this column as a foreign key parent.
         */
        public static void createTable(SQLiteDatabase db) {
            StringBuilder createCommand = new StringBuilder();
            createCommand.append("CREATE TABLE ").append("record").append(" (");
            for (RecordColumn column : RecordColumn.values()) {
                    createCommand.append(column.columnName).append(" ").append(column.columnType).append(", ");
            }
            createCommand.append("PRIMARY KEY (").append(RecordColumn.ID.columnName).append("));");

            db.execSQL(createCommand.toString());
            db.execSQL("CREATE UNIQUE INDEX record_unique_id on record(" + RecordColumn.UNIQUE_ID.columnName + ");");
            
            createTombstoneTable(db);
        }

        /**
         * Keyed by unique_id rather than remote_id, so it holds at most one update_at per record.
         */
        private static void createTombstoneTable(SQLiteDatabase db) {

            StringBuilder createCommand = new StringBuilder();
            createCommand.append("CREATE TABLE ").append("record_tombstone").append(" (");

            createCommand.append(RecordColumn.UNIQUE_ID.columnName).append(" ").append(RecordColumn.UNIQUE_ID.columnType).append(", ");
            createCommand.append(RecordColumn.UPDATE_AT.columnName).append(" ").append(RecordColumn.UPDATE_AT.columnType).append(", ");
            createCommand.append("PRIMARY KEY (").append(RecordColumn.UNIQUE_ID.columnName).append("));");

            db.execSQL(createCommand.toString());
        }

        /**
         * Unlike ImagesTable, these steps are cumulative. For example, oldVersion 15 skips the
         * first two blocks, creates record_tombstone (below 4005) and adds the four share columns
         * (below 5000). An oldVersion of 0 or less instead rebuilds the table empty and skips
         * every step.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(RecordTable.class.getSimpleName(), "Upgrading from version " + oldVersion + " to " + newVersion);
            if (oldVersion <= 0) {
                db.execSQL("DROP TABLE IF EXISTS record;");
                createTable(db);
            } else {
                // The migration below inserts into the images table, so that table must already
                // have unique_id and media_id columns when this runs.
                if (oldVersion < 5) {
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.VERSION.columnName + " " + RecordColumn.VERSION.columnType + ";");
					// Move the comma-separated media ids of the old images column into the images table.
					Cursor c = db.query("record",
							new String[] { RecordColumn.UNIQUE_ID.columnName,
									"images" },
							"coalesce(images, '') <> ''", null, null, null,
							null);
					// The WHERE clause skips rows whose old images column is null or empty, so
					// getString(1) is never null inside the loop.
					if (c.getCount() > 0) {
						while (c.moveToNext()) {
							String uniqueId = c.getString(0);
							String images = c.getString(1);
							// String.split drops trailing empty strings, so "7,,9," yields ["7",
							// "", "9"]. A lone "," yields an empty array, which the length check
							// then skips.
							String[] imageList = images.split(",");
							if (imageList.length > 0) {
								for (String imageId : imageList) {
									// Skips the literal text "null" and empty pieces; for
									// "null,7,,9" only "7" and "9" become image rows.
									if (!imageId.contentEquals("null")
											&& imageId.length() > 0) {
										ContentValues cv = new ContentValues();
										cv.put(ImagesTable.ImageColumn.UNIQUE_ID.columnName, uniqueId);
										cv.put(ImagesTable.ImageColumn.MEDIA_ID.columnName, imageId);
										// insert returns -1 instead of throwing when a row breaks
										// a constraint, such as a repeated media id for the same
										// record, so such duplicates are silently left out.
										db.insert("images", null, cv);
									}
								}
							}
						}
					}
					// Closes the cursor after the loop, including when it returned no rows.
					c.close();
                }
                // Adds in one step every column that arrived at schema version 15; the new columns
                // are null in existing rows.
                if (oldVersion < 15) {
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.LOCATION_DESCRIPTION.columnName + " " + RecordColumn.LOCATION_DESCRIPTION.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.LOCATION_DEPTH.columnName + " " + RecordColumn.LOCATION_DEPTH.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.LOCATION_DEPTH_UNIT.columnName + " " + RecordColumn.LOCATION_DEPTH_UNIT.columnType + ";");
	               	db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.CATCH_FISH.columnName + " " + RecordColumn.CATCH_COUNT.columnType + ";");
	                db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.CATCH_WEIGHT.columnName + " " + RecordColumn.CATCH_COUNT.columnType + ";");
	                db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.CATCH_WEIGHT_UNIT.columnName + " " + RecordColumn.CATCH_WEIGHT_UNIT.columnType + ";");
	                db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.CATCH_COUNT.columnName + " " + RecordColumn.CATCH_COUNT.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.TROPHY_WEIGHT_UNIT.columnName + " " + RecordColumn.TROPHY_WEIGHT_UNIT.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.TROPHY_SIZE_UNIT.columnName + " " + RecordColumn.TROPHY_SIZE_UNIT.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.FISH_DEPTH.columnName + " " + RecordColumn.FISH_DEPTH.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.FISH_DEPTH_UNIT.columnName + " " + RecordColumn.FISH_DEPTH_UNIT.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.FISH_FEED.columnName + " " + RecordColumn.FISH_FEED.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.RATING.columnName + " " + RecordColumn.RATING.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.TEMPERATURE_UNIT.columnName + " " + RecordColumn.TEMPERATURE_UNIT.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.PRESSURE_UNIT.columnName + " " + RecordColumn.PRESSURE_UNIT.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.HUMIDITY.columnName + " " + RecordColumn.HUMIDITY.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.CLOUDINESS.columnName + " " + RecordColumn.CLOUDINESS.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.PRECIPITATION.columnName + " " + RecordColumn.PRECIPITATION.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.WIND_STRENGTH.columnName + " " + RecordColumn.WIND_STRENGTH.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.WIND_DIRECTION.columnName + " " + RecordColumn.WIND_DIRECTION.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.WATER_TEMPERATURE.columnName + " " + RecordColumn.WATER_TEMPERATURE.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.WATER_STILLNESS.columnName + " " + RecordColumn.WATER_STILLNESS.columnType + ";");
                }
				// Runs for any oldVersion from 1 up to 4004, so databases that went through the
				// earlier steps get the tombstone table too.
				if (oldVersion < 4005) {
					createTombstoneTable(db);
				}
                // Share flags added here are null in existing rows, not false, until something
                // writes them.
                if (oldVersion < 5000) {
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.SHARE.columnName + " " + RecordColumn.SHARE.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.SHARE_LOCATION.columnName + " " + RecordColumn.SHARE_LOCATION.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.SHARE_METHOD.columnName + " " + RecordColumn.SHARE_METHOD.columnType + ";");
                    db.execSQL("ALTER TABLE record ADD COLUMN " + RecordColumn.SHARE_IMAGES.columnName + " " + RecordColumn.SHARE_IMAGES.columnType + ";");
                }
            }
        }

        public static Uri getUriForId(long id) {
            return Uri.parse(CONTENT_URI + "/" + String.valueOf(id));
        }
    }
}
