package com.quatevio.gptapp;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.ProductInfoDao;

/**
 * A credit bucket as held locally, mirroring the server record under the JSON keys read by the
 * constructor.
 */
public final class Bucket {
    public long rowId;
    public long bucketId;       // ID of bucket on server

    public long creationTime;   // Date the server created it.

    // Where the bucket came from
    // 0 = free (chat/text or images)
    // 1, 2 = purchased products
    public int sourceType;

    public String sourceProductId;
    public String sourcePurchaseToken;
    public String sourceBasePlanId;

    public long lastFillUp;     // Time when the user last received credits.
    public long nextFillUp;     // Time when the user should get more credits.
    public long fillUpCredits;  // The number of credits added each month for this bucket.
    public long maxCredits;     // The most credits the bucket can hold at one time.

    public long currentCredits; // The number of credits this bucket currently holds.

    // If this is true, fillup credits are ignored when the fill-up date passes.
    public boolean unlimited;

    public boolean autoRenew;   // If true, auto-renew is enabled on the bucket

    // Which services does this allow?
    public boolean forGpt35;
    public boolean forImages;
    public boolean forGpt48k;
    public boolean forGpt432k;

    public long lastUpdateTime; // Time when this row was last updated from information received online.

    public long sourcePurchaseTime; // Purchase time of the source purchase; not kept in the table.

    /**
     * Required keys throw JSONException when absent. Purchase token and base plan ID become ""
     * when missing or null. Integer flags count any non-zero value as true.
     */
    public Bucket(JSONObject data) throws JSONException {
        bucketId = data.getLong("bucket_id");
        creationTime = data.getLong("creation_time");
        sourceType = data.getInt("source_type");
        sourceProductId = data.getString("source_product_id");
        sourcePurchaseToken = data.has("source_purchase_token")
                && !data.isNull("source_purchase_token") ?
                data.getString("source_purchase_token") : "";
        sourceBasePlanId = data.has("source_base_plan_id")
                && !data.isNull("source_base_plan_id") ?
                data.getString("source_base_plan_id") : "";
        lastFillUp = data.getLong("last_fill_up");
        nextFillUp = AppUtils.getLongOrZero(data, "next_fill_up");
        fillUpCredits = AppUtils.getLongOrZero(data, "fill_up_credits");
        maxCredits = AppUtils.getLongOrZero(data, "max_credits");
        currentCredits = AppUtils.getLongOrZero(data, "current_credits");
        unlimited = data.getInt("is_unlimited") != 0;
        autoRenew = AppUtils.getLongOrZero(data, "auto_renew").longValue() != 0L;
        forGpt35 = data.getInt("for_gpt_3_5") != 0;
        forImages = data.getInt("for_images") != 0;
        forGpt48k = data.getInt("for_gpt_4_8k") != 0;
        forGpt432k = data.getInt("for_gpt_4_32k") != 0;

        // lastUpdateTime is local only: it is neither read from nor written to JSON, so it stays 0
        // until a renewal response sets it.
        lastUpdateTime = 0;
    }

    /**
     * Returns true if the product this bucket came from has a plan kind of 2. Such buckets are
     * filled up once a year.
     */
    public final boolean isSubscription() {
        // Source types 0 and 1 are never yearly. Other types are looked up by product ID and base
        // plan ID; a missing product is logged and treated as not yearly. This runs a database
        // query on every call, and the cursor is closed in finally, even on the early return.
        switch (sourceType) {
            case 0:
            case 1:
                return false;
            default:
                Cursor cursor = ProductInfoDao.queryProducts(
                        "product_id=? and base_plan_id=?",
                        null,
                        new String[] { sourceProductId, sourceBasePlanId });
                try {
                    if (cursor.moveToFirst()) {
                        ProductInfo pi = ProductInfoDao.readProduct(cursor);
                        return pi.planKind == 2;
                    }
                    else {
                        AppLog.warn("Bucket", "Missing product", "Can't find product ID "
                                + sourceProductId + " and base plan ID " + sourceBasePlanId
                                + " in DB.");
                    }
                }
                finally {
                    cursor.close();
                }
                return false;
        }
    }

    public final JSONObject toJson() throws JSONException {
        // Times are written as raw milliseconds; creation_date is an extra formatted copy. A null
        // token or plan ID is written as "", so the key is always present.
        return new JSONObject()
                .put("bucket_id", bucketId)
                .put("creation_date", AppUtils.formatDateIso(creationTime))
                .put("creation_time", creationTime)
                .put("source_type", sourceType)
                .put("source_product_id", sourceProductId)
                .put("source_purchase_token", sourcePurchaseToken == null ?
                        "" : sourcePurchaseToken)
                .put("source_base_plan_id", sourceBasePlanId == null ?
                        "" : sourceBasePlanId)
                .put("last_fill_up", lastFillUp)
                .put("next_fill_up", nextFillUp)
                .put("fill_up_credits", fillUpCredits)
                .put("max_credits", maxCredits)
                .put("current_credits", currentCredits)
                .put("is_unlimited", unlimited ? 1 : 0)
                .put("auto_renew", autoRenew ? 1 : 0)
                .put("for_gpt_3_5", forGpt35 ? 1 : 0)
                .put("for_images", forImages ? 1 : 0)
                .put("for_gpt_4_8k", forGpt48k ? 1 : 0)
                .put("for_gpt_4_32k", forGpt432k ? 1 : 0);
    }

    public final JSONObject toJsonWithDates() throws JSONException {
        // Same keys as toJson, but the times are AppUtils.formatTimestamp strings instead of
        // milliseconds.
        return new JSONObject()
                .put("bucket_id", bucketId)
                .put("creation_date", AppUtils.formatDateIso(creationTime))
                .put("creation_time", AppUtils.formatTimestamp(creationTime))
                .put("source_type", sourceType)
                .put("source_product_id", sourceProductId)
                .put("source_purchase_token", sourcePurchaseToken == null ?
                        "" : sourcePurchaseToken)
                .put("source_base_plan_id", sourceBasePlanId == null ?
                        "" : sourceBasePlanId)
                .put("last_fill_up", AppUtils.formatTimestamp(lastFillUp))
                .put("next_fill_up", AppUtils.formatTimestamp(nextFillUp))
                .put("fill_up_credits", fillUpCredits)
                .put("max_credits", maxCredits)
                .put("current_credits", currentCredits)
                .put("is_unlimited", unlimited ? 1 : 0)
                .put("auto_renew", autoRenew ? 1 : 0)
                .put("for_gpt_3_5", forGpt35 ? 1 : 0)
                .put("for_images", forImages ? 1 : 0)
                .put("for_gpt_4_8k", forGpt48k ? 1 : 0)
                .put("for_gpt_4_32k", forGpt432k ? 1 : 0);
    }

    @Override
    public final String toString() {
        // Source types other than 0, 1 and 2 give an empty string.
        switch (sourceType) {
            case 0:
                return forImages ? "Free - Images" : "Free - Chat/Text";
            case 1:
                return sourceProductId;
            case 2:
                return sourceProductId + "/" + sourceBasePlanId;
        }
        return "";
    }

    /**
     * Leaves every field at its default, with strings null, which is why the JSON writers map a
     * null token and plan ID to "".
     */
    public Bucket() {}

    public interface BucketCallback {
        void onBatchFinished(boolean bucketChanged);
    }
}
