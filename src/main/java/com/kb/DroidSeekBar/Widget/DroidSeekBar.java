/*
 * A compound widget that pairs a SeekBar with an editable text field and three labels for the
 * minimum, maximum and midpoint of a float range, mapping that range onto integer seek positions
 * by a fixed step. The constructor reads the range and format from XML attributes, inflates the
 * layout, fills the labels and seek maximum, applies any default, and wires two listeners. Moving
 * the bar writes the formatted value into the text; confirming the text parses it and routes it
 * through updateValue, which clamps it and updates both views.
 */
package com.kb.DroidSeekBar.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kb.DroidSeekBar.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class DroidSeekBar extends FrameLayout
{
	private static final String NS_CUSTOM = "http://schemas.droid-library.net/res/android";

	SeekBar mSeekBar;

	TextView mMarkMin;
	TextView mMarkMax;
	TextView mMarkAvr;

	EditText mSeekBarText;

	private float mValueMax = 100;
	private float mValueMin = 0;
	private float mValueStep = 1;
	/**
	 * Null means no default was given; reset then clears the field instead of applying a value.
	 */
	private Float mValueDefault;
	private String mValueFormat = "#";
	private DecimalFormat mValueFormatter;

	public DroidSeekBar(Context context)
	{
		this(context, null);
	}

	public DroidSeekBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DroidSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Must run before the layout work below, because updateMarks and the seek maximum need the
		// range and the formatter it sets.
		setValuesFromXml(attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// inflate the Layout
		View view = inflater.inflate(R.layout.droidseekbar, null, false);

		// add the layout to this element
		addView(view);

		// get the views
		mSeekBarText = (EditText) view.findViewById(R.id.editText);
		mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);

		mMarkMin = (TextView) view.findViewById(R.id.markMin);
		mMarkMax = (TextView) view.findViewById(R.id.markMax);
		mMarkAvr = (TextView) view.findViewById(R.id.markAvr);

		updateMarks();

		// set MaxProgress and Default Value
		mSeekBar.setMax(valueToPosition(mValueMax));

		if (mValueDefault != null)
		{
			updateValue(mValueDefault);
		}

		// set EditText width
		int ems = Math.max(mMarkMin.getText().length(), mMarkMax.getText().length());
		if (ems > 3)
		{
			if (mValueMin < 0 && mValueMax > 0)
			{
				ems--;
			}
			if (mValueFormat.contains("."))
			{
				ems--;
			}
		}
		mSeekBarText.setEms(ems);

		// event handlers
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Shows the step-snapped value, so with min 0 and step 0.5, position 4 displays
				// 2.0 as the format allows.
				mSeekBarText.setText(mValueFormatter.format(positionToValue(progress)));
			}
		});

		mSeekBarText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				// A null event is accepted because IME actions can arrive without a key event;
				// Shift+Enter is excluded below.
				if (event == null || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					if (event == null || !event.isShiftPressed())
					{
						String textValue = view.getText().toString();
						setValueFromText(textValue);
					}
				}
				return false; // pass on to other listeners.
			}
		});
	}

	private void updateMarks()
	{
		mMarkMin.setText(mValueFormatter.format(mValueMin));
		mMarkMax.setText(mValueFormatter.format(mValueMax));
		mMarkAvr.setText(mValueFormatter.format((mValueMin + mValueMax) / 2));
	}

	private void setValuesFromXml(AttributeSet attrs)
	{
		// Each range attribute is read as a float, falling back to an integer read if that throws;
		// without attrs the field keeps its initializer.
		if (attrs != null) try
		{
			mValueMax = attrs.getAttributeFloatValue(NS_CUSTOM, "valueMax", 100);
		}
		catch (RuntimeException e)
		{
			mValueMax = attrs.getAttributeIntValue(NS_CUSTOM, "valueMax", 100);
		}

		if (attrs != null) try
		{
			mValueMin = attrs.getAttributeFloatValue(NS_CUSTOM, "valueMin", 0);
		}
		catch (RuntimeException e)
		{
			mValueMin = attrs.getAttributeIntValue(NS_CUSTOM, "valueMin", 0);
		}

		if (attrs != null) try
		{
			mValueStep = attrs.getAttributeFloatValue(NS_CUSTOM, "valueStep", 1);
		}
		catch (RuntimeException e)
		{
			mValueStep = attrs.getAttributeIntValue(NS_CUSTOM, "valueStep", 1);
		}

		mValueFormat = attrs == null ? null : attrs.getAttributeValue(NS_CUSTOM, "valueFormat");
		if (mValueFormat == null || mValueFormat.length() == 0)
		{
			mValueFormat = "0";
		}
		mValueFormatter = new DecimalFormat(mValueFormat);
		DecimalFormatSymbols s = new DecimalFormatSymbols();
		// Fixing the separator to '.' makes parsing locale-independent, which is why the string
		// setters replace ',' with '.', turning "1,5" into 1.5.
		s.setDecimalSeparator('.');
		mValueFormatter.setDecimalFormatSymbols(s);

		String defaultValue = attrs == null ? null : attrs.getAttributeValue(NS_CUSTOM, "valueDefault");
		if (defaultValue != null && defaultValue.length() > 0)
		{
			try
			{
				mValueDefault = attrs.getAttributeFloatValue(NS_CUSTOM, "valueDefault", mValueMin);
			}
			catch (RuntimeException e)
			{
				mValueDefault = (float) attrs.getAttributeIntValue(NS_CUSTOM, "valueDefault", (int) mValueMin);
			}
		}
	}

	private void setValueFromText(String textValue)
	{
		// Empty text falls back to the minimum; text that fails to parse restores the value of the
		// current seek position.
		if (textValue.length() > 0)
		{
			try
			{
				float newValue = mValueFormatter.parse(textValue).floatValue();
				updateValue(newValue);
			}
			catch (ParseException e1)
			{
				updateValue(positionToValue(mSeekBar.getProgress()));
			}
		}
		else
		{
			updateValue(mValueMin);
		}
	}

	protected void updateValue(float newValue)
	{
		if (newValue < mValueMin)
		{
			newValue = mValueMin;
		}
		if (newValue > mValueMax)
		{
			newValue = mValueMax;
		}

		// Setting progress may fire onProgressChanged, which writes the step-snapped value, but
		// the next line overwrites it with the clamped unsnapped value. With step 0.5 and input
		// 2.3, the bar sits at position 4 while the text keeps 2.3 as the format allows.
		mSeekBar.setProgress(valueToPosition(newValue));
		mSeekBarText.setText(mValueFormatter.format(newValue));
	}

	protected float positionToValue(int position)
	{
		return mValueMin + (float) position * mValueStep;
	}

	protected int valueToPosition(float value)
	{
		// Positions are step counts from the minimum, truncated toward zero: min 0, step 0.5,
		// value 2.3 gives 4.6, hence 4.
		return (int) ((value - mValueMin) / mValueStep);
	}

	public String getValue()
	{
		// Returns the displayed text, which is empty after reset when no default exists.
		return mSeekBarText.getText().toString();
	}

	public void setValue(float value)
	{
		updateValue(value);
	}

	public void setValue(String value)
	{
		try
		{
			float newValue = mValueFormatter.parse(value.replace(",", ".")).floatValue();
			updateValue(newValue);
		}
		catch (ParseException e)
		{// ignore
		}
	}

    public void setMaxValue(String maxValue)
    {
        try
        {
            float newValue = mValueFormatter.parse(maxValue.replace(",", ".")).floatValue();
            setMaxValue (newValue);
        }
        catch (ParseException e)
        {// ignore
        }
    }

	public void setMaxValue(float maxValue )
	{
		mValueMax = maxValue;

        mSeekBar.setMax(valueToPosition(mValueMax));

        updateMarks();
        // Re-applies the current text so it is clamped into the new range and the bar moves to
        // match.
        if (mSeekBarText.getText().length() > 0)
        {
            setValueFromText(mSeekBarText.getText().toString());
        }
        else
        {
            reset();
        }
	}

    public void setMinValue(String minValue)
    {
        try
        {
            float newValue = mValueFormatter.parse(minValue.replace(",", ".")).floatValue();
            setMinValue (newValue);
        }
        catch (ParseException e)
        {// ignore
        }
    }

    public void setMinValue(float minValue )
    {
        mValueMin = minValue;

        // Recomputed because positions are offsets from the minimum: raising min from 0 to 20 with
        // max 100 and step 1 shrinks the maximum position from 100 to 80.
        mSeekBar.setMax(valueToPosition(mValueMax));

        updateMarks();
        if (mSeekBarText.getText().length() > 0)
        {
            setValueFromText(mSeekBarText.getText().toString());
        }
        else
        {
            reset();
        }
    }

	public void reset()
	{
		if (mValueDefault != null)
		{
			updateValue(mValueDefault);
		}
		else
		{
			mSeekBar.setProgress(0);
			mSeekBarText.setText("");
		}
	}

}
