package com.GarteNo.FishDiary;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.GarteNo.FishDiary.actions.FishDiaryActions;
import com.GarteNo.FishDiary.actions.WeatherValues;
import com.GarteNo.FishDiary.binding.ActivityItemBinding;
import com.GarteNo.FishDiary.config.RemoteConfig;
import com.GarteNo.FishDiary.data.FishingEntryModel;
import com.GarteNo.FishDiary.data.ImagesManager;
import com.GarteNo.FishDiary.data.RecordManager;
import com.GarteNo.FishDiary.data.provider.DiaryContract.RecordTable;
import com.GarteNo.FishDiary.data.provider.DiaryContract.RecordTable.RecordColumn;
import com.google.android.gms.maps.model.LatLng;
import com.kb.android.binding.ObservableString;
import com.kb.android.toolkit.HttpClientHolder;
import com.kb.android.toolkit.LocationActivity;
import com.kb.android.toolkit.StandardActivity;
import com.kb.android.toolkit.callback.ResultCallback;
import com.kb.android.toolkit.photo.MediaHelper;
import com.kb.android.toolkit.widgets.DatePickerFragment;
import com.kb.android.toolkit.widgets.TimePickerFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationManagerProvider;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The record screen: creates a record (request 100), or shows and edits the record of the
 * "item-id" extra (request 200). The form is the activity_item binding of a FishingEntryModel.
 */
public class FishActivity extends StandardActivity {
    /**
     * Weather replies come from this base followed by "weather?lat=..&lon=..&dt=..".
     */
    private final String weatherUrl = System.getProperty("fishdiary.weather.url", "https://api.openweathermap.org/data/2.5/");

