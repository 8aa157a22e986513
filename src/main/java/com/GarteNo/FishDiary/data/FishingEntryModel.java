/*
 * Holds one diary record's editable fields as data-binding observables and turns them into a
 * ContentValues row for the record columns. The constructor starts the record at the current time.
 * It also loads the temperature and pressure labels, the unit lists and the range arrays, then
 * applies the user's preferred units and sharing defaults from the default SharedPreferences.
 * setTemperatureUnit and setPressureUnit pick the range pair that sits at the same index as the
 * chosen unit and notify bound views. toContentValues stores the date in seconds and the
 * coordinates as whole millionths of a degree. The static bindSeekBarPanel links a SeekBarPanel to
 * one of the string observables in both directions.
 */
package com.GarteNo.FishDiary.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.databinding.BaseObservable;
import android.databinding.ObservableDouble;
import android.databinding.ObservableField;
import android.preference.PreferenceManager;

import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.data.provider.DiaryContract.RecordTable.RecordColumn;
import com.kb.android.binding.ObservableInteger;
import com.kb.android.binding.ObservableLong;
import com.kb.android.binding.ObservableString;
import com.kb.android.toolkit.widgets.SeekBarPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public final class FishingEntryModel extends BaseObservable {
    /**
     * Zero means the record has no row id yet; toContentValues then leaves the id column out.
     */
    public final ObservableLong id = new ObservableLong();
    public final ObservableString uniqueId = new ObservableString();
    public final ObservableLong createdAt = new ObservableLong();
    public final ObservableLong updatedAt = new ObservableLong();
    public final ObservableField<Calendar> dateTime = new ObservableField<Calendar>();
    public final ObservableString locationDescription = new ObservableString();
    public final ObservableString locationDepth = new ObservableString();
    public final ObservableString locationDepthUnit = new ObservableString();
    /**
     * Latitude and longitude are in decimal degrees; the pair 0, 0 is read as "no location" by
     * hasLocation and by the list adapter's map.
     */
    public final ObservableDouble latitude = new ObservableDouble();
    public final ObservableDouble longitude = new ObservableDouble();
    public final ObservableString catchFish = new ObservableString();
    public final ObservableString catchWeight = new ObservableString();
    public final ObservableString catchWeightUnit = new ObservableString();
    public final ObservableString catchCount = new ObservableString();
    public final ObservableString trophyFish = new ObservableString();
    public final ObservableString trophyWeight = new ObservableString();
    public final ObservableString trophyWeightUnit = new ObservableString();
    public final ObservableString trophySize = new ObservableString();
    public final ObservableString trophySizeUnit = new ObservableString();
    public final ObservableString fishDepth = new ObservableString();
    public final ObservableString fishDepthUnit = new ObservableString();
    public final ObservableString fishTool = new ObservableString();
    public final ObservableString fishBait = new ObservableString();
    public final ObservableString fishFeed = new ObservableString();
    public final ObservableString comments = new ObservableString();
    public final ObservableString temperature = new ObservableString();
    public final ObservableString temperatureUnit = new ObservableString();
    public final ObservableString pressure = new ObservableString();
    public final ObservableString pressureUnit = new ObservableString();
    public final ObservableString humidity = new ObservableString();
    public final ObservableString cloudiness = new ObservableString();
    public final ObservableString precipitation = new ObservableString();
    public final ObservableString windStrength = new ObservableString();
    public final ObservableString windDirection = new ObservableString();
    public final ObservableString waterTemperature = new ObservableString();
    public final ObservableString waterStillness = new ObservableString();
    public final ObservableString weather = new ObservableString();
    /**
     * The sharing flags hold 1 or 0 rather than booleans, so they can be written straight into
     * integer columns.
     */
    public final ObservableInteger share = new ObservableInteger(0);
    public final ObservableInteger shareLocation = new ObservableInteger(0);
    public final ObservableInteger shareMethod = new ObservableInteger(0);
    public final ObservableInteger shareImages = new ObservableInteger(0);

    /**
     * The label and the current min/max range strings are plain fields, not observables, so bound
     * views learn of changes only through the notifyPropertyChanged calls in the unit setters.
     */
    public String temperatureLabel = "";
    public String temperatureRangeMax = "";
    public String temperatureRangeMin = "";
    public String pressureLabel = "";
    public String pressureRangeMax = "";
    public String pressureRangeMin = "";
    /**
     * These four temperature collections and the four pressure ones below are parallel: index i of
     * the min, max and hint data belongs to the unit at index i of the units list.
     */
    String[] temperatureRangeMins;
    String[] temperatureRangeMaxs;
    List<String> temperatureHints;
    List<String> temperatureUnits;
    String[] pressureRangeMins;
    String[] pressureRangeMaxs;
    List<String> pressureHints;
    List<String> pressureUnits;

    /**
     * The steps run in a fixed order. Each unit setter reads its unit list and range arrays, so
     * those must be loaded before setTemperatureUnit or setPressureUnit is called.
     */
    public FishingEntryModel(Context context) {
        super();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        dateTime.set(Calendar.getInstance());

        temperatureLabel = context.getResources().getString(R.string.weather_temperature);
        // The arrays are wrapped in ArrayLists so that the unit setters can call indexOf on them.
        temperatureHints = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.temperaturePreferenceHint)));
        temperatureUnits = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.temperaturePreferenceUnit)));
        temperatureRangeMins = context.getResources().getStringArray(R.array.temperatureRangeMin);
        temperatureRangeMaxs = context.getResources().getStringArray(R.array.temperatureRangeMax);
        // The unit stays unset when it equals the current temperatureUnit value, because the
        // setter only acts on a change.
        setTemperatureUnit(prefs.getString("temperature", "C"));

        pressureLabel = context.getResources().getString(R.string.weather_pressure);
        pressureHints = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.pressurePreferenceHint)));
        pressureUnits = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.pressurePreferenceUnit)));
        pressureRangeMins = context.getResources().getStringArray(R.array.pressureRangeMin);
        pressureRangeMaxs = context.getResources().getStringArray(R.array.pressureRangeMax);
        setPressureUnit(prefs.getString("pressure", "mmHg"));

        // A sharing preference that has never been saved counts as true, so new records are shared
        // unless the user has turned this off.
        share.setValue(prefs.getBoolean("share_public", true) ? 1 : 0);
        shareLocation.setValue(prefs.getBoolean("share_location", true) ? 1 : 0);
        shareMethod.setValue(prefs.getBoolean("share_method", true) ? 1 : 0);
        shareImages.setValue(prefs.getBoolean("share_images", true) ? 1 : 0);
    }

    /**
     * Each observable is copied into the column of the same meaning. Strings are written as they
     * are, so numeric text such as weights stays text.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // A record that has not been stored yet has id 0 and gets no id column, so the row carries
        // only the fields below.
        if (id.getValue() != 0) {
            values.put(RecordColumn.ID.columnName, id.getValue());
        }
        values.put(RecordColumn.UNIQUE_ID.columnName, uniqueId.getValue());
        values.put(RecordColumn.CREATE_AT.columnName, createdAt.getValue());
        values.put(RecordColumn.UPDATE_AT.columnName, updatedAt.getValue());
        // The date is stored as whole seconds: 1,700,000,000,123 ms becomes 1,700,000,000, and any
        // milliseconds are dropped.
        values.put(RecordColumn.DATETIME.columnName, dateTime.get().getTimeInMillis() / 1000);
        values.put(RecordColumn.LOCATION_DESCRIPTION.columnName, locationDescription.getValue());
        values.put(RecordColumn.LOCATION_DEPTH.columnName, locationDepth.getValue());
        values.put(RecordColumn.LOCATION_DEPTH_UNIT.columnName, locationDepthUnit.getValue());
        // The coordinates are scaled to millionths of a degree and truncated toward zero: 55.7558
        // becomes 55755800. FishingListAdapter divides by 1e6 to undo this.
        values.put(RecordColumn.LOCATION_LATITUDE.columnName, (long) (latitude.get() * 1000000));
        values.put(RecordColumn.LOCATION_LONGITUDE.columnName, (long) (longitude.get() * 1000000));
        values.put(RecordColumn.CATCH_FISH.columnName, catchFish.getValue());
        values.put(RecordColumn.CATCH_WEIGHT.columnName, catchWeight.getValue());
        values.put(RecordColumn.CATCH_WEIGHT_UNIT.columnName, catchWeightUnit.getValue());
        values.put(RecordColumn.CATCH_COUNT.columnName, catchCount.getValue());
        values.put(RecordColumn.TROPHY_FISH.columnName, trophyFish.getValue());
        values.put(RecordColumn.TROPHY_WEIGHT.columnName, trophyWeight.getValue());
        values.put(RecordColumn.TROPHY_WEIGHT_UNIT.columnName, trophyWeightUnit.getValue());
        values.put(RecordColumn.TROPHY_SIZE.columnName, trophySize.getValue());
        values.put(RecordColumn.TROPHY_SIZE_UNIT.columnName, trophySizeUnit.getValue());
        values.put(RecordColumn.FISH_DEPTH.columnName, fishDepth.getValue());
        values.put(RecordColumn.FISH_DEPTH_UNIT.columnName, fishDepthUnit.getValue());
        values.put(RecordColumn.FISH_TOOL.columnName, fishTool.getValue());
        values.put(RecordColumn.FISH_BAIT.columnName, fishBait.getValue());
        values.put(RecordColumn.FISH_FEED.columnName, fishFeed.getValue());
        values.put(RecordColumn.COMMENTS.columnName, comments.getValue());
        values.put(RecordColumn.TEMPERATURE.columnName, temperature.getValue());
        values.put(RecordColumn.TEMPERATURE_UNIT.columnName, temperatureUnit.getValue());
        values.put(RecordColumn.PRESSURE.columnName, pressure.getValue());
        values.put(RecordColumn.PRESSURE_UNIT.columnName, pressureUnit.getValue());
        values.put(RecordColumn.HUMIDITY.columnName, humidity.getValue());
        values.put(RecordColumn.CLOUDINESS.columnName, cloudiness.getValue());
        values.put(RecordColumn.PRECIPITATION.columnName, precipitation.getValue());
        values.put(RecordColumn.WIND_STRENGTH.columnName, windStrength.getValue());
        values.put(RecordColumn.WIND_DIRECTION.columnName, windDirection.getValue());
        values.put(RecordColumn.WATER_TEMPERATURE.columnName, waterTemperature.getValue());
        values.put(RecordColumn.WATER_STILLNESS.columnName, waterStillness.getValue());
        values.put(RecordColumn.WEATHER.columnName, weather.getValue());
        values.put(RecordColumn.SHARE.columnName, share.getValue());
        values.put(RecordColumn.SHARE_LOCATION.columnName, shareLocation.getValue());
        values.put(RecordColumn.SHARE_METHOD.columnName, shareMethod.getValue());
        values.put(RecordColumn.SHARE_IMAGES.columnName, shareImages.getValue());
        return values;
    }

    /**
     * Null, empty, or the unit already set leaves everything unchanged, including the range
     * fields.
     */
    public void setTemperatureUnit(String str) {
        if (str != null && str.length() != 0 && !temperatureUnit.getValue().equals(str)) {
            temperatureUnit.setValue(str);

            int p = temperatureUnits.indexOf(str);
            // A unit that is not in temperatureUnits falls back to index 0, so the first range
            // pair is used, while temperatureUnit still keeps the string that was passed in.
            p = p == -1 ? 0 : p;
            temperatureRangeMin = temperatureRangeMins[p];
            temperatureRangeMax = temperatureRangeMaxs[p];
            // The three numeric ids notify the bound views that the derived properties have
            // changed.
            notifyPropertyChanged(16);
            notifyPropertyChanged(15);
            notifyPropertyChanged(14);
        }
    }

    public void setPressureUnit(String str) {
        if (str != null && str.length() != 0 && !pressureUnit.getValue().equals(str)) {
            pressureUnit.setValue(str);

            int p = pressureUnits.indexOf(str);
            p = p == -1 ? 0 : p;
            pressureRangeMin = pressureRangeMins[p];
            pressureRangeMax = pressureRangeMaxs[p];
            // The ids are numeric, in the same way as in setTemperatureUnit, so a view bound to
            // the pressure range sees the new min and max.
            notifyPropertyChanged(12);
            notifyPropertyChanged(11);
            notifyPropertyChanged(10);
        }
    }

    /**
     * The array must hold at least two items: latitude at index 0 and longitude at index 1.
     */
    public void setLocation(double[] coordinates) {
        latitude.set(coordinates[0]);
        longitude.set(coordinates[1]);
        notifyPropertyChanged(9);
    }

    /**
     * A point exactly at latitude 0 and longitude 0 is treated as having no location.
     */
    public boolean hasLocation() {
        return this.latitude.get() != 0 || this.longitude.get() != 0;
    }

    /**
     * Two-way link: changes made by the user on the panel are written into the observable, and the
     * observable's current text, if it has any, sets the panel's starting value.
     */
    public static void bindSeekBarPanel(SeekBarPanel view, final ObservableString value) {
        view.setOnValueChangedListener(new SeekBarPanel.ValueChangedListener() {
            @Override
            public void onValueChanged(final String v) {
                value.setValue(v);
            }
        });
        // An empty value leaves the panel at its own default rather than setting it to empty text.
        if (value != null && value.getValue().length() > 0) {
            view.setValue(value.getValue());
        }
    }
}
