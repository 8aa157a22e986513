/*
 * Holds a menu entry's title, icon resource id and ordering index, set at construction.
 */
package com.kb.android.toolkit.menu;

/**
 * Menu item
 */

public final class MenuItem {
  protected String title;
  protected int iconRes, orderIndex;

	public MenuItem(String title, int iconRes, int orderIndex) {
		this.title = title;
		this.iconRes = iconRes;
		this.orderIndex = orderIndex;
	}
}
