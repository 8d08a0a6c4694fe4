/*
 * Implements three consent listener interfaces in one class, and the method the consent SDK calls
 * decides what happens. Each method logs under the same tag. Only a successful form load changes
 * state: it stores the form in the static ConsentHolder.consentForm, where it stays until a later
 * load replaces it.
 */
package callback;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.quatevio.gptapp.AppLog;

import app.chat.ConsentHolder;

/**
 * The consent callbacks: kind 8 a failed consent-info update, kind 9 a loaded consent form (kept
 * for the consent button), kind 10 a form that failed to load.
 */
public final class ConsentFormCallback implements ConsentInformation.OnConsentInfoUpdateFailureListener,
        UserMessagingPlatform.OnConsentFormLoadSuccessListener,
        UserMessagingPlatform.OnConsentFormLoadFailureListener {
    public final int kind;

    public ConsentFormCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError formError) {
        // The failure is only logged, with its error code and message; no retry is made here.
        AppLog.error("ConsentUtil", "Consent Info Update Failure",
                "Consent info update failed: " + formError.getErrorCode() + " / " + formError.getMessage());
    }

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm consentForm) {
        AppLog.log("ConsentUtil", "Consent form loaded.");
        // A later successful load overwrites the form stored by an earlier one.
        ConsentHolder.consentForm = consentForm;
    }

    @Override
    public final void onConsentFormLoadFailure(FormError formError) {
        // A failed load leaves ConsentHolder.consentForm as it was, so a form from an earlier load
        // stays in place.
        AppLog.error("ConsentUtil", "Consent Form Load Failure",
                "Consent form failed to load: " + formError.getErrorCode() + " / " + formError.getMessage());
    }
}
