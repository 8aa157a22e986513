/*
 * Places ads in an activity: a banner goes into the container with the adMob id, and a full-screen
 * ad is loaded into a shared static field that showInterstitial later shows once it has loaded.
 * Both load paths choose between a preferred and a backup ad unit through pickAdUnit, which uses
 * the process-wide backupPercent. isAdEnabled combines a boolean resource with the persisted
 * purchaser flag. Load failures are reported to FirebaseCrash instead of being thrown.
 */
package com.kb.android.toolkit;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Random;

public final class AdHelper {
    // Percentage of requests that use the backup ad unit instead of the preferred one
    private static int backupPercent = 30;

    /**
     * Sets the percentage, clamped to 0..100
     *
     * @param backupPercent - Percent the fallback id is applied
     */
    public static void setBackupPercent(int backupPercent) {
        if (backupPercent > 100) backupPercent = 100;
        if (backupPercent < 0) backupPercent = 0;
        AdHelper.backupPercent = backupPercent;
    }

    /**
     * nextInt(101) draws 0 to 100 inclusive. With the default 30, the backup wins on draws 0 to
     * 29, which is 30 of 101 outcomes. At 0 percent the backup is never picked, and a backupId of
     * 0 yields prefId on every draw.
     */
    private static int pickAdUnit(int prefId, int backupId) {
        int rnd = new Random().nextInt(101);
        return backupId != 0 && rnd < backupPercent ? backupId : prefId;
    }

    /**
     * Hides a container view if it has children
     */
    public static void hideView(Activity activity, @IdRes int ownId) {
        ViewGroup layout = (ViewGroup) activity.findViewById(ownId);
        // Only a container that already holds a view, such as a banner added by loadBanner, is
        // hidden; an empty container keeps its visibility.
        if (layout != null && layout.getChildCount() > 0) layout.setVisibility(View.GONE);
    }

    /**
     * Load a banner
     */
    @SuppressWarnings("deprecation")
    public static void loadBanner(Activity activity) {
        final ViewGroup adContainerView = (ViewGroup) activity.findViewById(AppResources.Id.adMob);
        int adResId = pickAdUnit(AppResources.Str.adMobBanner, AppResources.Str.adMobBackupBanner);
        if (adContainerView != null) try {
            final AdView adView = new AdView(activity);
            adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The banner starts hidden while its container is shown at once. The listener below
            // reveals the banner only after an ad arrives, so the slot takes no visible space
            // until then.
            adView.setVisibility(View.GONE);

            adView.setAdUnitId(activity.getResources().getString(adResId));
            adView.setAdSize(AdSize.SMART_BANNER);
            adContainerView.addView(adView);
            adContainerView.setVisibility(View.VISIBLE);

            // The emulator is registered as a test device, so runs there request test ads.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            // Start loading the ad in the background.
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }

    public static void loadScreenAd(Activity activity) {
        loadInterstitial(activity, AppResources.Str.adMobScreen, AppResources.Str.adMobBackupScreen);
    }

    private static InterstitialAd interstitial;

    public static void showInterstitial() {
        // Does nothing before the first loadScreenAd call, and does nothing while the current ad
        // has not finished loading.
        if (null == interstitial) return;
        if (interstitial.isLoaded()) interstitial.show();
    }

    private static InterstitialAd loadInterstitial(Activity activity, int prefId, int fallbackId) {
        int interstitialAdId = pickAdUnit(prefId, fallbackId);
        InterstitialAd interstitialAd;
        try {
            interstitialAd = new InterstitialAd(activity);
            // The field is set before the unit id and request, so showInterstitial sees this new
            // instance even if a later step throws.
            interstitial = interstitialAd;
            interstitialAd.setAdUnitId(activity.getResources().getString(interstitialAdId));

            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
        return null;
    }

    public static boolean isAdEnabled(@NonNull Activity activity) {
        // False when the ad resource flag is off or the default preferences hold purchaser set to
        // true.
        return activity.getResources().getBoolean(AppResources.Bools.adMob) && !PurchaseChecker.isPurchaser(activity);
    }
}
