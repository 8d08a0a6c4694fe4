package com.android.billingclient.api;

import java.util.List;

/**
 * Stands in for Google Play Billing (not served here): told of each purchase flow's result and of
 * new purchases (null when there are none).
 */
public interface PurchasesUpdatedListener {
    void b(c result, List purchases);
}
