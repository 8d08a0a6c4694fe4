package com.android.billingclient.api;

/**
 * Stands in for Google Play Billing (not served here): legacy SKU details, which the app never
 * hands to a purchase flow.
 */
public final class SkuDetails {
}
