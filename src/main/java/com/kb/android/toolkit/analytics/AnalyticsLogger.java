/*
 * Sends three fixed-name Firebase Analytics events, each built as a Bundle of string parameters.
 * They record opened URLs with destination and origin, viewed item lists with category and origin,
 * and viewed items with an id.
 */
package com.kb.android.toolkit.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsLogger {
	public static void logUrlOpen(Context context, String destination, String origin) {
		Bundle params = new Bundle();
		params.putString("destination", destination);
		params.putString("origin", origin);
		FirebaseAnalytics.getInstance(context).logEvent("url", params);
	}

	public static void logItemListView(Context context, String category, String origin) {
		Bundle params = new Bundle();
		params.putString("item_category", category);
		params.putString("origin", origin);
		FirebaseAnalytics.getInstance(context).logEvent("view_item_list", params);
	}

	public static void logItemView(Context context, String id) {
		Bundle params = new Bundle();
		params.putString("item_id", id);
    // origin is stored as null, so each view_item event carries that key with no value.
    params.putString("origin", null);
		FirebaseAnalytics.getInstance(context).logEvent("view_item", params);
	}
}
