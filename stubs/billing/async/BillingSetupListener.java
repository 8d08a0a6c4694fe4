package billing.async;

/** Stands in for Google Play Billing's internals (not served here): told how connecting to the billing service ended. */
public interface BillingSetupListener {
    void onBillingSetupFinished(com.android.billingclient.api.c result);
}
