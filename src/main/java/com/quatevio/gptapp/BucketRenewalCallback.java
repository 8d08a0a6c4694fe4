/*
 * Applies the server's reply about one purchased bucket's subscription to that bucket in the local
 * database. onSuccess reads the subscription state, auto-renew flag and trial offer id. It then
 * deletes the bucket, leaves it alone, or, when the state is active and the bucket is due, moves
 * its fill dates and credits forward. An active free-trial subscription also sends a post to the
 * server, which is recorded in the shared preferences once the server accepts it. onSuccess,
 * onFailure and onErrorResponse each end by telling the result callback whether the stored bucket
 * changed.
 */
package com.quatevio.gptapp;

import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.BucketDao;
import com.quatevio.gptapp.PrefUtil;

/**
 * Applies the subscription status received for a bucket and reports whether the bucket changed.
 */
public final class BucketRenewalCallback implements ApiClient.ApiCallback {
    /**
     * The bucket row to act on; its fields are changed in place before being written back, so the
     * caller's object also shows the update.
     */
    public final Bucket bucket;
    /**
     * Source of the trial-usage flag, device ID and account ID used when reporting a free trial.
     */
    public final SharedPreferences preferences;
    public final Bucket.BucketCallback resultCallback;

    /**
     * Every path casts resultCallback to CountdownCallback, so it must be one; the constructor
     * parameter type ensures it.
     */
    public BucketRenewalCallback(
            Bucket bucket,
            SharedPreferences preferences,
            CountdownCallback resultCallback) {
        this.bucket = bucket;
        this.preferences = preferences;
        this.resultCallback = resultCallback;
    }

    /**
     * A request that got no reply leaves the bucket untouched and reports no change.
     */
    @Override
    public final void onFailure() {
        ((CountdownCallback) resultCallback).onBatchFinished(false);
    }

