/*
 * Cursor adapter that passes every text binding through mDatabaseSource.translate, from a source
 * language code to the device's default language. Translation is skipped when the two codes are
 * equal. The device language is captured once at construction, so a later change is not seen by
 * this instance.
 */
package com.AlvoRa.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.AlvoRa.Database.BaseDatabaseSource;

import java.util.HashMap;
import java.util.Locale;

public class IntlBaseCursorAdapter extends BaseCursorAdapter {

	protected BaseDatabaseSource mDatabaseSource;
	protected String mSourceLocale, mResultLocale;
	
	public IntlBaseCursorAdapter(Context context, int layout, Cursor c, HashMap<String, Integer> binderMap, BaseDatabaseSource databaseSource, String sourceLocale) {
		super(context, layout, c, binderMap);
		mDatabaseSource = databaseSource;
		mSourceLocale = sourceLocale;
		mResultLocale = Locale.getDefault().getLanguage();
	}
	
	public IntlBaseCursorAdapter(Context context, int layout, Cursor c, HashMap<String, Integer> binderMap, BaseDatabaseSource databaseSource) {
		// Source language defaults to "ru".
		this(context, layout, c, binderMap, databaseSource, "ru");
	}

	@Override
	protected void bindText(TextView view, View parentView, Cursor cursor, int textViewId, String column, String prependValue, String appendValue) {
		String value = "";
		int columnIndex = cursor.getColumnIndex(column);
		if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
			value = cursor.getString(columnIndex);
			// For example, source "ru" on an "en" device calls translate(value, "ru", "en"). The
			// prefix and suffix are added afterwards, so they are never translated.
			if(!mSourceLocale.equals(mResultLocale)){
				value = mDatabaseSource.translate(value, mSourceLocale, mResultLocale);
			}
			value = prependValue + value + appendValue;
		}
		view.setText(value);
	}
	
}
