/*
 * Lets the app go on once a consent form closes. A form error, if any, is logged under the
 * ConsentUtil tag, and the follow-up runnable runs after an error just as it does after a normal
 * close.
 */
package app.chat;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.BaseActivity;

/**
 * Runs the follow-up once the consent form is closed, whatever the user chose.
 */
public final class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    public final BaseActivity activity;
    public final Runnable afterConsent;

    public ConsentFormDismissListener(BaseActivity activity, Runnable afterConsent) {
        this.activity = activity;
        this.afterConsent = afterConsent;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        if (formError != null) {
            AppLog.warn("ConsentUtil", "Consent form error: " + formError.getErrorCode() + " / " + formError.getMessage());
        }
        afterConsent.run();
    }
}
