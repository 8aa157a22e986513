/*
 * Draws the theme's list divider after each child of a RecyclerView, below it in vertical lists or
 * to its right in horizontal ones. getItemOffsets reserves a gap of the drawable's intrinsic
 * height or width after every item, and onDraw paints the divider into that gap, spanning the
 * list's padded width or height.
 */
package com.kb.android.toolkit.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private static final int [] ATTRS = new int []{android.R.attr.listDivider};

	private Drawable divider;
	private int orientation;

	public DividerItemDecoration (Context context, int orientation) {
		// Reads android:listDivider from the context's theme; the TypedArray is recycled as soon
		// as the drawable has been taken from it.
		final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
		divider = styledAttributes.getDrawable(0);
		styledAttributes.recycle();
		if(orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL)
			throw new IllegalArgumentException("invalid orientation");

		this.orientation = orientation;
	}

	@Override
	public void onDraw (Canvas c, RecyclerView parent) {
		if(orientation == LinearLayoutManager.VERTICAL) {
			final int left = parent.getPaddingLeft();
			final int right = parent.getWidth() - parent.getPaddingRight();
			final int childCount = parent.getChildCount();
			for(int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
				// The divider starts past the child's bottom margin: a child ending at 100 with
				// margin 8 and a 2-pixel divider gets bounds 108 to 110.
				final int top = child.getBottom() + params.bottomMargin;
				final int bottom = top + divider.getIntrinsicHeight();
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		} else {
			final int top = parent.getPaddingTop();
			final int bottom = parent.getHeight() - parent.getPaddingBottom();
			final int childCount = parent.getChildCount();
			for(int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
				final int left = child.getRight() + params.rightMargin;
				final int right = left + divider.getIntrinsicWidth();
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}

	/**
	 * The reserved gap matches the size onDraw paints, so dividers sit between items rather than
	 * over the next one.
	 */
	@Override
	public void getItemOffsets (Rect outRect, int position, RecyclerView parent) {
		if(orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}
}
