package com.android.billingclient.api;

/**
 * Stands in for Google Play Billing (not served here): the result of a billing call, a response
 * code (see BillingClient.BillingResponseCode) and a debug message.
 */
public final class c {
    public int a;
    public String b = "";

    public c() {}

    public c(int code, String debugMessage) {
        a = code;
        b = debugMessage;
    }

    @Override
    public String toString() {
        return "Response code: " + a + ", debug message: " + b;
    }
}
