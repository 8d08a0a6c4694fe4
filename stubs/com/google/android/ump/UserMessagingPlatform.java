// Stand-in for Google's User Messaging Platform (not served here). There is no consent server
// here: an update answers on the main looper that consent is not required, with no form. Test
// hook: set formRequired to true before an update to have it answer REQUIRED with a form
// available; showing that form records consent (OBTAINED) and reports the dismissal.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    /** Test hook: true makes the next updates answer REQUIRED with a form to show. */
    public static boolean formRequired;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private UserMessagingPlatform() {
    }

    /** The state is kept in the app's preferences, as the real SDK keeps it across launches. */
    public static ConsentInformation getConsentInformation(Context context) {
        return new Info(context.getApplicationContext()
                .getSharedPreferences("ump_consent_stand_in", Context.MODE_PRIVATE));
    }

    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener onSuccess,
                                       final OnConsentFormLoadFailureListener onFailure) {
        final Info current = (Info) getConsentInformation(context);
        post(new Runnable() {
            @Override
            public void run() {
                if (current.isConsentFormAvailable()) onSuccess.onConsentFormLoadSuccess(new Form(current));
                else onFailure.onConsentFormLoadFailure(new FormError(3, "No available form can be built."));
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static final class Info implements ConsentInformation {
        private final SharedPreferences prefs;

        Info(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /**
         * The activity and params are ignored and onFailure is never called: UMP asks Google's
         * server and can fail, but an update here always succeeds.
         */
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             final OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            final boolean required = formRequired;
            post(new Runnable() {
                @Override
                public void run() {
                    int status = !required ? ConsentStatus.NOT_REQUIRED
                            : getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED
                            : ConsentStatus.REQUIRED;
                    prefs.edit().putInt("status", status).putBoolean("form", required).commit();
                    onSuccess.onConsentInfoUpdateSuccess();
                }
            });
        }

        @Override
        public int getConsentStatus() {
            return prefs.getInt("status", ConsentStatus.UNKNOWN);
        }

        @Override
        public boolean isConsentFormAvailable() {
            return prefs.getBoolean("form", false);
        }
    }

    private static final class Form implements ConsentForm {
        private final Info info;

        Form(Info info) {
            this.info = info;
        }

        @Override
        public void show(Activity activity, final OnConsentFormDismissedListener listener) {
            // Nothing is displayed and the activity is ignored, whereas UMP shows the form and
            // records the choice the user makes.
            post(new Runnable() {
                @Override
                public void run() {
                    info.prefs.edit().putInt("status", ConsentInformation.ConsentStatus.OBTAINED).commit();
                    listener.onConsentFormDismissed(null);
                }
            });
        }
    }
}
