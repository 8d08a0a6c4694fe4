/*
 * Runnable that reports a fixed outcome. client.f first logs a failure record built from codes 24
 * and 4 with f_2.k. The same f_2.k then goes to the listener's a method.
 */
package billing.async;

import metrics.BillingLog;

public final class ResultNotifier implements Runnable {
    public final com.android.billingclient.api.a_2 client;
    public final androidx.constraintlayout.core.state.ConsumeResultListener listener;
    public final ConsumeParams request;

    @Override
    public final void run() {
        // The record is written before the listener runs, so it exists even if the listener
        // throws.
        client.f.logFailure(BillingLog.failure(24, 4, com.android.billingclient.api.f_2.k));
        final String tag = request.purchaseToken;
        listener.a(com.android.billingclient.api.f_2.k);
    }

    public ResultNotifier(com.android.billingclient.api.a_2 client, androidx.constraintlayout.core.state.ConsumeResultListener listener,
            ConsumeParams request) {
        this.client = client;
        this.listener = listener;
        this.request = request;
    }
}
