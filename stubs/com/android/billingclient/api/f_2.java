package com.android.billingclient.api;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

/**
 * Stands in for Google Play Billing (not served here): the fixed results the client hands back.
 */
public final class f_2 {
    public static final c a = new c(BillingResponseCode.OK, "");
    public static final c i = new c(BillingResponseCode.OK, "");
    public static final c b = new c(BillingResponseCode.FEATURE_NOT_SUPPORTED,
            "Client does not support acknowledging purchases.");
    public static final c c = new c(BillingResponseCode.BILLING_UNAVAILABLE,
            "Billing service unavailable on device.");
    public static final c d = new c(BillingResponseCode.DEVELOPER_ERROR,
            "Client is already in the process of connecting to billing service.");
    public static final c e = new c(BillingResponseCode.ERROR, "An internal error occurred.");
    public static final c f = new c(BillingResponseCode.FEATURE_NOT_SUPPORTED,
            "Client does not support extra params.");
    public static final c g = new c(BillingResponseCode.DEVELOPER_ERROR,
            "Invalid purchase token.");
    public static final c j = new c(BillingResponseCode.SERVICE_DISCONNECTED,
            "Service connection is disconnected.");
    public static final c k = new c(BillingResponseCode.SERVICE_TIMEOUT, "Timeout communicating with service.");
    public static final c l = new c(BillingResponseCode.FEATURE_NOT_SUPPORTED,
            "Client does not support subscriptions.");
    public static final c m = new c(BillingResponseCode.FEATURE_NOT_SUPPORTED,
            "Client does not support multi-item purchases.");
    public static final c n = new c(BillingResponseCode.FEATURE_NOT_SUPPORTED,
            "Client does not support offer tokens.");
    public static final c o = new c(BillingResponseCode.FEATURE_NOT_SUPPORTED,
            "Client does not support product details.");

    private f_2() {}
}
