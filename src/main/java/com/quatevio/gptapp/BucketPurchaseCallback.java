/*
 * Handles the server's answer to a remote purchase check for one Bucket and reports through a
 * CountdownCallback whether the bucket was removed. A non-zero purchaseState deletes the bucket. A
 * validated purchase with no credits left is consumed in Google Play Billing and deleted as well.
 * Failures, error responses and unreadable JSON report false.
 */
package com.quatevio.gptapp;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.BucketDao;

/**
 * This is a special callback to handle remote purchase validation for a Bucket.
 * The listener is told whether the bucket was deleted.
 */
public final class BucketPurchaseCallback implements ApiClient.ApiCallback {
    public final Bucket bucket;
    public final Bucket.BucketCallback listener;

    /**
     * The listener is stored as a BucketCallback, but the three reporting methods cast it back to
     * CountdownCallback, so it must be one.
     */
    public BucketPurchaseCallback(Bucket bucket, CountdownCallback listener) {
        this.bucket = bucket;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
    }

    @Override
    public void onSuccess(JSONObject response) {
        boolean deleted = false;
        try {
            // If getInt throws, deleted is still false, so a missing or non-numeric purchaseState
            // reports false with nothing deleted.
            int purchaseState = response.getInt("purchaseState");
            if (purchaseState != 0) {
                AppLog.log("Bucket", bucket + ": Purchase state is " + purchaseState + ". Deleting bucket.");
                BucketDao.deleteBucket(bucket.rowId);
                deleted = true;
            } else {
                AppLog.log("Bucket", bucket + ": Purchase validated.");
                // Example: a validated bucket with currentCredits 0 is consumed, deleted and
                // reported as true; one with 5 credits is kept and reported as false.
                if (bucket.currentCredits <= 0) {
                    AppLog.log("Bucket", "Deleting bucket with 0 credits. " + bucket);
                    GooglePlayBilling.consumePurchase(bucket.sourceProductId, false);
                    BucketDao.deleteBucket(bucket.rowId);
                    deleted = true;
                }
            }
        } catch (JSONException e) {
            AppUtils.logUnexpectedJson("Bucket", e);
        }
        ((CountdownCallback) listener).onBatchFinished(deleted);
    }

    @Override
    public void onFailure() {
        ((CountdownCallback) listener).onBatchFinished(false);
    }

    @Override
    public void onErrorResponse(JSONObject response, String errorCode) {
        ((CountdownCallback) listener).onBatchFinished(false);
    }
}
