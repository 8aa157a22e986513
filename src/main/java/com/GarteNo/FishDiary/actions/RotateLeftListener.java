/*
 * Click listener that turns the photo on the pager's current page a quarter turn through
 * rotatePhoto. It uses the activity and pager it was built with on every click, and it discards
 * the caught exception itself.
 */
package com.GarteNo.FishDiary.actions;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.GarteNo.FishDiary.R;

import java.io.IOException;

public final class RotateLeftListener implements View.OnClickListener
{
	final Activity activity;
	final ViewPager pager;
	
	public RotateLeftListener(Activity activity, ViewPager pager) {
		this.activity = activity;
		this.pager = pager;
	}
	
	/**
	 * Direction 0 turns left. A read or write failure shows the save error.
	 */
	@Override
	public final void onClick(View v) {
		try {
			FishDiaryActions.rotatePhoto(activity, pager, 0);
		} catch(IOException e) {
			Toast.makeText(activity, R.string.error_save_photo, Toast.LENGTH_SHORT).show();
		}
	}
}
