/*
 * Static helpers for diary data: one stamps a record's update time through the content resolver,
 * and the others turn a stored unit value into its display label using two string-array resources
 * matched by index.
 */
package com.GarteNo.FishDiary.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.data.provider.DiaryContract;

import java.util.ArrayList;
import java.util.Arrays;

public final class DiaryHelper {

    /**
     * Returns false for a null or empty id without touching the provider. Otherwise it returns
     * true only when exactly one row at the id-appended record URI was updated.
     */
    public static boolean touchRecord(ContentResolver contentResolver, String id) {
        if (id == null || id.length() == 0)
            return false;

        ContentValues values = new ContentValues();
        // The time is stored in seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
        values.put(DiaryContract.RecordTable.RecordColumn.UPDATE_AT.columnName,
                System.currentTimeMillis() / 1000);

        return contentResolver.update(
                DiaryContract.RecordTable.CONTENT_URI.buildUpon().appendPath(id).build(),
                values, null, null) == 1;
    }

    public static String getUnitLabel(Context context, String value) {
        return translateUnit(context, value,
                R.array.weightPreferenceUnit, R.array.weightUnit);
    }

    /**
     * The two arrays are paired by position, so if value is the third entry of the values array,
     * the third label is returned. An unknown value gives indexOf -1 and so an empty string. The
     * labels array must be at least as long as values, or get throws.
     */
    public static String translateUnit(Context context, String value, int arrayValuesId, int arrayValuesLabelsId) {
        ArrayList<String> values = new ArrayList<String>(
                Arrays.asList(context.getResources().getStringArray(arrayValuesId)));
        ArrayList<String> labels = new ArrayList<String>(
                Arrays.asList(context.getResources().getStringArray(arrayValuesLabelsId)));

        int position = values.indexOf(value);
        if (position < 0 || position >= values.size()) {
            return "";
        }
        return labels.get(position);
    }
}
