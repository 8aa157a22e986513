package com.AlvoRa.Widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    /**
     * Expects dots as separators; other input falls back to today. SimpleDateFormat is lenient by
     * default, so an out-of-range month or day rolls over instead of failing.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    private Calendar date;
    private String dateString;
    DatePickerDialog.OnDateSetListener mDateSetListener;


    /**
     * dateString must not be null; parse would throw NullPointerException, which the
     * ParseException fallback does not catch.
     */
    public DatePickerFragment(String dateString, DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateString = dateString;
        mDateSetListener = dateSetListener;
        date = Calendar.getInstance();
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
        if (mDateSetListener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Fall back to the current date when the string can't be parsed
        try {
            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
            date.setTime(dateFormat.parse(dateString));
        } catch (ParseException e) {
            date.setTimeInMillis(System.currentTimeMillis());
        }

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), mDateSetListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
    }

}
