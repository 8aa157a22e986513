/*
 * Turns app menu choices and screen buttons into activity launches, and rotates the photo shown in
 * a pager. Each factory captures the given activity in a click listener. handleMenuItem and the
 * photo chooser call such listeners' onClick directly with a null view, which works because none
 * of these listeners reads its view. rotatePhoto rewrites the EXIF orientation tag of the current
 * page's file and reads it back to confirm the change. It then clears the image loader caches and
 * reloads that page.
 */
package com.GarteNo.FishDiary.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.GarteNo.FishDiary.FishActivity;
import com.GarteNo.FishDiary.PoiEditActivity;
import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.config.RemoteConfig;
import com.GarteNo.FishDiary.data.ImagePagerAdapter;
import com.kb.android.toolkit.photo.MediaHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;

public final class FishDiaryActions
{
	/**
	 * Returns true only for the list, map and add menu ids, after firing the matching listener at
	 * once. Any other id returns false with no action, so the caller can handle it.
	 */
	public static boolean handleMenuItem(int menuId, Activity activity)
	{
		View.OnClickListener listener = null;
		
		switch(menuId)
		{
			case R.id.app_menu_list:
				listener = new MainListener(activity);
			break;
			
			case R.id.app_menu_map:
				listener = new MainMapListener(activity);
			break;
			
			case R.id.app_menu_add:
				listener = fishAddListener(activity);
			break;
		}
		
		if(listener != null)
		{
			listener.onClick(null);
			return true;
		}
		
		return false;
	}
	