    @Override
    public final void onSuccess(JSONObject data) {
        // Set by every branch that deletes or rewrites the row. The callback receives this value,
        // and it also keeps the later auto-renew write from touching a row that was already
        // deleted or saved.
        boolean anyChanges = false;

        // Any JSONException, such as a missing subscriptionState, jumps to the catch below;
        // changes made before that point are still reported.
        try {
            // One timestamp serves the due check, lastFillUp and lastUpdateTime, so they agree.
            long now = System.currentTimeMillis();
            String subscriptionState = data.getString("subscriptionState");
            // Only the active state leaves this true; every other state, including unknown
            // strings, skips the fill-up and trial logic.
            boolean canUpdate = true;
            boolean autoRenew;
            // Only the first line item is read. If lineItems, that item or autoRenewingPlan is
            // absent, the flag counts as false, and the check near the end may then store that
            // false.
            try {
                autoRenew = data.getJSONArray("lineItems").getJSONObject(0)
                        .getJSONObject("autoRenewingPlan").getBoolean("autoRenewEnabled");
            } catch (JSONException e) {
                autoRenew = false;
            }
            boolean freeTrialSub = false;
            try {
                // A trial is recognised only by the offer id ending in -trial.
                freeTrialSub = data.getJSONArray("lineItems").getJSONObject(0)
                        .getJSONObject("offerDetails").getString("offerId").endsWith("-trial");
            } catch (JSONException e) {
                // No offer details, so this is not treated as a trial.
            }
            switch (subscriptionState) {
                case "SUBSCRIPTION_STATE_ACTIVE":
                    break;
                case "SUBSCRIPTION_STATE_PENDING":
                case "SUBSCRIPTION_STATE_IN_GRACE_PERIOD":
                case "SUBSCRIPTION_STATE_UNSPECIFIED":
                    AppLog.warn("Bucket", "Unexpected Sub State", "Bucket: "
                            + bucket + ": Got a state of " + subscriptionState);
                    canUpdate = false;
                    break;
                // An on-hold state removes the bucket at once; a cancellation keeps it until its
                // paid period ends.
                case "SUBSCRIPTION_STATE_ON_HOLD":
                    AppLog.log("Bucket", "Deleting bucket " + bucket
                    + " due to being on-hold.");
                    BucketDao.deleteBucket(bucket.rowId);
                    anyChanges = true;
                    canUpdate = false;
                    break;
                case "SUBSCRIPTION_STATE_PAUSED":
                    AppLog.debug("Bucket", "Encountered a paused subcription for " + bucket);
                    canUpdate = false;
                    break;
                case "SUBSCRIPTION_STATE_CANCELED":
                    // A cancelled sub keeps its bucket and credits until nextFillUp passes, and
                    // the first reply after that deletes it; no credits are added in either case.
                    if (now > bucket.nextFillUp) {
                        AppLog.log("Bucket", "Removing bucket " + bucket
                                + " due to cancellation. Time is past next fill date.");
                        BucketDao.deleteBucket(bucket.rowId);
                        anyChanges = true;
                        canUpdate = false;
                    }
                    else {
                        canUpdate = false;
                    }
                    break;
                case "SUBSCRIPTION_STATE_EXPIRED":
                    AppLog.log("Bucket", "Deleted bucket " + bucket
                            + " due to expired subscription.");
                    BucketDao.deleteBucket(bucket.rowId);
                    anyChanges = true;
                    canUpdate = false;
                    break;
                default:
                    canUpdate = false;
            }

            if (canUpdate) {
                // Limited buckets get credits only once the due time has passed; a bucket checked
                // early falls to the final else and keeps its balance.
                if (!bucket.unlimited
                        && now > bucket.nextFillUp) {
                    AppLog.log("Bucket", "Topping up this bucket: " + bucket);
                    bucket.lastFillUp = now;
                    GregorianCalendar cal = new GregorianCalendar();
                    // The new due date is counted from the old due date, not from now, so it stays
                    // on the billing cycle; a bucket several periods behind gains only one period
                    // per reply. Calendar month addition clamps the day, so 31 January plus one
                    // month gives the last day of February.
                    cal.setTimeInMillis(bucket.nextFillUp);
                    // isSubscription is true only for a product with plan kind 2, which refills
                    // yearly; each call queries the product table.
                    if (bucket.isSubscription()) {
                        cal.add(Calendar.YEAR, 1);
                    } else {
                        cal.add(Calendar.MONTH, 1);
                    }
                    bucket.nextFillUp = cal.getTimeInMillis();
                    if (bucket.isSubscription()) {
                        // A yearly refill grants twelve monthly amounts at once. With
                        // fillUpCredits 100 and currentCredits 50, this adds 1200 for a total of
                        // 1250, which the cap below cuts to maxCredits if that is lower, for
                        // example 1000.
                        bucket.currentCredits += 12 * bucket.fillUpCredits;
                    } else {
                        bucket.currentCredits += bucket.fillUpCredits;
                    }
                    // maxCredits bounds the balance; credits beyond it are lost, not carried over.
                    if (bucket.currentCredits > bucket.maxCredits) {
                        bucket.currentCredits = bucket.maxCredits;
                    }
                    bucket.autoRenew = autoRenew;
                    bucket.lastUpdateTime = now;
                    BucketDao.updateBucket(bucket);
                    anyChanges = true;
                }
                else if (bucket.unlimited
                        && now > bucket.nextFillUp) {
                    AppLog.log("Bucket", "Updating dates for an unlimited sub.");
                    bucket.lastFillUp = now;
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTimeInMillis(bucket.nextFillUp);
                    if (bucket.isSubscription()) {
                        cal.add(Calendar.YEAR, 1);
                    } else {
                        cal.add(Calendar.MONTH, 1);
                    }
                    bucket.nextFillUp = cal.getTimeInMillis();
                    bucket.autoRenew = autoRenew;
                    bucket.lastUpdateTime = now;
                    BucketDao.updateBucket(bucket);
                    anyChanges = true;
                }
                else {
                    AppLog.log("Bucket", "Bucket " + bucket
                            + ": Sub is active and not due for more credits.");
                }

                // The trial is reported until the server accepts it: the preference is written
                // only in onSuccess, so a failed post is sent again on a later reply.
                if (freeTrialSub
                        && !preferences.getBoolean("has_used_trial_offer", false)) {
                    AppLog.log("Bucket",
                            "Free trial sub detected. Blocking future free trial offers.");
                    JSONObject json = new JSONObject()
                            .put("device_id", preferences.getLong("device_id", 0))
                            .put("used_free_trial", 1);
                    // The account ID is sent only when one has been stored.
                    if (preferences.contains("account_id")) {
                        json = json.put("account_id", preferences.getString("account_id", ""));
                    }
                    // The result callback does not wait for this post, and its reply never affects
                    // anyChanges.
                    ApiClient.postJson("/api/a2s/sync/set_free_trial_usage", json, false,
                            new ApiClient.ApiCallback() {
                                @Override
                                public final void onSuccess(JSONObject data) {
                                    PrefUtil.putBoolean(preferences, "has_used_trial_offer", true);
                                }

                                @Override
                                public final void onResponse(JSONObject data) {

                                }

                                @Override
                                public final void onFailure() {

                                }

                                @Override
                                public final void onErrorResponse(JSONObject data, String additionalDetail) {

                                }
                            });
                }
            }
            // Runs in every state but only when nothing above rewrote or deleted the row. This
            // means a deleted bucket is never written again, while the active-but-not-due case
            // still saves a changed auto-renew flag.
            if (bucket.autoRenew != autoRenew
                    && !anyChanges) {
                AppLog.log("TAG", "Auto-renew status changed: " + autoRenew);
                bucket.autoRenew = autoRenew;
                BucketDao.updateBucket(bucket);
                anyChanges = true;
            }
        }
        catch (JSONException e) {
            AppUtils.logUnexpectedJson("Bucket", e);
        }

        ((CountdownCallback) resultCallback).onBatchFinished(anyChanges);
    }

    @Override
    public final void onResponse(JSONObject data) {

    }

    /**
     * A server error reply is treated like a failure: the bucket is untouched and no change is
     * reported.
     */
    @Override
    public final void onErrorResponse(JSONObject data, String additionalDetail) {
        ((CountdownCallback) resultCallback).onBatchFinished(false);
    }
}
