/*
 * Shows diary records on a Google map and sends taps on it to the record and POI screens. Once the
 * map is ready, a cursor loader queries the records. onLoadFinished then rebuilds one marker per
 * record that has a location, fills fishMarkerIds and fits the camera to those markers. POI
 * markers are drawn by PoiRepository.loadMarkers, which is handed poiMarkerIds. The click
 * listeners use these two maps to turn a tapped marker back into a record or POI id. Tapping empty
 * map adds a temporary marker and a snackbar that offers a new record at that spot, and
 * onActivityResult reloads the affected markers when the other screens return.
 */
package com.GarteNo.FishDiary;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import com.GarteNo.FishDiary.actions.FishDiaryActions;
import com.GarteNo.FishDiary.config.RemoteConfig;
import com.GarteNo.FishDiary.data.DiaryHelper;
import com.GarteNo.FishDiary.data.poi.PoiRepository;
import com.GarteNo.FishDiary.data.provider.DiaryContract;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.kb.android.toolkit.MapActivity;
import com.kb.android.toolkit.location.CoordinateFormatter;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The loader callbacks are raw-typed, so onLoadFinished receives an Object and casts it to the
 * Cursor that onCreateLoader's CursorLoader produces.
 */
public class MainMapActivity extends MapActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Maps each record marker to its diary record id. It is cleared and refilled on every load, so
     * it holds only the record markers now on the map. The info window listener reads it to open
     * FishActivity.
     */
    private HashMap<Marker, Long> fishMarkerIds = new HashMap<>();
    /**
     * Maps each POI marker to its POI id. It is passed to PoiRepository.loadMarkers along with the
     * map, and both click listeners read it to open PoiViewActivity.
     */
    private HashMap<Marker, Long> poiMarkerIds = new HashMap<>();

    @Override
    public void onLoadFinished(Loader loader,
            Object data) {

        Cursor cursor = (Cursor) data;
        // A result can arrive while there is no map. In that case nothing is drawn and the
        // existing markers are left as they are.
        if (getMap() == null) {
            return;
        }

        // update marker ids hash together with markers
        if (fishMarkerIds != null && fishMarkerIds.size() > 0) {
            for (Marker marker : fishMarkerIds.keySet()) {
                marker.remove();
            }
            fishMarkerIds.clear();
        }
        // A closed or empty cursor stops here, after the record markers are cleared, and the
        // camera stays where it was.
        if (cursor.isClosed() || cursor.getCount() <= 0) {
            return;
        }

        final GoogleMap map = getMap();
        for (Marker marker : fishMarkerIds.keySet()) {
            marker.remove();
        }
        fishMarkerIds.clear();

        // show fishes as markers on the map
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        boolean allZeroes = true;
        int idColumnIndex = cursor.getColumnIndex(DiaryContract.RecordTable.RecordColumn.ID
                .columnName);
        int latColumnIndex = cursor.getColumnIndex(DiaryContract.RecordTable.RecordColumn
                .LOCATION_LATITUDE.columnName);
        int longColumnIndex = cursor.getColumnIndex(DiaryContract.RecordTable.RecordColumn
                .LOCATION_LONGITUDE.columnName);
        // Rewinds before iterating, because the loader can deliver the same cursor again after it
        // has already been read to the end.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {

            // show marker
            Long latitude = cursor.getLong(latColumnIndex);
            Long longitude = cursor.getLong(longColumnIndex);
            // A zero in either coordinate counts as no location. Such a record gets no marker and
            // does not widen the camera bounds.
            if (latitude != 0 && longitude != 0) {
                double lat = latitude / 1e6;
                double lon = longitude / 1e6;
                LatLng latLng = new LatLng(lat, lon);
                ContentValues cv = new ContentValues();
                // Copies the row into ContentValues so the optional columns can be read by name,
                // returning null when a value is absent.
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                final String datetimeTitle;
                Long datetime = cv.getAsLong(DiaryContract.RecordTable.RecordColumn
                        .DATETIME.columnName);
                if (datetime != null) {
                    // The stored time is in seconds and Date expects milliseconds, so 86400
                    // becomes 86400000.
                    Date date = new Date(datetime * 1000);
                    datetimeTitle = DateFormat.getDateInstance().format(date);
                } else {
                    datetimeTitle = "";
                }
                // Builds the catch text. With fish Pike, weight 2, a unit labelled kg and count 3,
                // the result is Pike, 2 kg, 3 followed by the amount abbreviation. Nothing is
                // added when no catch fish is set, even if a weight or count exists.
                String catchTitle = "";
                String catchFish = cv.getAsString(DiaryContract.RecordTable.RecordColumn
                        .CATCH_FISH.columnName);
                if (catchFish != null && catchFish.length() > 0) {
                    String catchWeight = cv.getAsString(DiaryContract.RecordTable.RecordColumn
                            .CATCH_WEIGHT.columnName);
                    String catchWeightUnit = cv.getAsString(
                            DiaryContract.RecordTable.RecordColumn.CATCH_WEIGHT_UNIT.columnName);
                    if (catchWeight != null && catchWeight.length() > 0) {
                        if (catchWeightUnit != null && catchWeightUnit.length() > 0) {
                            catchWeightUnit = DiaryHelper.getUnitLabel(MainMapActivity.this,
                                    catchWeightUnit);
                            catchWeight = catchWeight + " " + catchWeightUnit;
                            // The trim removes the trailing space if the unit label lookup returns
                            // an empty string.
                            catchWeight = catchWeight.trim();
                        }
                        catchTitle = catchFish + ", " + catchWeight;
                    } else {
                        catchTitle = catchFish;
                    }
                    String catchCount = cv.getAsString(
                            DiaryContract.RecordTable.RecordColumn.CATCH_COUNT.columnName);
                    String amountAbbr = getString(R.string.amount_abbr);
                    if (catchCount != null && catchCount.length() > 0) {
                        catchTitle = catchTitle + ", " + catchCount + " " + amountAbbr;
                    }
                }
                // The semicolon separates the catch text from the trophy text, which follows with
                // no space.
                if (catchTitle.length() > 0) {
                    catchTitle = catchTitle + ";";
                }

                // Builds the trophy text: fish, then size with its translated length unit, then
                // weight with its unit label, for example Perch, 30 cm, 1 kg. It stays empty when
                // no trophy fish is set.
                String trophyTitle = "";
                String trophyFish = cv.getAsString(DiaryContract.RecordTable.RecordColumn
                        .TROPHY_FISH.columnName);
                if (trophyFish != null && trophyFish.length() > 0) {
                    String trophySize = cv.getAsString(
                            DiaryContract.RecordTable.RecordColumn.TROPHY_SIZE.columnName);
                    String trophySizeUnit = cv.getAsString(
                            DiaryContract.RecordTable.RecordColumn.TROPHY_SIZE_UNIT.columnName);
                    if (trophySize != null && trophySize.length() > 0) {
                        if (trophySizeUnit != null && trophySizeUnit.length() > 0) {
                            // Length units are translated between the two string arrays, while
                            // weight units go through getUnitLabel.
                            trophySizeUnit = DiaryHelper.translateUnit(MainMapActivity
                                            .this, trophySizeUnit,
                                    R.array.lengthPreferenceUnit,
                                    R.array.lengthUnit);
                            trophySize = trophySize + " " + trophySizeUnit;
                            trophySize = trophySize.trim();
                        }
                        trophyTitle = trophyFish + ", " + trophySize;
                    } else {
                        trophyTitle = trophyFish;
                    }
                    String trophyWeight = cv.getAsString(
                            DiaryContract.RecordTable.RecordColumn.TROPHY_WEIGHT.columnName);
                    String trophyWeightUnit = cv.getAsString(
                            DiaryContract.RecordTable.RecordColumn.TROPHY_WEIGHT_UNIT.columnName);
                    if (trophyWeight != null && trophyWeight.length() > 0) {
                        if (trophyWeightUnit != null && trophyWeightUnit.length() > 0) {
                            trophyWeightUnit = DiaryHelper.getUnitLabel(MainMapActivity.this,
                                    trophyWeightUnit);
                            trophyWeight = trophyWeight + " " + trophyWeightUnit;
                            trophyWeight = trophyWeight.trim();
                        }
                        trophyTitle = trophyTitle + ", " + trophyWeight;
                    }
                }
                // Either part may be empty. With both set, the snippet reads like Pike, 2
                // kg;Perch, 30 cm.
                String snippet = catchTitle + trophyTitle;
                MarkerOptions markerOptions = new MarkerOptions();
                // marker title and snippet
                markerOptions.title(datetimeTitle);
                markerOptions.snippet(snippet);
                Marker fishMarker = map.addMarker(markerOptions.position(latLng));
                // This is cleared only after a marker is actually added, so the bounds builder is
                // built only when it holds at least one point.
                allZeroes = false;

                long id = cursor.getLong(idColumnIndex);
                // Storing the id against the marker lets the info window listener open the
                // matching record.
                fishMarkerIds.put(fishMarker, id);
                boundsBuilder.include(latLng);
            }
        }
        // fit the camera to the markers
        LatLngBounds bounds = null;
        // LatLngBounds.Builder.build throws when no point was included, so bounds stays null when
        // every row was skipped.
        if (!allZeroes) {
            bounds = boundsBuilder.build();
        }

        if (bounds != null) {
            // Converts 20 dp to pixels for the current display, keeping the outermost markers away
            // from the screen edges.
            int padding =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                            getResources().getDisplayMetrics());
            map.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            bounds,
                            padding));
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_main_map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title matches the navigation entry that setupNavigationMenu marks as checked for
        // this screen.
        setTitle(R.string.text_map_type_normal);

        // Either floating button may be missing from the layout, so each listener is attached only
        // when its view is found.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(FishDiaryActions.fishAddListener(this));
        }

        {
            FloatingActionButton poiButton = (FloatingActionButton) findViewById(R.id.poi);
            if (poiButton != null) {
                poiButton.setOnClickListener(FishDiaryActions.poiEditListener(this));
            }
        }
    }

    @Override
    public final void setupNavigationMenu(NavigationView navigationView) {
        super.setupNavigationMenu(navigationView);

        // The order values 10, 15 and 20 keep the create, map and list entries in that sequence.
        MenuItem item = navigationView.getMenu().add(0, R.id.app_menu_add, 10,
                R.string.text_create_record);
        item.setIcon(R.drawable.ic_add_white_24dp);

        item = navigationView.getMenu().add(0, R.id.app_menu_map, 15,
                R.string.text_map_type_normal);
        item.setIcon(R.drawable.ic_map_white_24dp);
        // The map entry is this screen, so it is shown checked and disabled instead of reopening
        // it.
        item.setEnabled(false);
        item.setChecked(true);

        item = navigationView.getMenu().add(0, R.id.app_menu_list, 20, R.string.text_list);
        item.setIcon(R.drawable.ic_nav_fishing_diary_overlay);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The base class handles the item first. Anything it leaves goes to FishDiaryActions, and
        // the event is always reported as handled.
        boolean result = super.onNavigationItemSelected(menuItem);
        if (result) {
            return true;
        }

        FishDiaryActions.handleMenuItem(menuItem.getItemId(), this);
        return true;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Records are loaded only once the map exists, so onLoadFinished normally has a map to
        // draw on. initLoader reuses an existing loader with id 0 rather than querying again.
        getSupportLoaderManager().initLoader(0, null, this);

        PoiRepository.loadMarkers(this.getApplicationContext(), googleMap, poiMarkerIds);

        GoogleMap map = getMap();
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public final void onInfoWindowClick(Marker marker) {

                // record
                if (fishMarkerIds != null && fishMarkerIds.containsKey(marker)) {
                    Intent intent = new Intent(MainMapActivity.this, FishActivity.class);
                    // REQUEST_CODE_UPDATE makes onActivityResult reload the records when
                    // FishActivity returns data.
                    intent.putExtra("item-id", fishMarkerIds.get(marker));
                    startActivityForResult(intent, RemoteConfig.REQUEST_CODE_UPDATE);
                }

                // poi
                if (poiMarkerIds != null && poiMarkerIds.containsKey(marker)) {
                    Intent intent = new Intent(MainMapActivity.this, PoiViewActivity.class);
                    intent.putExtra("id", poiMarkerIds.get(marker));
                    startActivity(intent);
                }
            }
        });

        // Returning true for a POI marker consumes the click: the map shows no info window and
        // does not move the camera, and the POI screen opens at once. Other markers return false
        // and get the default info window.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public final boolean onMarkerClick(Marker marker) {

                // poi
                if (poiMarkerIds != null && poiMarkerIds.containsKey(marker)) {
                    Intent intent = new Intent(MainMapActivity.this, PoiViewActivity.class);
                    intent.putExtra("id", poiMarkerIds.get(marker));
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        // offer to create a new record at the clicked location
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public final void onMapClick(final LatLng latLng) {
                MarkerOptions markerOptions = new MarkerOptions();
                // marker icon and title
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(240));
                markerOptions.title(getString(R.string.text_create_record));
                // This marker exists only while its snackbar is showing.
                final Marker marker = getMap().addMarker(markerOptions.position(latLng));

                View rootView = findViewById(R.id.snackbarPosition);
                if (rootView != null) {
                    // Converts back to integer microdegrees for CoordinateFormatter. The cast
                    // truncates, so 55.7512349 becomes 55751234.
                    int latitude = (int) (latLng.latitude * 1e6);
                    int longitude = (int) (latLng.longitude * 1e6);
                    Snackbar snackbar = Snackbar.make(
                            rootView,
                            CoordinateFormatter.formatCoordinates(latitude, longitude),
                            Snackbar.LENGTH_LONG);
                    snackbar
                            .setAction(R.string.text_create_record, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MainMapActivity.this,
                                            FishActivity.class);
                                    // The tapped point is passed on so the new record opens with
                                    // this location; REQUEST_CODE_INSERT triggers a reload on return.
                                    intent.putExtra("location", latLng);
                                    startActivityForResult(intent, RemoteConfig.REQUEST_CODE_INSERT);
                                }
                            })
                            .setCallback(new Snackbar.Callback() {
                                @Override
                                public final void onDismissed(Snackbar snackbar, int event) {
                                    // onDismissed runs on every dismissal, including timeout,
                                    // swipe and pressing the action, so the temporary marker is
                                    // removed each time.
                                    marker.remove();
                                }
                            })
                            .show();
                }
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With null projection, selection and sort order, the query returns every column of every
        // record in the provider's default order.
        return new CursorLoader(this, DiaryContract.RecordTable.CONTENT_URI,
                null, null, null, null);
    }

    /**
     * Markers stay on the map when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 5001 and 5002 reload the POI markers, whatever the result code is.
        if (requestCode == 5001 ||
                requestCode == 5002) {
            PoiRepository.loadMarkers(this.getApplicationContext(), getMap(), poiMarkerIds);
        }
        // Record markers reload only when the record screen returned an Intent; a return without
        // data keeps the current markers. restartLoader discards the previous result and queries
        // again.
        if (data != null && (requestCode == RemoteConfig.REQUEST_CODE_INSERT || requestCode ==
                RemoteConfig.REQUEST_CODE_UPDATE)) {
            this.getSupportLoaderManager().restartLoader(0, null, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
