package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Play Billing (not served here): the parameters of a product details query.
 */
public final class e_2 {
    public final List<b_2> a;

    public e_2(a_2 builder) {
        a = new ArrayList<>(builder.list);
    }

    public static final class a_2 {
        public final List<b_2> list = new ArrayList<>();

        public a_2 a(List<b_2> products) {
            list.clear();
            list.addAll(products);
            return this;
        }
    }

    /** One product of a query. */
    public static final class b_2 {
        /** Product ID. */
        public final String a;
        /** Product type, "inapp" or "subs". */
        public final String b;

        public b_2(a_2 builder) {
            a = builder.a;
            b = builder.b;
        }

        public static final class a_2 {
            public String a;
            public String b;

            public b_2 a() {
                return new b_2(this);
            }
        }
    }
}
