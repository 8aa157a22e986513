/*
 * Click listener that opens the main screen with a plain activity start and no result;
 * handleMenuItem creates it for the list menu item.
 */
package com.GarteNo.FishDiary.actions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.GarteNo.FishDiary.MainActivity;

final class MainListener implements View.OnClickListener
{
	final Activity activity;
	
	MainListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Intent mainInt = new Intent(activity, MainActivity.class);
		activity.startActivity(mainInt);
	}
}
