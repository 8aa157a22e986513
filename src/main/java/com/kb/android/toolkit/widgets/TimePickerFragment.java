package com.kb.android.toolkit.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public final class TimePickerFragment extends DialogFragment {
	private int hour;
	private int minute;
	private TimePickerDialog.OnTimeSetListener listener;

	public TimePickerFragment(Calendar dateCal, TimePickerDialog.OnTimeSetListener timeSetListener) {
		// HOUR_OF_DAY runs 0 to 23, the form TimePickerDialog takes.
		this.hour = dateCal.get(Calendar.HOUR_OF_DAY);
		this.minute = dateCal.get(Calendar.MINUTE);
		
		this.listener = timeSetListener;
	}

	/**
	 * Used when the framework restores the fragment, e.g. after a rotation. The listener can't be
	 * restored with it, so the restored picker is closed.
	 */
	public TimePickerFragment() {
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

		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), listener, hour, minute, DateFormat.is24HourFormat(getActivity()));
	}

}
