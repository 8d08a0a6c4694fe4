package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for Google Play Billing (not served here): a purchase, read from its JSON record
 * ("productIds", "purchaseState" 1 purchased / 2 pending, "purchaseTime", "purchaseToken",
 * "acknowledged", "obfuscatedAccountId").
 */
public final class Purchase {
    /** The JSON text. */
    public final String a;
    public final JSONObject c;

    /**
     * No signature argument here, though Play Billing's Purchase takes one.
     */
    public Purchase(String json) throws JSONException {
        a = json;
        c = new JSONObject(json);
    }

    /** Product IDs. */
    public List<String> a() {
        // Reads only "productIds", while Play Billing's Purchase falls back to a single
        // "productId".
        List<String> products = new ArrayList<>();
        JSONArray ids = c.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }

    /** Purchase state: 1 purchased, 2 pending. */
    public int b() {
        return c.optInt("purchaseState", 1);
    }

    /** Purchase time in milliseconds. */
    public long c() {
        return c.optLong("purchaseTime");
    }

    /** Purchase token. */
    public String d() {
        return c.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + a;
    }
}
