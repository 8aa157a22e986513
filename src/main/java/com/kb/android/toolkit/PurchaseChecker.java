package com.kb.android.toolkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the persisted purchaser flag
 */
public final class PurchaseChecker {

  /**
   * Returns true if the user is a purchaser
   */
  public static boolean isPurchaser(Context context) {
    // Uses the application context, so any Context works. The result is false until "purchaser"
    // has been written as true.
    SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(
        context.getApplicationContext());
    return sPrefs.getBoolean("purchaser", false);
  }
}