    private FishingEntryModel item;
    private ActivityItemBinding binding;
    private ArrayList<String> images = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.bind(findViewById(R.id.drawer_layout));
        item = new FishingEntryModel(this);
        long id = getIntent().getLongExtra("item-id", 0);
        if (id != 0) {
            load(id);
        } else if (getIntent().hasExtra("location")) {
            LatLng location = getIntent().getParcelableExtra("location");
            item.setLocation(new double[]{location.latitude, location.longitude});
        } else {
            PermissionHelper.requestLocationPermission(this);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        binding.setLengthUnit(prefs.getString("length", "cm"));
        binding.setWeightUnit(prefs.getString("weight", "kg"));
        binding.setItem(item);
        binding.executePendingBindings();

        binding.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.dateText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
        findViewById(R.id.mapButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = item.hasLocation()
                        ? LocationActivity.createIntent(getPackageName(), item.latitude.get(), item.longitude.get())
                        : LocationActivity.createIntent(getPackageName(), false);
                startActivityForResult(intent, RemoteConfig.REQUEST_CODE_SELECT_LOCATION);
            }
        });
        showImages();
    }

    /**
     * Copies the stored record into the form; coordinates are stored as degrees times 1e6.
     */
    private void load(long id) {
        Cursor c = getContentResolver().query(Uri.parse(RecordTable.CONTENT_URI + "/" + id), null, null, null, null);
        if (c == null) return;
        if (c.moveToFirst()) {
            item.id.setValue(id);
            item.uniqueId.setValue(string(c, RecordColumn.UNIQUE_ID));
            item.createdAt.setValue(c.getLong(c.getColumnIndex(RecordColumn.CREATE_AT.columnName)));
            item.updatedAt.setValue(c.getLong(c.getColumnIndex(RecordColumn.UPDATE_AT.columnName)));
            Calendar dateTime = Calendar.getInstance();
            dateTime.setTimeInMillis(c.getLong(c.getColumnIndex(RecordColumn.DATETIME.columnName)) * 1000);
            item.dateTime.set(dateTime);
            item.setLocation(new double[]{
                    c.getLong(c.getColumnIndex(RecordColumn.LOCATION_LATITUDE.columnName)) / 1000000.0,
                    c.getLong(c.getColumnIndex(RecordColumn.LOCATION_LONGITUDE.columnName)) / 1000000.0});
            ObservableString[] fields = {item.locationDescription, item.locationDepth, item.locationDepthUnit,
                    item.catchFish, item.catchWeight, item.catchWeightUnit, item.catchCount, item.trophyFish,
                    item.trophyWeight, item.trophyWeightUnit, item.trophySize, item.trophySizeUnit, item.fishDepth,
                    item.fishDepthUnit, item.fishTool, item.fishBait, item.fishFeed, item.comments, item.temperature,
                    item.pressure, item.humidity, item.cloudiness, item.precipitation, item.windStrength,
                    item.windDirection, item.waterTemperature, item.waterStillness, item.weather};
            RecordColumn[] columns = {RecordColumn.LOCATION_DESCRIPTION, RecordColumn.LOCATION_DEPTH,
                    RecordColumn.LOCATION_DEPTH_UNIT, RecordColumn.CATCH_FISH, RecordColumn.CATCH_WEIGHT,
                    RecordColumn.CATCH_WEIGHT_UNIT, RecordColumn.CATCH_COUNT, RecordColumn.TROPHY_FISH,
                    RecordColumn.TROPHY_WEIGHT, RecordColumn.TROPHY_WEIGHT_UNIT, RecordColumn.TROPHY_SIZE,
                    RecordColumn.TROPHY_SIZE_UNIT, RecordColumn.FISH_DEPTH, RecordColumn.FISH_DEPTH_UNIT,
                    RecordColumn.FISH_TOOL, RecordColumn.FISH_BAIT, RecordColumn.FISH_FEED, RecordColumn.COMMENTS,
                    RecordColumn.TEMPERATURE, RecordColumn.PRESSURE, RecordColumn.HUMIDITY, RecordColumn.CLOUDINESS,
                    RecordColumn.PRECIPITATION, RecordColumn.WIND_STRENGTH, RecordColumn.WIND_DIRECTION,
                    RecordColumn.WATER_TEMPERATURE, RecordColumn.WATER_STILLNESS, RecordColumn.WEATHER};
            for (int i = 0; i < fields.length; i++) {
                fields[i].setValue(string(c, columns[i]));
            }
            item.setTemperatureUnit(string(c, RecordColumn.TEMPERATURE_UNIT));
            item.setPressureUnit(string(c, RecordColumn.PRESSURE_UNIT));
            item.share.setValue(c.getInt(c.getColumnIndex(RecordColumn.SHARE.columnName)));
            item.shareLocation.setValue(c.getInt(c.getColumnIndex(RecordColumn.SHARE_LOCATION.columnName)));
            item.shareMethod.setValue(c.getInt(c.getColumnIndex(RecordColumn.SHARE_METHOD.columnName)));
            item.shareImages.setValue(c.getInt(c.getColumnIndex(RecordColumn.SHARE_IMAGES.columnName)));
            ArrayList<String> stored = ImagesManager.getAllImageUriForRecord(getContentResolver(), item.uniqueId.getValue());
            if (stored != null) images = stored;
        }
        c.close();
    }

    private static String string(Cursor c, RecordColumn column) {
        String value = c.getString(c.getColumnIndex(column.columnName));
        return value == null ? "" : value;
    }

    /**
     * Inserts a new record or updates the loaded one, then its image links.
     */
    private void save() {
        long now = System.currentTimeMillis() / 1000;
        if (item.id.getValue() == 0) {
            item.createdAt.setValue(now);
            item.updatedAt.setValue(now);
            Uri uri = getContentResolver().insert(RecordTable.CONTENT_URI, item.toContentValues());
            Cursor c = getContentResolver().query(uri, RecordTable.UNIQUE_ID_PROJECTION, null, null, null);
            if (c.moveToFirst()) item.uniqueId.setValue(c.getString(0));
            c.close();
        } else {
            RecordManager.updateRecord(getContentResolver(), item.toContentValues());
        }
        ImagesManager.updateRecordImages(getContentResolver(), item.uniqueId.getValue(), images);
        setResult(RESULT_OK);
        finish();
    }

    private void delete() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (item.id.getValue() != 0) RecordManager.deleteRecord(FishActivity.this, item.toContentValues());
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
        new AlertDialog.Builder(this)
                .setMessage(R.string.text_delete_record)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }

    private void pickDate() {
        final Calendar dateTime = item.dateTime.get();
        new DatePickerFragment(dateTime, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                dateTime.set(year, month, day);
                new TimePickerFragment(dateTime, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        dateTime.set(Calendar.HOUR_OF_DAY, hour);
                        dateTime.set(Calendar.MINUTE, minute);
                        item.dateTime.notifyChange();
                    }
                }).show(getSupportFragmentManager(), "time");
            }
        }).show(getSupportFragmentManager(), "date");
    }

    /**
     * Called by PermissionHelper once the location permission is held: one fix from the device.
     */
    void startLocationUpdates() {
        SmartLocation.with(this).location(new LocationManagerProvider()).oneFix().start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                item.setLocation(new double[]{location.getLatitude(), location.getLongitude()});
            }
        });
    }

    /**
     * Called by PermissionHelper once storage may be read: the photos join the record.
     */
    void addReceivedMedia(List<Uri> uris) {
        for (Uri uri : uris) {
            if (!images.contains(uri.toString())) images.add(uri.toString());
        }
        showImages();
    }

    private void showImages() {
        LinearLayout strip = binding.imagesScrollViewBody;
        strip.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.record_image_size);
        for (int i = 0; i < images.size(); i++) {
            final int position = i;
            ImageView view = new ImageView(this);
            view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setContentDescription(images.get(i));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FishActivity.this, SelectImagesActivity.class);
                    intent.putExtra("item-id", item.uniqueId.getValue());
                    intent.putStringArrayListExtra("ImagePagerImageList", images);
                    intent.putExtra("ImagePagerImageSelect", position);
                    startActivityForResult(intent, RemoteConfig.REQUEST_CODE_SELECT_IMAGES);
                }
            });
            strip.addView(view);
            ImageLoader.getInstance().displayImage(images.get(i), view);
        }
    }

    /**
     * Asks the weather service for the record's place and time; the reply fills the form and a
     * snackbar offers to undo it.
     */
    private void fillWeather() {
        String url = String.format(Locale.US, "%sweather?lat=%f&lon=%f&dt=%d", weatherUrl,
                item.latitude.get(), item.longitude.get(), item.dateTime.get().getTimeInMillis() / 1000);
        HttpClientHolder.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Snackbar.make(binding.snackbarPosition, R.string.text_weather_failed, Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call call, Response response) {
                final ContentValues values = WeatherValues.buildFromWeather(FishActivity.this, response,
                        item.temperatureUnit.getValue(), item.pressureUnit.getValue());
                response.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ContentValues undo = WeatherValues.applyWeatherUpdate(values, item);
                        Snackbar.make(binding.snackbarPosition, R.string.text_weather_updated, Snackbar.LENGTH_LONG)
                                .setAction(R.string.text_undo, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        WeatherValues.applyWeatherUpdate(undo, item);
                                    }
                                }).show();
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item, menu);
        menu.findItem(R.id.item_delete).setVisible(item.id.getValue() != 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.item_photo) {
            FishDiaryActions.addPhotoListener(this).onClick(null);
        } else if (id == R.id.item_weather) {
            fillWeather();
        } else if (id == R.id.item_delete) {
            delete();
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RemoteConfig.REQUEST_CODE_SELECT_LOCATION && resultCode == 200 && data != null) {
            item.setLocation(data.getDoubleArrayExtra("location_position"));
        } else if (requestCode == RemoteConfig.REQUEST_CODE_CAPTURE_IMAGES && resultCode == RESULT_OK) {
            MediaHelper.handleImageResult(this, data, new ResultCallback<Uri>() {
                @Override
                public void onResult(@NonNull final Uri uri) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PermissionHelper.requestStorageAndAdd(FishActivity.this, Collections.singletonList(uri));
                        }
                    });
                }
            });
        } else if (requestCode == RemoteConfig.REQUEST_CODE_SELECT_IMAGES && resultCode == RESULT_OK && data != null) {
            images = data.getStringArrayListExtra("ImagePagerImageList");
            showImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_item;
    }

    @Override
    public String getActivityName() {
        return "FishActivity";
    }
}
