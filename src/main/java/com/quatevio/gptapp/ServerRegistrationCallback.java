/*
 * Handles the server's reply to a device registration request during app startup. On success it
 * saves the device id, install id, trial flag and optional account id to preferences, inserts each
 * returned bucket, stamps the sync time and upgrades free credits. It then starts a 30-second
 * startup timer before fetching remote config. Each failure path, including a malformed JSON
 * reply, passes a message to the app's init callback if one is set, or else stores it in
 * pendingErrorMessage.
 */
package com.quatevio.gptapp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.BucketDao;
import app.chat.GptAppStartupRunnable;

public final class ServerRegistrationCallback implements ApiClient.ApiCallback {
    public final GptApp app;

    public ServerRegistrationCallback(GptApp app) {
        this.app = app;
    }

    @Override
    public final void onFailure() {
        // If no init callback is registered yet, the message is kept in pendingErrorMessage
        // instead of being dropped.
        GptApp.InitCallback initCallback = this.app.callback;
        if (initCallback != null) {
            initCallback.onInitFailure(this.app.getString(R.string.registration_error));
            return;
        }
        this.app.pendingErrorMessage = this.app.getString(R.string.registration_error);
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            // If any of these three keys is missing, its getter throws before apply() runs, so
            // none of the three values is saved.
            app.preferences.edit()
                    .putLong("device_id", response.getLong("device_id"))
                    .putLong("install_id", response.getLong("install_id"))
                    .putBoolean("has_used_trial_offer",
                            response.getBoolean("used_free_trial"))
                    .apply();
            if (response.has("account_id")) {
                app.preferences.edit().putString("account_id",
                        response.getString("account_id")).apply();
            }
            // A missing "buckets" array throws only after the ids above are already saved, and
            // that leads to the invalid-response path.
            JSONArray buckets = response.getJSONArray("buckets");
            for (int i = 0; i < buckets.length(); i++) {
                JSONObject bucketJson = buckets.getJSONObject(i);
                BucketDao.insertBucket(new Bucket(bucketJson));
            }
            app.preferences.edit().putLong("last_data_sync_time",
                    System.currentTimeMillis()).apply();
            app.upgradeFreeCredits();

            AppUtils.logAnalyticsEvent("ServerRegistration", null, null);

            // The 30000 ms timer is started before the fetch, so it is already running while
            // remote config loads.
            app.remoteConfigTimeout.start(30000,
                    new GptAppStartupRunnable(app, 0));
            app.fetchRemoteConfig();
        } catch (JSONException e) {
            AppUtils.logUnexpected("GptApp", e);
            GptApp.InitCallback initCallback = app.callback;
            if (initCallback != null) {
                initCallback.onInitFailure(app.getString(R.string.invalid_server_response));
                return;
            }
            app.pendingErrorMessage = app.getString(
                    R.string.invalid_server_response);
        }
    }

    @Override
    public final void onResponse(JSONObject response) {
    }

    @Override
    public final void onErrorResponse(JSONObject response, String errorMessage) {
        GptApp.InitCallback initCallback = app.callback;
        if (initCallback != null) {
            initCallback.onInitFailure(errorMessage);
        } else {
            app.pendingErrorMessage = errorMessage;
        }
    }
}
