/*
 * Click listener that opens the place editor for one place. It passes the place's id as the id
 * extra and expects a result under request code 5002.
 */
package com.GarteNo.FishDiary.actions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.GarteNo.FishDiary.PoiEditActivity;

public final class PoiEditListener implements View.OnClickListener {
	final Activity activity;
	final Long id;
	
	public PoiEditListener(Activity activity, Long id) {
		this.activity = activity;
		this.id = id;
	}
	
	@Override
	public final void onClick(View v) {
		Intent mapInt = new Intent(activity, PoiEditActivity.class).putExtra("id", id);
		activity.startActivityForResult(mapInt, 5002);
 	}
}
