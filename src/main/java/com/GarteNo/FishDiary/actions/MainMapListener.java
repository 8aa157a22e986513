/*
 * Click listener that opens the map screen with a plain activity start and no result;
 * handleMenuItem creates it for the map menu item.
 */
package com.GarteNo.FishDiary.actions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.GarteNo.FishDiary.MainMapActivity;

final class MainMapListener implements View.OnClickListener {
	final Activity activity;
	
	MainMapListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Intent mainInt = new Intent(activity, MainMapActivity.class);
		activity.startActivity(mainInt);
	}
}
