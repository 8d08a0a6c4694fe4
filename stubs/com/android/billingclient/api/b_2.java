package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Play Billing (not served here): the parameters of a purchase flow.
 */
public final class b_2 {
    /** Whether the first product names a package. */
    public boolean a;
    /** Obfuscated account ID. */
    public String b;
    /** Obfuscated profile ID. */
    public String c;
    public b_3 d;
    /** The products to buy (a_2 entries). */
    public List e;
    /** Legacy SKU details; left empty by the app. */
    public ArrayList f;
    /** Whether the offer is personalised. */
    public boolean g;

    /** One product to buy with the offer chosen for it. */
    public static final class a_2 {
        public final d_2 a;
        /** Offer token. */
        public final String b;

        public a_2(a_3 builder) {
            a = builder.a;
            b = builder.b;
        }

        public static final class a_3 {
            public d_2 a;
            public String b;
        }
    }

    /** Subscription update: old purchase token, original transaction ID and the two modes. */
    public static final class b_3 {
        public String a;
        public String b;
        public int c;
        public int d;
    }
}
