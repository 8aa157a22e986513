/*
 * Turns each app entry from AppMenuBuilder into an item in the submenu of a given menu item. It
 * reuses the item whose id matches the entry's menu id, or adds a new one. It then sets the title,
 * a launch intent built from the key, and an icon loaded asynchronously.
 */
package com.kb.android.toolkit.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.MenuItem;

import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.kb.android.toolkit.photo.ImageLoaderSetup;

public final class MenuItemCallback implements AppMenuBuilder.AppEntryCallback {

    /**
     * Must have a submenu, since every entry is placed in it.
     */
    final MenuItem menuItem;
    final Context context;


    public MenuItemCallback(final MenuItem menuItem, final Context context) {
        this.menuItem = menuItem;
        this.context = context;
    }

    @Override
    public void onAppEntry(String key, int menuId, String title, String iconUrl) {
        MenuItem menuItemApp;
        // A menu id of 0 means no id resource matched, so a new item is added with no group, id or
        // order.
        if (menuId != 0 && menuItem.getSubMenu().findItem(menuId) != null) {
            menuItemApp = menuItem.getSubMenu().findItem(menuId);
        } else {
            menuItemApp = menuItem.getSubMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, title);
        }
        menuItemApp.setTitle(title);

        menuItemApp.setIntent(MenuActions.buildLaunchIntent(context, key));

        if (iconUrl.length() > 0) {
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoaderSetup.initImageLoader(context);
            }

            final MenuItem target = menuItemApp;
            // The file name uses the "ic_menu_" prefix, where the settings screen uses "ic_pref_":
            // base + "ic_menu_" + key + ".png".
            iconUrl = iconUrl + "ic_menu_" + key + ".png";
            // Null options make the loader use its default display options. The icon is set
            // whenever the image arrives.
            ImageLoader.getInstance().loadImage(iconUrl, (DisplayImageOptions) null, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    target.setIcon(new BitmapDrawable(context.getResources(), loadedImage));
                }
            });
        }
    }

}
