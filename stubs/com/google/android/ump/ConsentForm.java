// Stand-in for Google's User Messaging Platform ConsentForm (not served here): see
// UserMessagingPlatform.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** error is null when the form was shown and dismissed. */
        void onConsentFormDismissed(FormError error);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
