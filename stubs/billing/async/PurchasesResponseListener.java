package billing.async;

import java.util.List;

/** Stands in for Google Play Billing's internals (not served here): told the result of a purchase query (Purchase entries). */
public interface PurchasesResponseListener {
    void onPurchasesResult(com.android.billingclient.api.c result, List purchases);
}
