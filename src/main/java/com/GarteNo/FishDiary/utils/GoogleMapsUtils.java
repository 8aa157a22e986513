/*
 * Switches a GoogleMap's display type from a list selection, either directly through changeMapType
 * or through a listener built by the factory method.
 */
package com.GarteNo.FishDiary.utils;

import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.GoogleMap;

public class GoogleMapsUtils {

	public static class OnChangeMapTypeListener implements AdapterView.OnItemSelectedListener {

		private final GoogleMap mGoogleMap;

		/**
		 * The constructor is package-private, so callers outside this package get the listener
		 * from getOnChangeMapTypeListener.
		 */
		OnChangeMapTypeListener(GoogleMap googleMap) {
			mGoogleMap = googleMap;
		}

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			changeMapType(mGoogleMap, position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	public static void changeMapType(GoogleMap googleMap, int mapTypePosition) {
		// Positions 0 to 3 select normal, hybrid, satellite and terrain; any other position leaves
		// the map type unchanged.
		switch (mapTypePosition) {
			case 0:
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
			case 1:
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
			case 2:
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;
			case 3:
				googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				break;
		}
	}

	public static AdapterView.OnItemSelectedListener getOnChangeMapTypeListener(GoogleMap googleMap) {
		return new OnChangeMapTypeListener(googleMap);
	}

}
