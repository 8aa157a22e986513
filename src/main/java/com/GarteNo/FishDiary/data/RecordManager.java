package com.GarteNo.FishDiary.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.AlvoRa.StringHash;
import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.data.provider.DiaryContent.Record;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

/**
 * Helper class for work with records table.
 */
public class RecordManager {
	
	/**
	 * Update record in database.
	 * 
	 * @param contentResolver {@link ContentResolver} to get data.
	 * @param record values for update
	 * @return Number of updated rows.
	 */
	public static int updateRecord(ContentResolver contentResolver, ContentValues record) {
		// Updates the "updated at" field by default.
		return RecordManager.updateRecord(contentResolver, record, true);
	}
	
	/**
	 * Update record in database.
	 * 
	 * @param contentResolver {@link ContentResolver} to get data.
	 * @param record values for update
	 * @param updateTime automatically update "updated at" field
	 * @return Number of updated rows
	 * @throws IllegalArgumentException if record id is missing or empty.
	 */
	public static int updateRecord(ContentResolver contentResolver,  ContentValues record, boolean updateTime) {
		// The caller's values are copied so that adding the update time and dropping the unique id
		// never changes the map the caller passed in.
		ContentValues recordToUpdate = new ContentValues();
		recordToUpdate.putAll(record);
		if (!recordToUpdate.containsKey(Record.Columns.ID.getName()) || recordToUpdate.getAsString(Record.Columns.ID.getName()).length() == 0) {
			throw new IllegalArgumentException("illegal record id");
		}
		if (updateTime)
			recordToUpdate.put(Record.Columns.UPDATE_AT.getName(), System.currentTimeMillis() / 1000L);
		// The unique id is never changed by an update. Images are deleted by this id in
		// deleteRecord, so it has to stay the same.
		if (recordToUpdate.containsKey(Record.Columns.UNIQUE_ID.getName()))
			recordToUpdate.remove(Record.Columns.UNIQUE_ID.getName());
		// The id is appended to the content URI, so only that one row is targeted. No selection is
		// passed.
		return contentResolver.update(Uri.parse(Record.CONTENT_URI + "/" + recordToUpdate.getAsString(Record.Columns.ID.getName())), recordToUpdate, null, null);
	}
	
	/**
	 * Remove record and all images related to record. 
	 * 
	 * @param context context used to access the content resolver.
	 * @param record values for remove (ID required)
	 * @return Number of deleted rows.
	 */
	public static int deleteRecord(Context context, ContentValues record) {
		// An empty id deletes nothing and returns 0.
		if (record.getAsString(Record.Columns.ID.getName()).length() == 0) return 0;
		
		// Images are removed first, looked up by the record's unique id, and then the row itself
		// is deleted by its id.
		ImagesManager.deleteRecordImages(context.getContentResolver(), record.getAsString(Record.Columns.UNIQUE_ID.getName()));
		return context.getContentResolver().delete(Uri.parse(Record.CONTENT_URI + "/" + record.getAsString(Record.Columns.ID.getName())), null, null); 
	}
	
	/**
	 * 
	 * @param context context used to read resources.
	 * @param unit short unit name
	 * @return Unit name from resourses or empty string.
	 */
	public static String getLengthUnit(Context context, String unit) {
		return getUnit(context, unit, R.array.lengthPreferenceUnit, R.array.lengthUnit);
	}
	
	/**
	 * 
	 * @param context context used to read resources.
	 * @param unit short unit name
	 * @return Unit name from resourses or empty string.
	 */
	public static String getWeightUnit(Context context, String unit) {
		return getUnit(context, unit, R.array.weightPreferenceUnit, R.array.weightUnit);
	}
	
