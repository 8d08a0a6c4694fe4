/*
 * Describes one store product and looks up, from remote config, the credit buckets that buying it
 * grants. getCreditBuckets parses the purchase_options JSON on every call. It searches the
 * one_time list when planKind is 0 and the subs list otherwise, and turns each credit_buckets
 * element of every matching entry into a CreditBucket. Subscription entries match only when
 * offerId equals their monthly or annual offer id.
 */
package com.quatevio.gptapp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;

public final class ProductInfo {
    public String productId;      // Product ID
    public String title;
    public String description;

    // 0 = one-time purchase; any other value is a subscription.
    public long planKind;

    public long optionId;

    // Only applies to subscriptions.
    public String offerId;

    public int sortOrder;

    public final ArrayList<CreditBucket> getCreditBuckets() {
        // Returned even when parsing fails, so a caller may get an empty or partly filled list
        // instead of an exception.
        ArrayList<CreditBucket> buckets = new ArrayList<>();

        try {
            JSONObject root = new JSONObject(AppUtils.remoteConfig.getString("purchase_options"));
            JSONArray options;

            // One-time purchase
            if (planKind == 0) {
                // A missing list, entry field or credit key throws and ends the whole search;
                // buckets already added stay in the list.
                options = root.getJSONArray("one_time");
                for (int i = 0; i < options.length(); i++) {
                    JSONObject el = options.getJSONObject(i);

                    // Every entry with this productId contributes, so duplicate entries add their
                    // buckets twice.
                    if (el.getString("product_id").equals(productId)) {
                        JSONArray internal = el.getJSONArray("credit_buckets");
                        for (int j = 0; j < internal.length(); j++) {
                            CreditBucket bucket = new CreditBucket();
                            bucket.credits = internal.getJSONObject(j).getLong("credits");
                            bucket.gpt35Enabled = internal.getJSONObject(j).getBoolean("gpt_3_5");
                            bucket.imagesEnabled = internal.getJSONObject(j).getBoolean("images");
                            bucket.gpt4_8kEnabled = internal.getJSONObject(j).getBoolean("gpt4_8k");
                            bucket.gpt4_32kEnabled
                                    = internal.getJSONObject(j).getBoolean("gpt4_32k");
                            buckets.add(bucket);
                        }
                    }
                }
            }
            // Subscription
            else {
                options = root.getJSONArray("subs");
                for (int i = 0; i < options.length(); i++) {
                    JSONObject el = options.getJSONObject(i);

                    // A null offerId never matches, since equals(null) is false, so such a
                    // subscription yields no buckets.
                    if (el.getString("product_id").equals(productId)
                            && (el.getString("monthly_offer_id").equals(offerId)
                            || el.getString("annual_offer_id").equals(offerId))) {
                        JSONArray internal = el.getJSONArray("credit_buckets");
                        for (int j = 0; j < internal.length(); j++) {
                            CreditBucket bucket = new CreditBucket();
                            bucket.credits = internal.getJSONObject(j).getLong("credits");
                            bucket.gpt35Enabled = internal.getJSONObject(j).getBoolean("gpt_3_5");
                            bucket.imagesEnabled = internal.getJSONObject(j).getBoolean("images");
                            bucket.gpt4_8kEnabled = internal.getJSONObject(j).getBoolean("gpt4_8k");
                            bucket.gpt4_32kEnabled
                                    = internal.getJSONObject(j).getBoolean("gpt4_32k");
                            buckets.add(bucket);
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            AppLog.error("ProductInfo", "Can't parse buckets", "Can't parse buckets", e);
        }

        return buckets;
    }

    /**
     * As an inner class, each CreditBucket holds a reference to the ProductInfo that built it and
     * can only be created through an instance.
     */
    public final class CreditBucket {
        /**
         * Number of credits the bucket grants; the flags below say which services the bucket
         * covers.
         */
        public long credits;

        // Credits for ChatGPT 3.5.
        public boolean gpt35Enabled;

        // Credits for image generation.
        public boolean imagesEnabled;

        // Credits for ChatGPT 4.0 8K.
        public boolean gpt4_8kEnabled;

        // Credits for ChatGPT 4.0 32K.
        public boolean gpt4_32kEnabled;
    }
}
