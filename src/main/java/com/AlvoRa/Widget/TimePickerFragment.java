package com.AlvoRa.Widget;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePickerFragment extends DialogFragment  {

	/**
	 * Parses 24-hour "HH:mm". Input that does not match falls back to the current time.
	 */
	final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private Calendar time;
    private String timeString;
	TimePickerDialog.OnTimeSetListener mTimeSetListener;


	/**
	 * timeString must not be null; parse would throw NullPointerException, which the fallback does
	 * not catch.
	 */
	public TimePickerFragment(String timeString, TimePickerDialog.OnTimeSetListener timeSetListener) {
        this.timeString = timeString;
        mTimeSetListener = timeSetListener;
        time = Calendar.getInstance();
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
        if (mTimeSetListener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Fall back to the current time when the string can't be parsed
        try {
            // The parsed value carries the epoch date, but only HOUR_OF_DAY and MINUTE are read.
            // The 12/24-hour display follows the device setting, not this format.
            time.setTime(timeFormat.parse(timeString));
        } catch (ParseException e) {
            time.setTimeInMillis(System.currentTimeMillis());
        }

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), mTimeSetListener, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
    }

}
