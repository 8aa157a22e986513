/*
 * Opens a map at a coordinate by trying an ordered list of intent factories and launching the
 * first intent that some installed app can handle. List order sets preference; if no intent can be
 * handled, nothing is launched and nothing is logged.
 */
package com.kb.android.toolkit.location;

import android.content.Context;
import android.content.Intent;

import com.kb.android.toolkit.analytics.AnalyticsLogger;
import com.kb.android.toolkit.menu.MenuActions;

import java.util.ArrayList;
import java.util.List;

public final class MapIntentLauncher {
    public interface IntentFactory {
        public Intent createIntent(Double latitude, Double longitude);
    }

    /**
     * Public and mutable, so callers can add or reorder factories; openMap reads it on each call.
     */
    public static final List<IntentFactory> intentFactories = new ArrayList<IntentFactory>() {{
        add(new PrimaryMapIntentBuilder());
        add(new AlternativeMapIntentBuilder());
        add(new GeoIntentBuilder());
    }};

    public static void openMap(Context context, double latitude, double longitude) {
        for (IntentFactory intentFactory : intentFactories) {
            final Intent intent = intentFactory.createIntent(latitude, longitude);
            if (MenuActions.canHandleIntent(context, intent)) {
                AnalyticsLogger.logUrlOpen(context, intent.toString(), "");
                // NEW_TASK lets the intent start from a Context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
        }
    }
}
