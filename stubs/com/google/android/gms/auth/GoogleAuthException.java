// Stand-in for Google Play services auth: com.google.android.gms.auth.GoogleAuthException.
package com.google.android.gms.auth;

/**
 * A token request was refused.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
