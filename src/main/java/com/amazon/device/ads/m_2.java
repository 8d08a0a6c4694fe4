/*
 * A Runnable that switches on kind. Only kind 4 acts: it runs a BillingSyncFailureRunnable with
 * FEATURE_NOT_SUPPORTED inline, on the current thread.
 */
package com.amazon.device.ads;

import com.android.billingclient.api.BillingClient;

import app.chat.BillingSyncFailureRunnable;

/**
 * A deferred call of the app's own; kind picks the call.
 */
public final class m_2 implements Runnable {
    public final int kind;

    public m_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any other kind matches no case, and run returns with no effect.
        switch (kind) {
            case 4:
                // Play Services too old for billing: the refresh callback hears it as a failure.
                new BillingSyncFailureRunnable(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED).run();
                break;
        }
    }
}
