/*
 * Finishes the billing part of start-up once the Play Billing status refresh reports back. Success
 * refreshes the buckets and then runs the start-up continuation. A failure is always logged to
 * analytics. On a device that has never finished start-up it becomes a user-facing error and
 * start-up stops there. After an earlier successful start-up the failure is ignored and start-up
 * goes on.
 */
package com.quatevio.gptapp;

import com.android.billingclient.api.BillingClient;

import app.chat.AppUtils;
import app.chat.AppStartRunnable;

public final class BillingSyncFailureHandler implements GooglePlayBilling.RefreshCallback {
    public final GptApp app;

    public BillingSyncFailureHandler(GptApp app) {
        this.app = app;
    }

    /**
     * Billing is in sync: the buckets are refreshed, and then startup may finish.
     */
    @Override
    public final void onRefreshSuccessful() {
        BucketManager.refreshBuckets(new AppStartRunnable(this));
    }

    @Override
    public final void onBillingSyncFailed(
            int error) {
        String mess;

        AppUtils.logAnalyticsEvent(
                "BillingSyncFailure",
                new String[] {"error_code"},
                new String[] {String.valueOf(error)});

        // had_successful_init defaults to false, so a missing preference counts as a first start
        // and takes the error path.
        if (!app.preferences.getBoolean("had_successful_init", false)) {
            AppLog.error("GptApp","Initial Play Billing Failure", "Play billing failed to sync status. Error code: " + error);
            switch (error) {
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    mess = app.getString(R.string.google_billing_not_supported_error_2);
                    break;

                case BillingClient.BillingResponseCode.NETWORK_ERROR:
                    mess = app.getString(R.string.network_error);
                    break;

                default:
                    mess = app.getString(R.string.error_retrieving_sub_info);
            }
            if (app.callback != null) {
                app.callback.onInitFailure(mess);
            }
            else {
                // With no callback registered, the message is stored in pendingErrorMessage
                // instead.
                app.pendingErrorMessage = mess;
            }
            // On this path configReady stays unset and checkForInitCompletion is not called.
            return;
        }

        app.configReady = true;
        GptApp.checkForInitCompletion(app);
    }
}
