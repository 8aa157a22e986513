/*
 * List adapter whose items' toString() values are image content URIs. For each row, getView
 * queries MediaStore for id, name, date taken and orientation on the calling thread. It fills a
 * view tagged "text" with the date and name and a view tagged "icon" with a thumbnail rotated by
 * the stored orientation. The thumbnail size comes from mThumbnailKind, which defaults to micro.
 */
package com.AlvoRa.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ImageArrayAdapter<T> extends ArrayAdapter<T> {
	
	protected Context mContext;
	protected int mResource;
	protected LayoutInflater mInflater;
	protected int mThumbnailKind = MediaStore.Images.Thumbnails.MICRO_KIND;
	
	public ImageArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
		// The text view id 0 is not used by the overridden getView, which finds its views by tag
		// instead.
		super(context, textViewResourceId, 0, objects);
		mContext = context;
		mResource = textViewResourceId;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (null == view) {
			// Inflates only when there is no recycled view to reuse.
			view = mInflater.inflate(mResource, parent, false);
		}

		TextView textView = (TextView) view.findViewWithTag("text");
		ImageView imageView = (ImageView) view.findViewWithTag("icon");
		
		// Each item must format as a URI string; a null item throws NullPointerException here.
		Uri imageUri = Uri.parse(getItem(position).toString());
		// The column order matters: bindTextView and bindImageView read columns by index 0 to 4.
		String[] projection = new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor cursor = mContext.getContentResolver().query(imageUri, projection, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			if(null != textView){
				bindTextView(textView, cursor);
			}
			if(null != imageView){
				bindImageView(imageView, cursor);
			}
			
		} else {
			// With no matching image, a recycled view is blanked rather than left showing old
			// content.
			if(null != textView){
				textView.setText("");
			}
			if(null != imageView){
				imageView.setImageResource(android.R.color.transparent);
			}
		}

		if(null != cursor){
			cursor.close();
		}
		
		return view;
	}
	
	/**
	 * Index 2 is the display name and index 3 the taken time in milliseconds, producing text such
	 * as the formatted date followed by ", IMG_1.jpg".
	 */
	protected void bindTextView(TextView textView, Cursor cursor){
		String imageFileName = cursor.getString(2);
		long imageFileDate = cursor.getLong(3);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(imageFileDate);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		textView.setText(dateFormat.format(calendar.getTime()) + ", " + imageFileName);
	}
	
	/**
	 * Orientation is in degrees, e.g. 90 rotates the thumbnail a quarter turn into a new filtered
	 * bitmap; a null thumbnail clears the view.
	 */
	protected void bindImageView(ImageView imageView, Cursor cursor){
		long imageId = cursor.getLong(0);
		Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), imageId, mThumbnailKind, null);
		int imageOrientation = cursor.getInt(4);
		if (thumbnail != null && imageOrientation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(imageOrientation);
			thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
		}
		imageView.setImageBitmap(thumbnail);
	}

	public int getThumbnailKind() {
		return mThumbnailKind;
	}

	/**
	 * Only rows bound after the change use the new kind.
	 */
	public void setThumbnailKind(int mThumbnailKind) {
		this.mThumbnailKind = mThumbnailKind;
	}
	
}
