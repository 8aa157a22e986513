package com.kb.android.toolkit.widgets;

import android.graphics.Bitmap;
import android.view.View;

/**
 * a() makes the view VISIBLE, and the other three callbacks set it GONE. A null view turns every
 * callback into a no-op.
 */
public final class VisibilityImageListener implements com.a.a.b.f.a_2 {

	
	private final View view;
	
	public VisibilityImageListener(View view)
	{
		this.view = view;
	}
	
	
	@Override
	public final void a() {
		if (view != null)
		{
			view.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public final void b() {
		if (view != null)
		{
			view.setVisibility(View.GONE);
		}
	}

	
	
	@Override
	public final void c() {
		if (view != null)
		{
			view.setVisibility(View.GONE);
		}
	}


	@Override
	public final void a(Bitmap loadedImage) {
		if (view != null)
		{
			view.setVisibility(View.GONE);
		}

		
	}

}