	/**
	 * 
	 * @param context context used to read resources.
	 * @param unit short unit name
	 * @param shortUnits array resource id with short units names
	 * @param longUnits array resource id with full units names
	 * @return Unit name from resourses or empty string.
	 */
	public static String getUnit(Context context, String unit, int shortUnits, int longUnits) {
		ArrayList<String> unitsSecond = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(shortUnits)));
		ArrayList<String> units = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(longUnits)));
		// The short and long unit arrays must list units in the same order, because a short name's
		// position picks the long name. A unit that is not found gives -1, which returns "".
		int unitIndex = unitsSecond.indexOf(unit);
		return unitIndex >= 0 && unitIndex < unitsSecond.size() ? units.get(unitIndex) : "";
	}
	
	/**
	 * Prepare string with catch info.
	 * 
	 * @param record values for build description.
	 * @return catches info.
	 */
	public static String recordCatchHint(Context context, ContentValues record) {
		String temp = "";
		String fish = record.getAsString(Record.Columns.CATCH_FISH.getName());
		if (fish != null && fish.length() > 0) {
			// Weight and count are only appended after a fish name. Fish "Perch", weight "2", unit
			// "kg" and count "3" build "Perch, 2 <long kg name>, 3 <amount_abbr>".
			temp += fish;
			
			String weight = record.getAsString(Record.Columns.CATCH_WEIGHT.getName());
			String weightUnit = record.getAsString(Record.Columns.CATCH_WEIGHT_UNIT.getName());
			if (weight != null && weight.length() > 0) {
				if (weightUnit != null && weightUnit.length() > 0) 
					weight = (weight + " " + RecordManager.getWeightUnit(context, weightUnit)).trim();
				temp += ", " + weight;
			}
			
			String count = record.getAsString(Record.Columns.CATCH_COUNT.getName());
			String amountAbbr = context.getString(R.string.amount_abbr);
			if (count != null && count.length() > 0) {
				temp += ", " + count + " " + amountAbbr;
			}
		}
		return temp;
	}
	
	/**
	 * Prepare string with trophy info.
	 * 
	 * @param record values for build description.
	 * @return trophy info.
	 */
	public static String recordTrophyHint(Context context, ContentValues record) {
		String temp = "";
		String fish = record.getAsString(Record.Columns.TROPHY_FISH.getName());
		if (fish != null && fish.length() > 0) {
			temp += fish;
			
			String size = record.getAsString(Record.Columns.TROPHY_SIZE.getName());
			String sizeUnit = record.getAsString(Record.Columns.TROPHY_SIZE_UNIT.getName());
			if (size != null && size.length() > 0) {
				if (sizeUnit != null && sizeUnit.length() > 0) 
					size = (size + " " + RecordManager.getLengthUnit(context, sizeUnit)).trim();
				temp += ", " + size;
			}
			
			String weight = record.getAsString(Record.Columns.TROPHY_WEIGHT.getName());
			String weightUnit = record.getAsString(Record.Columns.TROPHY_WEIGHT_UNIT.getName());
			if (weight != null && weight.length() > 0) {
				if (weightUnit != null && weightUnit.length() > 0) 
					weight = (weight + " " + RecordManager.getWeightUnit(context, weightUnit)).trim();
				temp += ", " + weight;
			}
		}
		return temp;
	}
	
	/**
	 * Create {@link MarkerOptions} for record.
	 * 
	 * @param context activity used to read resources.
	 * @param record values for build marker.
	 * @return {@link MarkerOptions}, if it haven't any data may returned object without any data.
	 */
	public static MarkerOptions buildMarker(Activity context, ContentValues record) {
		String title = "";
		String snippet = "";
		Long datetime = record.getAsLong(Record.Columns.DATETIME.getName());
		if (datetime != null) {
			// DATETIME is stored in seconds, and Date needs milliseconds.
			Date date = new Date(datetime * 1000L);
			title = DateFormat.getDateInstance().format(date);
		}
		snippet += recordCatchHint(context, record);
		// The semicolon separates the catch text from the trophy text and is added only when catch
		// text exists.
		if (snippet.length() > 0) 
			snippet += ";";
		snippet += recordTrophyHint(context, record);
		MarkerOptions marker = new MarkerOptions().title(title).snippet(snippet);
		return marker;
	}
	
	/**
	 * Get count of all records in database.
	 * 
	 * @param contentResolver {@link ContentResolver} for get data.
	 * @return records count.
	 */
	public static int count(ContentResolver contentResolver) {
		// The aggregate query returns exactly one row with the count in column 0.
		Cursor res = contentResolver.query(Record.CONTENT_URI, new String [] {"count(*) AS count"}, null, null, null);
		res.moveToFirst();
		int result = res.getInt(0);
		res.close();
		return result;
	}
	
	/**
	 * Import data from old database and delete it afterwards.
	 * 
	 * @param context application context.
	 */
	public static void migrateDatabase(Context context) {
		boolean ok = context.getDatabasePath("database.db").exists();
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<String> imported = new ArrayList<String>();
		try {
			if (ok) {
				db = SQLiteDatabase.openDatabase(context.getDatabasePath("database.db").getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
				// Checks that the table exists in sqlite_master before selecting from it, since a
				// missing table would raise an exception.
				c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'FishingModel'", null);
				if (c != null) {
					if (c.getCount() > 0) {
						c.close();
						c = db.rawQuery("SELECT * FROM FishingModel", null);
						while (c.moveToNext()) {
							ContentValues cv = new ContentValues();
							cv.put(Record.Columns.TROPHY_FISH.getName(), c.getString(c.getColumnIndex("fish")));
							cv.put(Record.Columns.TROPHY_SIZE.getName(), c.getString(c.getColumnIndex("fish_size")));
							cv.put(Record.Columns.TROPHY_WEIGHT.getName(), c.getString(c.getColumnIndex("fish_weight")));
							cv.put(Record.Columns.FISH_TOOL.getName(), c.getString(c.getColumnIndex("fish_tool")));
							cv.put(Record.Columns.FISH_BAIT.getName(), c.getString(c.getColumnIndex("fish_bait")));
							cv.put(Record.Columns.WEATHER.getName(), c.getString(c.getColumnIndex("weather")));
							cv.put(Record.Columns.TEMPERATURE.getName(), c.getString(c.getColumnIndex("temperature")));
							cv.put(Record.Columns.PRESSURE.getName(), c.getString(c.getColumnIndex("pressure")));
							cv.put(Record.Columns.COMMENTS.getName(), c.getString(c.getColumnIndex("comments")));
							String loc = c.getString(c.getColumnIndex("location"));
							if (loc != null && loc.length() > 0) {
								// Legacy location is "lat,long": "55.7,37.6" gives latitude "55.7"
								// and longitude "37.6". A value without both parts is left out.
								String[] latlong =  loc.split(",");
								if (latlong.length > 1) {
									cv.put(Record.Columns.LOCATION_LATITUDE.getName(), latlong[0]);
									cv.put(Record.Columns.LOCATION_LONGITUDE.getName(), latlong[1]);
								}
							}
							String dt = c.getString(c.getColumnIndex("datetime"));
							if (dt != null && dt.length() > 0) 
								try {
									cv.put(Record.Columns.DATETIME.getName(), String.valueOf(Long.valueOf(dt) / 1000));
								} catch (NumberFormatException ne) {
								}
							// Each migrated row gets a fresh unique id, an md5 of a random int
							// plus the current time, so images can be linked to it.
							String id = StringHash.md5(String.valueOf(new Random().nextInt()) + String.valueOf(System.currentTimeMillis()));
							cv.put(Record.Columns.UNIQUE_ID.getName(), id);
							Uri uri = context.getContentResolver().insert(Record.CONTENT_URI, cv);
							// Images are linked only when the insert returned a row URI. The
							// legacy column holds comma-separated paths.
							if (uri != null)
								imported.add(id);
							if (uri != null && c.getString(c.getColumnIndex("images")) != null) {
								String [] imgs = c.getString(c.getColumnIndex("images")).split(",");
								if (imgs.length > 0) {
									ArrayList<String> paths = new ArrayList<String>(Arrays.asList(imgs));
									ImagesManager.insertImagesForRecord(context.getContentResolver(), uri, paths);
								}
							}
						}
					}
					c.close();
				}
				db.close();
				// The legacy file is deleted after a full import, so later calls find no file and
				// skip migration. An SQLiteException skips the deletion and removes the rows
				// migrated so far, so the next call migrates them once.
				context.deleteDatabase("database.db");
			}
		} catch (SQLiteException ex) {
			for (String id : imported) {
				ImagesManager.deleteRecordImages(context.getContentResolver(), id);
				context.getContentResolver().delete(Record.CONTENT_URI, Record.Columns.UNIQUE_ID.getName() + "=?", new String[]{id});
			}
			if (c != null) c.close();
			if (db != null) db.close();
		}
	}
}
