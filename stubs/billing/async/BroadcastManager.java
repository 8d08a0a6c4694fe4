package billing.async;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.internal.play_billing.zzb;

/**
 * Stands in for Google Play Billing's internals (not served here): the receiver of the store's purchases-updated broadcast, which it hands to the
 * purchases-updated listener.
 */
public final class BroadcastManager extends BroadcastReceiver {
    public final BillingReporter reporter;
    public final PurchasesUpdatedListener listener;
    public final BillingReporter logger;
    public boolean registered;

    public BroadcastManager(BillingReporter reporter, PurchasesUpdatedListener listener,
                            BillingReporter logger) {
        this.reporter = reporter;
        this.listener = listener;
        this.logger = logger;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        com.android.billingclient.api.c result = new com.android.billingclient.api.c(
                zzb.zzb(extras, "BillingBroadcastManager"),
                zzb.zzf(extras, "BillingBroadcastManager"));
        if (listener != null) {
            listener.b(result, null);
        }
    }
}
