/*
 * Base screen that obtains a Google map from the layout's map fragment and keeps it in map and
 * mapReady for subclasses. It also lets the options menu switch the map type and hides the
 * navigation entry for the map. The my-location layer starts off; subclasses such as
 * LocationActivity turn it on later.
 */
package com.kb.android.toolkit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class MapActivity extends StandardActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; every use here checks it first.
     */
    protected GoogleMap map;
    protected boolean mapReady = false;

    @Override
    public String getActivityName() {
        return "Map Activity";
    }

    @Override
    public int getLayoutId() {
        return AppResources.Layout.activity_map;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map is requested only when the layout contains the map fragment. Otherwise
        // onMapReady is not triggered from here and map stays null.
        if (getSupportFragmentManager().findFragmentById(AppResources.Id.fragment_map) != null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(AppResources.Id.fragment_map);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void setupNavigationMenu(NavigationView view) {
        super.setupNavigationMenu(view);
        final MenuItem mapItem = view.getMenu().findItem(AppResources.Id.app_menu_map);
        if (mapItem != null) {
            // Hides the map entry, since this screen already is the map.
            mapItem.setVisible(false);
        }
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        mapReady = true;
        // The my-location layer starts off. LocationActivity.enableMyLocation switches it on once
        // permission handling has run.
        map.setMyLocationEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.Menus.map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        // "Satellite" uses the hybrid type, which adds labels to the imagery. Any item whose map
        // is still null, or any other id, falls through to the base handler.
        if (id == AppResources.Id.map_type_satellite && map != null) {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            handled = true;
        } else if (id == AppResources.Id.map_type_terrain && map != null) {
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            handled = true;
        } else if (id == AppResources.Id.map_type_normal && map != null) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            handled = true;
        }
        if (!handled) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Gets the {@link GoogleMap} passed to {@link #onMapReady}, or null before that.
     */
    public final GoogleMap getMap() {
        return map;
    }

}
