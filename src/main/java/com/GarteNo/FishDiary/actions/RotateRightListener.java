package com.GarteNo.FishDiary.actions;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.IOException;

public final class RotateRightListener implements View.OnClickListener
{
	final Activity activity;
	final ViewPager pager;
	
	public RotateRightListener(Activity activity, ViewPager pager) {
		this.activity = activity;
		this.pager = pager;
	}
	
	/**
	 * Direction 1 turns right. Read or write failures are swallowed, so the user sees nothing.
	 */
	@Override
	public final void onClick(View v) {
		try {
			FishDiaryActions.rotatePhoto(activity, pager, 1);
		} catch(IOException e) {
			// Ignored
		}
	}
}
