package com.WeltaTor.android.core;

import com.WeltaTor.android.core.inventory.PackageCatalog;

/**
 * Start of the core package, called by the Application
 */
public final class CoreInitializer {

    /**
     * Starts with no cached package catalog, so the purchases are read anew on first use.
     */
    public static void init() {
        PackageCatalog.instance = null;
    }
}