	public static View.OnClickListener fishAddListener(final Activity activity)
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				Intent fishInt = new Intent(activity, FishActivity.class);
				// REQUEST_CODE_INSERT marks the new fish entry screen when its result comes back.
				activity.startActivityForResult(fishInt, RemoteConfig.REQUEST_CODE_INSERT);
			}
		};
		
		return listener;
	}
	
	/**
	 * Shows a cancelable dialog: positive picks from the gallery and negative takes a camera
	 * picture. Both routes end in startActivityForResult with the same request code, and
	 * dismissing the dialog starts nothing.
	 */
	public static View.OnClickListener addPhotoListener(final Activity activity)
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				DialogInterface.OnClickListener chooserListener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch(which)
						{
							// Positive (from gallery)
			                case DialogInterface.BUTTON_POSITIVE:
			                	galleryListener(activity).onClick(null);
			                break;
						
							// Negative (from camera)
							case DialogInterface.BUTTON_NEGATIVE:
								cameraListener(activity).onClick(null);
							break;
							
							// We don't support neutral at the moment..
							case DialogInterface.BUTTON_NEUTRAL:
							default:
							  break;
						}
					}
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(activity.getString(R.string.text_add_photo))
					   .setPositiveButton(R.string.text_add_photo_gallery, chooserListener)
					   .setNegativeButton(R.string.text_add_photo_camera, chooserListener)
					   .setCancelable(true)
					   .show();
			}
		};
		
		return listener;
	}
	
	/**
	 * Asks a camera app to write the picture to a fixed file named capture.jpg, so each capture
	 * replaces the previous one at that path.
	 */
	public static View.OnClickListener cameraListener(final Activity activity)
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File photo = MediaHelper.getAppPictureFile("capture.jpg");

				// If the picture folder doesn't exist, store the image to internal storage
				if(photo == null)
				{
					File appDir = new File(activity.getFilesDir(), "FishDiary");

					if(!appDir.exists())  {
						// When the folder cannot be created, the click returns without starting
						// the camera and the user gets no feedback.
						if(!appDir.mkdirs()) {
							// Nothing we can do, at least it won't crash
							return;
						}
					}

					photo = new File(appDir.getPath() + File.separator + "capture.jpg");
				}

				intent.putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(photo));
				
				// Camera and gallery share REQUEST_CODE_CAPTURE_IMAGES, so the result handler cannot
				// tell them apart by code.
				activity.startActivityForResult(intent, RemoteConfig.REQUEST_CODE_CAPTURE_IMAGES);
			}
		};
		
		return listener;
	}
	
	public static View.OnClickListener galleryListener(final Activity activity)
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				// ACTION_PICK over external images returns the chosen image's content URI in the
				// result intent, not a file path.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent, RemoteConfig.REQUEST_CODE_CAPTURE_IMAGES);				
			}
		};
		
		return listener;
	}

	/**
	 * Direction 0 steps the orientation a quarter turn one way and 1 the other; any other value
	 * writes back the orientation it read, unchanged. The file path comes from resolving the
	 * current page's image URI. Example with direction 0: a file tagged ROTATE_90 becomes NORMAL,
	 * and a file without the tag counts as NORMAL and becomes ROTATE_270.
	 */
	public static void rotatePhoto(Activity act, ViewPager pager, int direction) throws IOException
	{
		int retVal;
		int orientation;
		String path;
		String tag;
		String absPath;
		ExifInterface exif;
		
		ImagePagerAdapter adapter = (ImagePagerAdapter)pager.getAdapter();
		
		// Get the photo path
		path = adapter.getImagePath(pager.getCurrentItem());
		absPath = MediaHelper.getFilePath(act.getContentResolver(), Uri.parse(path));
		
		exif = new ExifInterface(absPath);
		orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		if(direction == 0) {
			switch(orientation)
			{
				case ExifInterface.ORIENTATION_NORMAL:
					orientation = ExifInterface.ORIENTATION_ROTATE_270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = ExifInterface.ORIENTATION_NORMAL;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = ExifInterface.ORIENTATION_ROTATE_90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = ExifInterface.ORIENTATION_ROTATE_180;
					break;
				// Mirrored or transposed orientations match none of the cases, so they fall here
				// and are replaced by a plain rotation, which drops the mirroring.
				default:
					// Do a default rotation
					orientation = ExifInterface.ORIENTATION_ROTATE_270;
					break;
			}
		}
		
		if(direction == 1) {
			switch(orientation)
			{
				case ExifInterface.ORIENTATION_NORMAL:
					orientation = ExifInterface.ORIENTATION_ROTATE_90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = ExifInterface.ORIENTATION_NORMAL;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = ExifInterface.ORIENTATION_ROTATE_270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = ExifInterface.ORIENTATION_ROTATE_180;
					break;
				default:
					// Do a default rotation
					orientation = ExifInterface.ORIENTATION_ROTATE_90;
					break;
			}
		}

		// saveAttributes rewrites the file. An I/O failure here or in either ExifInterface
		// constructor reaches the caller as IOException.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		
		// Rescan the file
		MediaScannerConnection.scanFile(act, new String[] { absPath }, null, null);
		
		// Verify the file was saved
		exif = new ExifInterface(absPath);
		// Reading the tag from a fresh ExifInterface checks what actually reached the file, not
		// the in-memory copy.
		retVal = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		// Was there an error?
		if(!(retVal == orientation)) {
			Toast.makeText(act, R.string.error_save_photo, Toast.LENGTH_SHORT).show();
		} else {
			// Drop the cached copies so the rotated image gets reloaded
			tag = "file://" + absPath;
			
			ImageLoader uil = ImageLoader.getInstance();
			MemoryCacheUtils.removeFromCache(tag, uil.getMemoryCache());

			tag = "file://" + absPath;
			ImageLoader uilDisk = ImageLoader.getInstance();
			File diskCache = uilDisk.getDiskCache().get(tag);
			if(diskCache != null && diskCache.exists()) {
				diskCache.delete();
			}
			
			// The page view is looked up by its tag, POS- plus the page index, and handed to
			// loadImage together with that index.
			adapter.loadImage(pager.findViewWithTag("POS-" + pager.getCurrentItem()), pager.getCurrentItem());
		}
	}

	public static View.OnClickListener poiEditListener(final Activity activity)
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				Intent mapInt = new Intent(activity, PoiEditActivity.class);
				// Request code 5001 opens the place editor with no id extra, unlike
				// PoiEditListener, which sends an id with 5002.
				activity.startActivityForResult(mapInt, 5001);
			}
		};

		return listener;
	}
}
