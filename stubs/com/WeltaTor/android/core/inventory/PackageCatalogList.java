// Billing stand-in for the fish catalog (no app store here): every package answers unpaid.
package com.WeltaTor.android.core.inventory;

import com.WeltaTor.android.core.ResourceIds;

import java.util.ArrayList;

/**
 * Category ids whose species are available, starting with the categories that come with the app
 */
public final class PackageCatalogList extends ArrayList<Integer> {

    public PackageCatalogList(PackageCatalog catalog) {
        for (int category : catalog.context.getResources().getIntArray(ResourceIds.ArrayIds.packages_free_categories)) {
            add(category);
        }
    }
}
