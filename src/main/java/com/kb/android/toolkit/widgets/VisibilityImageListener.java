package com.kb.android.toolkit.widgets;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * onLoadingStarted makes the view VISIBLE, and the other three callbacks set it GONE. A null view
 * turns every callback into a no-op.
 */
public final class VisibilityImageListener implements ImageLoadingListener {

	
	private final View view;
	
	public VisibilityImageListener(View view)
	{
		this.view = view;
	}
	
	
	@Override
	public final void onLoadingStarted(String imageUri, View target) {
		if (view != null)
		{
			view.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public final void onLoadingFailed(String imageUri, View target, FailReason failReason) {
		if (view != null)
		{
			view.setVisibility(View.GONE);
		}
	}

	
	
	@Override
	public final void onLoadingCancelled(String imageUri, View target) {
		if (view != null)
		{
			view.setVisibility(View.GONE);
		}
	}


	@Override
	public final void onLoadingComplete(String imageUri, View target, Bitmap loadedImage) {
		if (view != null)
		{
			view.setVisibility(View.GONE);
		}

		
	}

}
