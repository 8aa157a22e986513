// Billing stand-in for the fish catalog (no app store here): every package answers unpaid.
package com.WeltaTor.android.core.inventory;

import android.app.Activity;

/**
 * Purchases of the catalog's store packages. Billing stand-in: there is no app store here, so
 * every purchase answers unpaid.
 */
public final class InventoryManager {
    /**
     * The host activity must implement this. It is called when a species of a package that is
     * not purchased is tapped.
     */
    public interface OnPurchaseListener {
        void onPurchase();
    }

    /**
     * Asks the store to buy a package
     *
     * @param activity Activity the store flow runs from
     * @param sku      Package to buy
     *
     * @return Whether the package is purchased now: the stand-in answers unpaid
     */
    public static boolean purchase(Activity activity, String sku) {
        return false;
    }
}
