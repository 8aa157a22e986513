/*
 * Runs the app's shared menu actions and the helpers behind them. handleMenuItem maps a selected
 * menu id to sharing, invite, settings, map, rating or a link registered in the singleton's icon
 * map, logs URL opens through AnalyticsLogger and reports whether it acted. Links and package
 * names go through openLink. openLink opens web addresses, launches installed apps or falls back
 * to a Play Store page built by buildPlayStoreUri. The remaining statics read package, display and
 * telephony data for version info and debug checks.
 */
package com.kb.android.toolkit.menu;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kb.android.toolkit.AppResources;
import com.kb.android.toolkit.LocationActivity;
import com.kb.android.toolkit.SettingsActivity;
import com.kb.android.toolkit.analytics.AnalyticsLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class MenuActions {

	/**
	 * Created lazily by getInstance. Its only state is the icon map, which every caller in the
	 * process shares.
	 */
	private static MenuActions instance = null;
	/**
	 * Maps a menu item id to the string resource id of the link it opens. Callers fill it through
	 * getIconMap before handleMenuItem looks entries up.
	 */
	private Map<Integer, Integer> iconMap;

	public static MenuActions getInstance() {
		if (null == instance) instance = new MenuActions();
		return instance;
	}

	public final Map<Integer, Integer> getIconMap() {
		if (iconMap == null) iconMap = new HashMap<>();
		return iconMap;
	}

  public static boolean isDebuggable(Activity activity) {
    boolean debuggable = false;
    try {
      PackageInfo pinfo = activity.getPackageManager().getPackageInfo(
          activity.getApplication().getPackageName(),
          PackageManager.GET_CONFIGURATIONS);
      // FLAG_DEBUGGABLE decides the result; a failed package lookup leaves it false.
      if (pinfo != null) debuggable = (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    return debuggable;
  }

  public static void openLink(Context context, String packageName) {
		if (packageName.startsWith("http://") || packageName.startsWith("https://")) {
			Intent newIntent = new Intent(Intent.ACTION_VIEW);
			newIntent.setData(Uri.parse(packageName));
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newIntent);
		} else {
			PackageManager pm = context.getPackageManager();

			if (packageName.startsWith("chooser://")) {
				String[] packages = packageName.substring(10).split("\\|");
				for (String pn : packages) {
					Intent genericIntent = pm.getLaunchIntentForPackage(pn);
					if (genericIntent != null) {
						context.startActivity(genericIntent);
						return;
					}
				}
				// In case none of the packages get resolved we just continue
				// with the first one of the list
				packageName = packages[0];
			}
			try {
				Intent startApp = pm.getLaunchIntentForPackage(packageName);
				// When the package has no launch intent, its Play Store page opens instead, with
				// this app's package as the referrer.
				if (startApp == null) {
					startApp = new Intent(Intent.ACTION_VIEW);
					startApp.setData(buildPlayStoreUri(packageName, context.getPackageName()));
				}
				startApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startApp);
			} catch (ActivityNotFoundException ignored) {
			}
		}
	}

	public static void setVersionInfo(Preference pref, Activity context) {
		if (null != pref) {
			String versionSuffix = "";
			int id = context.getResources().getIdentifier("version_suffix", "string",
					context.getPackageName());
			// version_suffix is looked up by name, so an app without that string resource gets an
			// empty suffix and no exception.
			if (id != 0) versionSuffix = context.getString(id);
			Display display = context.getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			final float scale = context.getResources().getDisplayMetrics().density;
			try {
				PackageInfo packageinfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				// The title reads the version name plus suffix, then the country code, then
				// density and screen width and height in dp, each truncated to int. With density
				// 2.625 and 1080x1920 pixels the tail is 2x411x731.
				pref.setTitle(
                String.format(Locale.getDefault(), "%s%s %s, %dx%dx%d", packageinfo.versionName,
                    versionSuffix, getCountryCode(context.getBaseContext()), (int) scale, (int) (dm.widthPixels / scale),
                    (int) (dm.heightPixels / scale)));
				// The summary shows the code from getVersionCode. If the package lookup fails,
				// neither the title nor the summary changes.
				pref.setSummary(String.valueOf(getVersionCode(context)));
			} catch (PackageManager.NameNotFoundException ignored) {
			}
		}
	}

	public static int getVersionCode(Context context) {
		// Defaults to 1 when the context or package manager is null or the package cannot be
		// found.
		int versionCode = 1;
		try {
			PackageInfo packageinfo = null;
			if (context != null && context.getPackageManager() != null)
				packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (packageinfo != null) versionCode = packageinfo.versionCode;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return versionCode;
	}

	private static String getCountryCode(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			// The SIM country wins over the network country, and both are lower-cased with
			// Locale.US. Any exception, including one caused by a missing telephony service, falls
			// through to the default locale's country as it is returned.
			if (simCountry != null && simCountry.length() > 0) return simCountry.toLowerCase(Locale.US);
			else {
				final String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() > 0) return networkCountry.toLowerCase(
						Locale.US);
			}
		} catch (Exception ignored) {
		}
		return Locale.getDefault().getCountry();
	}

	private static Uri buildPlayStoreUri(String packagename, String referrer) {
		Uri.Builder uriBuilder = Uri.parse("https://play.google.com/store/apps/details").buildUpon();
		uriBuilder.appendQueryParameter("id", packagename);
		// The whole utm string is appended as one query value, so Uri.Builder encodes its inner =
		// and & signs. For referrer shared the parameter becomes
		// referrer=utm_source%3Dshared%26utm_medium%3Dapps.
		if (referrer != null && referrer.length() > 0) uriBuilder.appendQueryParameter("referrer",
        "utm_source=" + referrer + "&utm_medium=apps");
		return uriBuilder.build();
	}

	public static Intent buildLaunchIntent(Context context, String appPackage) {
		PackageManager pm = context.getPackageManager();
		// Makes the same launch-or-store choice as the package path of openLink, but returns the
		// intent for the caller to start and catches no exception.
		Intent intent = pm.getLaunchIntentForPackage(appPackage);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(buildPlayStoreUri(appPackage, context.getPackageName()));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

    /**
     * Returns true when the id matched a handled action, even when settings or map could not be
     * resolved and nothing started. The icon map is checked before settings, map and rate, so an
     * icon map entry with one of those ids takes precedence.
     */
    public static boolean handleMenuItem(final Context context, int selected, final String origin) {
		boolean result = false;
		if (selected == AppResources.Id.app_menu_share_other) {
			// Share a link with other applications
			Uri uri = buildPlayStoreUri(context.getPackageName(), "shared");
			AnalyticsLogger.logUrlOpen(context, uri.toString(), origin);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(AppResources.Str.app_title));
			shareIntent.putExtra(Intent.EXTRA_TEXT, uri.toString());
			context.startActivity(Intent.createChooser(shareIntent,
					context.getString(AppResources.Str.text_share))
					.addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
			result = true;
		} else if (selected == AppResources.Id.app_menu_invite) {
			// Invite others to download the app
			AppInviteInvitation.IntentBuilder builder = new AppInviteInvitation.IntentBuilder(
					context.getString(AppResources.Str.text_share));
			CharSequence message = context.getString(AppResources.Str.app_title);
			builder.setMessage(message);
			CharSequence callToAction = context.getString(AppResources.Str.text_share);
			builder.setCallToActionText(callToAction);
			Intent intent = builder.build();
			// An Activity caller receives request code 10751 in onActivityResult. Other contexts
			// cannot get a result and just start the intent in a new task.
			if (context instanceof Activity) ((Activity) context).startActivityForResult(intent, 10751);
			else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			result = true;
		} else if (selected == AppResources.Id.app_menu_share_facebook) {
			// Share a link over Facebook
			Uri.Builder uriBuilder = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon();
			uriBuilder.appendQueryParameter("u",
            buildPlayStoreUri(context.getPackageName(), "shared").toString());
			AnalyticsLogger.logUrlOpen(context, uriBuilder.build().toString(), origin);
			// The share target is a web address, so openLink opens it in a viewer and never takes
			// the package fallback.
			openLink(context, uriBuilder.build().toString());
			result = true;
		} else if (selected == AppResources.Id.app_menu_share_google) {
			// Share a link over Google+
			Uri.Builder uriBuilder = Uri.parse("https://plus.google.com/share").buildUpon();
			uriBuilder.appendQueryParameter("url",
            buildPlayStoreUri(context.getPackageName(), "shared").toString());
			AnalyticsLogger.logUrlOpen(context, uriBuilder.build().toString(), origin);
			openLink(context, uriBuilder.build().toString());
			result = true;
		} else if (selected == AppResources.Id.app_menu_share_twitter) {
			// Share a link over Twitter
			Uri.Builder uriBuilder = Uri.parse("http://twitter.com/share").buildUpon();
			uriBuilder.appendQueryParameter("url",
            buildPlayStoreUri(context.getPackageName(), "shared").toString());
			AnalyticsLogger.logUrlOpen(context, uriBuilder.build().toString(), origin);
			openLink(context, uriBuilder.build().toString());
			result = true;
		} else if (MenuActions.getInstance().getIconMap().containsKey(selected)) {
			// Handle icon menu taps
			int linkRes = MenuActions.getInstance().getIconMap().get(selected);
			String link = context.getResources().getString(linkRes);
			AnalyticsLogger.logUrlOpen(context, link, origin);
			openLink(context, link);
			result = true;
		} else if (selected == AppResources.Id.app_menu_settings) {
			// Settings
			Intent intent = SettingsActivity.createIntent(context.getPackageName());
			ComponentName component = intent.resolveActivity(context.getPackageManager());
			if (null != component) {
				// Only the resolved component is carried over. The map branch below instead copies
				// the whole intent before setting its component.
				Intent settingsIntent = new Intent().setComponent(component);
				if (context instanceof Activity) ((Activity) context).startActivityForResult(
						settingsIntent, 10501);
				else context.startActivity(settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			result = true;
		} else if (selected == AppResources.Id.app_menu_map) {
			// Map
			Intent intent = LocationActivity.createIntent(context.getPackageName(), true);
			ComponentName component = intent.resolveActivity(context.getPackageManager());
			if (null != component) {
				Intent mapIntent = new Intent(intent).setComponent(component);
				if (context instanceof Activity) ((Activity) context).startActivityForResult(
						mapIntent, 10502);
				else context.startActivity(mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			result = true;
		} else if (selected == AppResources.Id.app_menu_rate) {
      // Rate app
      if (context instanceof Activity) {
        // The rate dialog is shown only from an Activity, so for other contexts this branch does
        // nothing and the method returns false.
        AppRate.with(context).setOnClickButtonListener(new OnClickButtonListener() {
          @Override
          public void onClickButton(int which) {
            String value;
            // The rate dialog passes its button codes; any other value is logged as "unknown".
            if (which == DialogInterface.BUTTON_POSITIVE) value = "ok";
            else if (which == DialogInterface.BUTTON_NEGATIVE) value = "no";
            else if (which == DialogInterface.BUTTON_NEUTRAL) value = "later";
            else value = "unknown";
            Bundle params = new Bundle();
            params.putString("origin", origin);
            params.putString("value", value);
            FirebaseAnalytics.getInstance(context).logEvent("rate", params);
          }
        }).showRateDialog((Activity) context);
        result = true;
      }
    }
		return result;
	}

	public static boolean canHandleIntent(Context context, Intent intent) {
		// True when at least one activity matches the intent when queried with no flags.
		return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
	}
}
