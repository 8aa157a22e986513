/*
 * Stand-in for Play services ads (not served for the support library): the ad events a screen
 * may react to.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
