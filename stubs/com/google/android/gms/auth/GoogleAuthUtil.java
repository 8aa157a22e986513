// Stand-in for Google Play services auth: com.google.android.gms.auth.GoogleAuthUtil (sign-in tokens).
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Hands out an access token for a Google account that is on the device.
 */
public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /**
     * Returns a fresh token for the account; refuses an account that is not on the device.
     */
    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        for (Account known : AccountManager.get(context).getAccountsByType("com.google")) {
            if (known.equals(account)) {
                return UUID.randomUUID().toString();
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    /**
     * Same as getToken for the named Google account; the extras are not read.
     */
    public static String getTokenWithNotification(Context context, String accountName, String scope, Bundle extras)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return getToken(context, new Account(accountName, "com.google"), scope);
    }
}
