package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stands in for Google Play Billing (not served here): the details of one product.
 */
public final class d_2 {
    /** Product ID. */
    public String c;
    /** Product type, "inapp" or "subs". */
    public String d;
    /** The details as the store sent them (the app reads "packageName"). */
    public JSONObject b = new JSONObject();
    /** Store token of the details; may be empty. */
    public String f = "";
    /** Store document ID; may be empty. */
    public String g = "";
    /** Subscription offers; empty for a one-time product. */
    public List<SubscriptionOfferDetails> h = new ArrayList<>();
    /** The one-time offer; null for a subscription. */
    public OneTimePurchaseOfferDetails oneTimeOffer;

    public OneTimePurchaseOfferDetails a() {
        return oneTimeOffer;
    }

    public static final class OneTimePurchaseOfferDetails {
        /** Formatted price. */
        public String a;
        /** Offer token. */
        public String b;
    }

    public static final class SubscriptionOfferDetails {
        /** Base plan ID. */
        public String a;
        /** Offer ID; may be null. */
        public String b;
        /** Offer token. */
        public String c;
        public PricingPhases d = new PricingPhases();
    }

    public static final class PricingPhases {
        public List<PricingPhase> a = new ArrayList<>();
    }

    public static final class PricingPhase {
        /** Formatted price. */
        public String a;
        /** Billing period as an ISO 8601 duration, such as "P1M". */
        public String b;
        /** Billing cycle count. */
        public int c;
        /** Recurrence mode: 1 infinite, 2 finite, 3 non-recurring. */
        public int d;
    }
}
