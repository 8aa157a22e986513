/*
 * Stand-in for Play services' App Invite (not served for the support library): the builder makes
 * the invitation intent with the action and extras that Play services reads; no invitation
 * screen exists here, so starting it finds no activity unless one is installed.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Fills an App Invite intent for Play services with a title, a message and button text under the
 * same length limits; unlike the public builder, this stub has no setters for deep links, custom
 * images or email content.
 */
public final class AppInviteInvitation {
    private AppInviteInvitation() {
    }

    public static final class IntentBuilder {
        private final Intent intent;
        /**
         * No setter fills this field or the next one in this stub, so both stay null and build()
         * takes neither email branch and only returns the intent.
         */
        private String emailSubject;
        private String emailHtmlContent;

        public IntentBuilder(CharSequence title) {
            Preconditions.checkNotNull(title, "title must not be null");
            intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");
            intent.putExtra("com.google.android.gms.appinvite.TITLE", title);
            intent.setPackage("com.google.android.gms");
        }

        public IntentBuilder setMessage(CharSequence message) {
            if (message != null && message.length() > 100) {
                throw new IllegalArgumentException(String.format("Message must be %d chars or less.", 100));
            }
            intent.putExtra("com.google.android.gms.appinvite.MESSAGE", message);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence callToAction) {
            if (callToAction == null || callToAction.length() < 2 || callToAction.length() > 20) {
                throw new IllegalArgumentException(String.format("Text must be between %d and %d chars in length.",
                        2, 20));
            }
            intent.putExtra("com.google.android.gms.appinvite.BUTTON_TEXT", callToAction);
            return this;
        }

        public Intent build() {
            if (!TextUtils.isEmpty(emailSubject)) {
                Preconditions.checkNotNull(emailHtmlContent,
                        "Email html content must be set when email subject is set.");
                Preconditions.checkArgument(intent.getData() == null,
                        "Custom image must not be set when email html content is set.");
                Preconditions.checkArgument(TextUtils.isEmpty(
                        intent.getCharSequenceExtra("com.google.android.gms.appinvite.BUTTON_TEXT")),
                        "Call to action text must not be set when email html content is set.");
                intent.putExtra("com.google.android.gms.appinvite.EMAIL_SUBJECT", emailSubject);
                intent.putExtra("com.google.android.gms.appinvite.EMAIL_CONTENT", emailHtmlContent);
            } else if (!TextUtils.isEmpty(emailHtmlContent)) {
                throw new IllegalArgumentException("Email subject must be set when email html content is set.");
            }
            return intent;
        }
    }
}
