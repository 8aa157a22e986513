package com.kb.android.toolkit.widgets;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * The date is copied out of dateCal here, so later changes to that Calendar are not seen.
 */
@SuppressLint("ValidFragment")
public final class DatePickerFragment extends DialogFragment {
	private DatePickerDialog.OnDateSetListener listener;
	
	
	private int year;
	private int month;
	private int day;

	public DatePickerFragment(Calendar dateCal, DatePickerDialog.OnDateSetListener dateSetListener) {
		
		this.year = dateCal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, as DatePickerDialog also expects, so it is passed through
		// unchanged.
		this.month = dateCal.get(Calendar.MONTH);
		this.day = dateCal.get(Calendar.DATE);
		
		this.listener = dateSetListener;
	}

	/**
	 * Used when the framework restores the fragment, e.g. after a rotation. The listener can't be
	 * restored with it, so the restored picker is closed.
	 */
	public DatePickerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listener == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), listener, year, month, day);
	}

}
