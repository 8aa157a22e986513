/*
 * A FrameLayout holding a slider and a number field kept in step, over a float range from minValue
 * to maxValue in steps of stepValue, read from XML attributes. Slider progress is the count of
 * steps above minValue, and progressToValue and valueToProgress convert between the two. A drag
 * writes the formatted value into the field; edits to the field are parsed, clamped and pushed to
 * the slider through applyValue, then reported to the ValueChangedListener as text. An empty field
 * falls back to the default value, or to an empty field at progress 0.
 */
package com.kb.android.toolkit.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kb.android.toolkit.AppResources;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class SeekBarPanel extends FrameLayout {
	
	public interface ValueChangedListener
	{
		public void onValueChanged(String value);
	}

	/**
	 * Range and step used when attributes are absent; setValuesFromXml overwrites the pattern
	 * every time, with "0" when none is given.
	 */
	private float maxValue = 100;
	private float minValue = 0;
	private float stepValue = 1;
	private String formatPattern = "#";

	private DecimalFormat format;
	/**
	 * Stays null when no valueDefault attribute is set, which lets an emptied field stay empty.
	 */
	private Float defaultValue;
	ValueChangedListener valueChangedListener;

	EditText valueEdit;
	SeekBar seekBar;
	TextView minMark;
	TextView maxMark;
	TextView avrMark;

	public SeekBarPanel(Context context) {
		this(context, null);
	}

	public SeekBarPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekBarPanel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// Must run before the marks and slider are set up, since it builds format and the range
		// they use.
		setValuesFromXml(attrs);

		LayoutInflater inf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent and then added, so the layout's own root becomes a child of
		// this frame.
		View layout = inf.inflate(AppResources.Layout.seekbar_panel, null, false);

		addView(layout);

		valueEdit = (EditText) layout.findViewById(AppResources.Id.editText);
		seekBar = (SeekBar) layout.findViewById(AppResources.Id.seekBar);
		minMark = (TextView) layout.findViewById(AppResources.Id.markMin);
		maxMark = (TextView) layout.findViewById(AppResources.Id.markMax);
		avrMark = (TextView) layout.findViewById(AppResources.Id.markAvr);

		updateMarkLabels();
		
		// Slider max is the step count across the range, truncated: 0 to 100 in steps of 0.5 gives
		// 200.
		seekBar.setMax(valueToProgress(maxValue));

		// apply default values
		if (defaultValue != null) {
			applyValue(defaultValue);
		}

		// Field width in ems comes from the longest mark label; when that is over 3, one is taken
		// off for a range spanning zero and one for a decimal point: marks "-100" and "100" give
		// 3.
		int len = Math.max(minMark.getText().length(),
				maxMark.getText().length());

		if (len > 3) {
			if (minValue < 0 && maxValue > 0)
				len--;
			
			if (formatPattern.contains("."))
				len--;
		}

		valueEdit.setEms(len);

		// Attach listeners
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Ignores progress set from code, such as by applyValue, so the field and slider
				// don't echo each other.
				if (!fromUser)
					return;

				String str = format.format(progressToValue(progress));

				// Writing only changed text avoids firing the TextWatcher for nothing.
				if (!str.equals(valueEdit.getText().toString()))
					valueEdit.setText(str);

			}
		});

		valueEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// A start that more digits can still bring into the range stays as typed. If
				// clamping rewrites the text, this runs again nested, so the listener can fire
				// twice for one edit; it is given the field's text, as s still holds the old one.
				if (!isValueStart(s.toString()))
					setValueFromText(s.toString());

				// Runs after every change to the field, including text written by a slider drag.
				if (valueChangedListener != null)
				{
					valueChangedListener.onValueChanged(getValue());
				}
			}

		});
	}
	
	public void setOnValueChangedListener(ValueChangedListener listener)
	{
		this.valueChangedListener = listener;
	}
	
	private void updateMarkLabels()
	{
		minMark.setText(format.format(minValue));
		maxMark.setText(format.format(maxValue));
		avrMark.setText(format.format((minValue + maxValue) / 2));
	}

	/**
	 * Each numeric attribute is read as a float first and falls back to an int read if that
	 * throws. Defaults are max 100, min 0, step 1, which null attributes (a panel made in code)
	 * keep.
	 */
	private void setValuesFromXml(AttributeSet attrs) {
		if (attrs != null) try {
			this.maxValue = attrs.getAttributeFloatValue(
					"http://schemas.droid-library.net/res/android", "valueMax",
					100);
		} catch (RuntimeException e) {
			this.maxValue = attrs.getAttributeIntValue(
					"http://schemas.droid-library.net/res/android", "valueMax",
					100);
		}

		if (attrs != null) try {
		this.minValue = attrs.getAttributeFloatValue(
				"http://schemas.droid-library.net/res/android", "valueMin", 0);
		}
		catch (RuntimeException e) {
			this.minValue = attrs.getAttributeIntValue(
					"http://schemas.droid-library.net/res/android", "valueMin",
					0);
		}

		if (attrs != null) try
		{
			this.stepValue = attrs.getAttributeFloatValue(
					"http://schemas.droid-library.net/res/android",
					"valueStep", 1);
		}
		catch (RuntimeException e) {
			this.stepValue = attrs.getAttributeIntValue(
					"http://schemas.droid-library.net/res/android", 
					"valueStep", 1);
		}

		this.formatPattern = attrs == null ? null : attrs.getAttributeValue(
				"http://schemas.droid-library.net/res/android", "valueFormat");
		// A missing or empty pattern shows whole numbers.
		if (this.formatPattern == null || formatPattern.length() == 0)
			this.formatPattern = "0";

		this.format = new DecimalFormat(formatPattern);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// The separator is '.' whatever the locale, which is why the string setters turn commas
		// into dots before parsing.
		symbols.setDecimalSeparator('.');
		this.format.setDecimalFormatSymbols(symbols);

		String def = attrs == null ? null : attrs.getAttributeValue(
				"http://schemas.droid-library.net/res/android",
				"valueDefault");
		if (def != null && def.length() > 0) {
			
			try
			{
			this.defaultValue = attrs.getAttributeFloatValue(
					"http://schemas.droid-library.net/res/android",
					"valueDefault", minValue);
			}
			catch (RuntimeException e)
			{
				this.defaultValue = (float) attrs.getAttributeIntValue(
						"http://schemas.droid-library.net/res/android",
						"valueDefault", (int) minValue);
			}
		}
	}

	/**
	 * True for typed text that more digits can still bring into the range: a lone minus sign when
	 * the range has negatives, or 1 towards a minimum of 10 (-1 towards a maximum of -10).
	 */
	private boolean isValueStart(String text) {
		try {
			float v = format.parse(text).floatValue();
			return (v >= 0 && v < minValue) || (v <= 0 && v > maxValue);
		} catch (ParseException e) {
			return minValue < 0 && text.equals("-");
		}
	}

	private void setValueFromText(String text) {
		if (text.length() > 0) {
			try {
				float v = format.parse(text).floatValue();
				applyValue(v);
			} catch (ParseException e) {
				// Unparsable text is replaced by the value the slider currently shows.
				applyValue(progressToValue(seekBar.getProgress()));
			}
		} else {
			restoreDefault();
		}

	}

	private void applyValue(float value) {
		// Clamps into the range before moving the slider: with 0 to 100, 150 becomes 100 and -5
		// becomes 0.
		if (value < minValue)
			value = minValue;

		if (value > maxValue)
			value = maxValue;

		seekBar.setProgress(valueToProgress(value));

		String str = format.format(value);

		if (!str.equals(valueEdit.getText().toString()))
			valueEdit.setText(str);
	}

	protected final float progressToValue(int progress) {
		// With min -10 and step 0.5, progress 3 maps to -8.5.
		return minValue + progress * stepValue;
	}

	private int valueToProgress(float value) {
		// The cast truncates toward zero, so a value between steps lands on the lower step: 7.9
		// with min 0 and step 1 gives progress 7.
		return (int) ((value - minValue) / stepValue);
	}

	public String getValue() {
		// Returns the field's text, not a parsed number, so it can be empty or a partial entry
		// such as "-".
		return valueEdit.getText().toString();
	}
	
	public void setValue(float value)
	{
		applyValue(value);
	}

	public void setValue(String value) {
		try {
			value = value.replace(",", ".");
			// Text that still fails to parse is ignored and the panel keeps its value.
			applyValue(format.parse(value).floatValue());
		} catch (ParseException e) {

		}
	}
	
	public void setMaxValue(String maxValue)
	{
		try {
			maxValue = maxValue.replace(",", ".");
			setMaxValue(format.parse(maxValue).floatValue());
		} catch (ParseException e) {

		}
	}
	
	public void setMaxValue(float max)
	{
		maxValue = max;
		// Recomputes the slider scale and labels, then re-clamps the current text into the new
		// range, or restores the default if the field is empty.
		seekBar.setMax(valueToProgress(maxValue));
		updateMarkLabels();
		
		if (valueEdit.getText().length() > 0)
			setValueFromText(valueEdit.getText().toString());
		else
			restoreDefault();
		
		
	}
	
	public void setMinValue(String minValue)
	{
		try {
			minValue = minValue.replace(",", ".");
			setMinValue(format.parse(minValue).floatValue());
		} catch (ParseException e) {

		}
	}
	
	public void setMinValue(float min)
	{
		minValue = min;
		// The slider max depends on minValue too, since progress counts steps above the minimum.
		seekBar.setMax(valueToProgress(maxValue));
		updateMarkLabels();
		
		if (valueEdit.getText().length() > 0)
			setValueFromText(valueEdit.getText().toString());
		else
			restoreDefault();
	}
	
	private void restoreDefault() {
		if (this.defaultValue != null) {
			applyValue(this.defaultValue.floatValue());
		} else {
			// Without a default the slider goes to its start and the field is emptied, so getValue
			// then returns an empty string.
			seekBar.setProgress(0);

			if (valueEdit.getText().toString().length() != 0)
				valueEdit.setText("");
		}
	}

}
