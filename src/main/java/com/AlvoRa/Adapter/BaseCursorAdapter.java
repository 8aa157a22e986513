/*
 * Binds each cursor row into an inflated layout by walking a map from column name to view id. Text
 * views get the column string and image views get an asset path loaded asynchronously through
 * Universal Image Loader, with an optional spinner tagged "LOADING" shown while loading. bindView
 * calls only bindText and bindImage; the date, media thumbnail and location helpers are for
 * subclasses to call on specific columns.
 */
package com.AlvoRa.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.AlvoRa.Utils.LocationUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BaseCursorAdapter extends ResourceCursorAdapter {

	/**
	 * Keys are cursor column names and values are view ids in the row layout; it must be non-null
	 * before bindView runs, or iterating it throws NullPointerException.
	 */
	protected HashMap<String, Integer> mBinderMap = null;
	protected int mThumbnailWidth, mThumbnailHeight;

	public BaseCursorAdapter(Context context, int layout, Cursor c, HashMap<String, Integer> binderMap) {
		// Flags 0 request neither auto-requery nor a content observer on the cursor.
		super(context, layout, c, 0);
		mBinderMap = binderMap;
		mThumbnailWidth = 0;
		mThumbnailHeight = 0;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// HashMap iteration order is unspecified, so the order in which columns are bound is not
		// fixed.
		for (Map.Entry<String, Integer> entry : mBinderMap.entrySet()) {
			String bindFrom = entry.getKey();
			Integer bindTo = entry.getValue();
			// A view id missing from this layout is skipped silently, so one map can serve several
			// layouts.
			View v = view.findViewById(bindTo);
			if (v != null) {
				// TextView is checked first, so subclasses such as Button bind as text, and
				// ImageButton binds as an image.
				if (v instanceof TextView) {
					bindText((TextView) v, view, cursor, bindTo, bindFrom);
				} else if (v instanceof ImageView) {
					bindImage((ImageView) v, view, cursor, bindTo, bindFrom);
				}
			}
		}
	}

	protected void bindImage(ImageView view, View parentView, Cursor cursor, final int imageViewId, String column) {
		// A single spinner per row is shared by every image column in that row.
		final ProgressBar spinner = (ProgressBar) parentView.findViewWithTag("LOADING");
		String value = getImagePath(cursor, column);
		if (null != value) {
			// Loading is asynchronous; the listener shows the spinner on start and hides it on
			// both failure and completion.
			ImageLoader.getInstance().displayImage(value, view, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (null != spinner) {
						spinner.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (null != spinner) {
						spinner.setVisibility(View.GONE);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (null != spinner) {
						spinner.setVisibility(View.GONE);
					}
				}
			});

		} else {
			// Clearing the drawable stops a recycled row from showing the previous row's image.
			view.setImageDrawable(null);
		}

	}

	protected String getImagePath(Cursor cursor, String column) {
		String value = null;
		int columnIndex = cursor.getColumnIndex(column);
		if (columnIndex != -1) {
			value = "assets://" + cursor.getString(columnIndex);
		}
		return value;
	}

	/**
	 * A missing column or SQL NULL gives empty text, which also clears recycled content; otherwise
	 * e.g. value "5" with prefix "$" and suffix "" shows "$5".
	 */
	protected void bindText(TextView view, View parentView, Cursor cursor, int textViewId, String column, String prependValue, String appendValue) {
		String value = "";
		int columnIndex = cursor.getColumnIndex(column);
		if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
			value = prependValue + cursor.getString(columnIndex) + appendValue;
		}
		view.setText(value);
	}

	/**
	 * bindView routes through this overload, so overriding the seven-argument version changes
	 * every text binding.
	 */
	protected void bindText(TextView view, View parentView, Cursor cursor, int textViewId, String column) {
		bindText(view, parentView, cursor, textViewId, column, "", "");
	}

	/**
	 * Reads the column as epoch milliseconds and formats it with the default locale's date style;
	 * a missing column leaves the text empty.
	 */
	protected void bindTextDate(View parentView, Cursor cursor, int textViewId, String column) {
		TextView textView = (TextView) parentView.findViewById(textViewId);
		if (null != textView) {
			String value = "";
			int columnIndex = cursor.getColumnIndex(column);
			if (columnIndex != -1) {
				long datetime = cursor.getLong(columnIndex);
				Date date = new Date(datetime);
				value = DateFormat.getDateInstance().format(date);
			}
			textView.setText(value);
		}
	}

	/**
	 * The column holds comma-separated content URIs, and only the first is used: its MediaStore id
	 * is queried and a micro thumbnail loaded on the calling thread.
	 */
	protected void bindMediaList(View parentView, Cursor cursor, int imageViewId, String column) {
		ImageView imageView = (ImageView) parentView.findViewById(imageViewId);
		if (null != imageView) {
			// Cleared first, so an empty or missing value leaves no stale image.
			imageView.setImageDrawable(null);
			int columnIndex = cursor.getColumnIndex(column);
			if (columnIndex != -1) {
				String value = cursor.getString(columnIndex);
				if (null != value && value.length() > 0) {
					ArrayList<String> images = new ArrayList<String>();
					images.addAll(Arrays.asList(value.split(",")));
					Uri imageUri = Uri.parse(images.get(0));
					String[] projection = new String[] { MediaStore.Images.Media._ID };
					Cursor imageCursor = mContext.getContentResolver().query(imageUri, projection, null, null, null);
					if (imageCursor != null && imageCursor.getCount() > 0) {
						imageCursor.moveToFirst();
						long imageId = imageCursor.getLong(0);
						Bitmap  thumbnail = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
						imageView.setImageBitmap(thumbnail);
					}
					// Closed whether or not a row was found, so the query cursor is never left
					// open.
					if (imageCursor != null)
						imageCursor.close();
				}
			}
		}
	}

	/**
	 * Reads a combined "lat,lon" column, e.g. "55750000,37620000" becomes
	 * locationToDegree(55750000, 37620000).
	 */
	protected void bindLocation(View parentView, Cursor cursor, int textViewId, String column) {
		TextView textView = (TextView) parentView.findViewById(textViewId);
		if (null != textView) {
			String value = "";
			int columnIndex = cursor.getColumnIndex(column);
			if (columnIndex != -1) {
				String locationString = cursor.getString(columnIndex);
				// Expects "lat,lon" as integers; fields after the second are ignored. Unparsable
				// numbers or a missing second number leave the text empty.
				if (locationString != null && locationString.length() > 0 && locationString.contains(",")) {
					String[] locationStringArray = locationString.split(",");
					try {
						value = LocationUtils.locationToDegree(Integer.parseInt(locationStringArray[0]), Integer.parseInt(locationStringArray[1]));
					} catch (NumberFormatException e) {
					} catch (ArrayIndexOutOfBoundsException e) {
					}
				}
			}
			// Text is always set, so any failure shows empty text rather than a recycled value.
			textView.setText(value);
		}
	}

	/**
	 * Both columns must exist and be non-empty; a decimal such as "55.75" throws
	 * NumberFormatException, which is caught and leaves the text empty.
	 */
	protected void bindLocation(View parentView, Cursor cursor, int textViewId, String columnLatitude, String columnLongitude) {
		TextView textView = (TextView) parentView.findViewById(textViewId);
		if (null != textView) {
			String value = "";
			int columnIndexLat = cursor.getColumnIndex(columnLatitude);
			int columnIndexLon = cursor.getColumnIndex(columnLongitude);
			if (columnIndexLat != -1 && columnIndexLon != -1) {
				String locationLat = cursor.getString(columnIndexLat);
				String locationLon = cursor.getString(columnIndexLon);
				if (locationLat != null && locationLat.length() > 0 && locationLon != null && locationLon.length() > 0) {
					try {
						value = LocationUtils.locationToDegree(Integer.parseInt(locationLat), Integer.parseInt(locationLon));
					} catch (NumberFormatException e) {
					}
				}
			}
			textView.setText(value);
		}
	}
}
