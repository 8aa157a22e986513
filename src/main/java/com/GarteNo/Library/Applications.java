/*
 * Dispatches menu item ids to actions such as opening the web page, launching sibling apps,
 * opening settings or going back, and returns whether the id was handled. It also checks that
 * Google Play services are available, finds a named Google account on the device, and wires a
 * preference so that a click opens a store page.
 */
package com.GarteNo.Library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

import com.AlvoRa.Utils.ApplicationLauncher;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class Applications {

	public static boolean launcher(Activity activity, int application, Class<?> settingsActivity) {
		boolean result = true;
		// The web item opens the URL from app_package_web in whatever app handles ACTION_VIEW.
		if (application == R.id.app_menu_web) {
			Intent link = new Intent(Intent.ACTION_VIEW);
			link.setData(Uri.parse(activity.getString(R.string.app_package_web)));
			activity.startActivity(link);
		} else {
			// A "select" id is first turned into the full-app id if that package has a launch
			// intent, otherwise into the lite id, and then falls through to the matching launch
			// branch.
			if (application == R.id.app_menu_fishing_knots_select) {
				PackageManager pm = activity.getPackageManager();
				Intent appStartIntent = pm.getLaunchIntentForPackage(activity.getResources().getString(R.string.app_package_fishing_knots));
				if (null != appStartIntent) {
					application = R.id.app_menu_fishing_knots;
				} else {
					application = R.id.app_menu_fishing_knots_lite;
				}
			}
			if (application == R.id.app_menu_fishing_knots) {
				ApplicationLauncher.launchApplication(activity, activity.getResources().getString(R.string.app_package_fishing_knots));
			} else if (application == R.id.app_menu_fishing_knots_lite) {
				ApplicationLauncher.launchApplication(activity, activity.getResources().getString(R.string.app_package_fishing_knots_lite));
			} else {
				// The calendar selection follows the same rule: the full app if it is installed,
				// else the lite one.
				if (application == R.id.app_menu_fishing_calendar_select) {
					PackageManager pm = activity.getPackageManager();
					Intent appStartIntent = pm.getLaunchIntentForPackage(activity.getResources().getString(R.string.app_package_fishing_calendar));
					if (null != appStartIntent) {
						application = R.id.app_menu_fishing_calendar;
					} else {
						application = R.id.app_menu_fishing_calendar_lite;
					}
				}
				if (application == R.id.app_menu_fishing_calendar) {
					ApplicationLauncher.launchApplication(activity, activity.getResources().getString(R.string.app_package_fishing_calendar));
				} else if (application == R.id.app_menu_fishing_calendar_lite) {
					ApplicationLauncher.launchApplication(activity, activity.getResources().getString(R.string.app_package_fishing_calendar_lite));
				} else if (application == R.id.app_menu_fishing_diary) {
					ApplicationLauncher.launchApplication(activity, activity.getResources().getString(R.string.app_package_fish_diary));
				} else if (application == R.id.app_menu_fish_humor) {
					ApplicationLauncher.launchApplication(activity, activity.getResources().getString(R.string.app_package_fish_humor));
				} else if (application == R.id.app_menu_fish_catalog) {
					ApplicationLauncher.launchApplication(activity, activity.getResources().getString(R.string.app_package_fish_catalog));
				} else if (application == R.id.app_menu_settings) {
					Intent settings = new Intent(activity, settingsActivity);
					// The settings screen is started for a result with REQUEST_CODE_SETTINGS, so
					// the caller's onActivityResult can detect its return.
					activity.startActivityForResult(settings, ApplicationsRequest.REQUEST_CODE_SETTINGS);
				} else if (application == android.R.id.home) {
					activity.onBackPressed();
				} else {
					// Ids that were not recognised return false, so the caller can pass them on to
					// other handlers.
					result = false;
				}
			}
		}
		return result;
	}

	public static boolean checkPlayServices(Activity activity) {
		boolean result = true;
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (status != ConnectionResult.SUCCESS) {
			// Recoverable problems show Google's error dialog with
			// REQUEST_CODE_GOOGLE_PLAY_SERVICES; other problems show a toast and close the
			// activity, and both cases return false.
			if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
				GooglePlayServicesUtil.getErrorDialog(status, activity, ApplicationsRequest.REQUEST_CODE_GOOGLE_PLAY_SERVICES).show();
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.google_play_services), Toast.LENGTH_LONG).show();
				activity.finish();
			}
			result = false;
		}
		return result;
	}

	public static Account checkAccount(Activity activity, String accountName) {
		AccountManager accountManager = AccountManager.get(activity);
		// Only accounts of type "com.google" are searched, and when none exist the result is null.
		final Account[] accounts = accountManager.getAccountsByType("com.google");
		if (accounts.length > 0) {
			for (Account anAcc : accounts) {
				if (accountName.equals(anAcc.name)) {
					// A new Account is built from the given name, which is equal to the matching
					// device account.
					return new Account(accountName, "com.google");
				}
			}
		}
		return null;
	}

	public static void disableAdMob(final Activity activity, Preference adsRemover, final String packageName) {
		if (adsRemover != null) {
			adsRemover.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent link = new Intent(Intent.ACTION_VIEW);
					// The market: URI opens the store listing for packageName; the listener
					// returns true to mark the click as handled.
					link.setData(Uri.parse("market://details?id=" + packageName));
					activity.startActivity(link);
					return true;
				}
			});
		}
	}
}
