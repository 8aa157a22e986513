// Billing stand-in for the fish catalog (no app store here): every package answers unpaid.
package com.WeltaTor.android.core.inventory;

import android.content.Context;

import com.WeltaTor.android.core.ResourceIds;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Store packages of the fish catalog and the ones purchased. Billing stand-in: no store answers
 * here, so nothing is purchased.
 */
public final class PackageCatalog {
    /**
     * Shared catalog, created on first use.
     */
    public static PackageCatalog instance;

    public final Context context;
    /**
     * Package SKUs, index-aligned with the packages_categories_keys array
     */
    public final List<String> skus;
    public final Set<String> purchasedSkus = new HashSet<>();

    public PackageCatalog(Context context) {
        this.context = context.getApplicationContext();
        skus = Arrays.asList(this.context.getResources().getStringArray(ResourceIds.ArrayIds.packages_skus));
    }
}
