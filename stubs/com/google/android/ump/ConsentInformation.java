// Stand-in for Google's User Messaging Platform ConsentInformation (not served here): the consent
// state of the process (see UserMessagingPlatform for how an update answers).
package com.google.android.ump;

import android.app.Activity;

/**
 * No reset() here, unlike the UMP interface, which has one.
 */
public interface ConsentInformation {

    /** The consent states, as ints. */
    @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener onSuccess,
                                  OnConsentInfoUpdateFailureListener onFailure);

    int getConsentStatus();

    boolean isConsentFormAvailable();
}
