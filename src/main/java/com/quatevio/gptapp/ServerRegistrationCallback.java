package com.quatevio.gptapp;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.BucketDao;
import app.chat.GptAppStartupRunnable;

/**
 * Handles the server reply to device registration. Errors go to the init callback when one is set.
 * Otherwise they are kept in pendingErrorMessage for later display.
 */
public final class ServerRegistrationCallback implements ApiClient.ApiCallback {
    public final GptApp app;

    public ServerRegistrationCallback(GptApp gptApp) {
        this.app = gptApp;
    }

    @Override
    public final void onFailure() {
        GptApp.InitCallback initCallback = this.app.callback;
        if (initCallback != null) {
            String string = this.app.getString(R.string.registration_error);
            initCallback.onInitFailure(string);
            return;
        }
        this.app.pendingErrorMessage = this.app.getString(R.string.registration_error);
    }

    @Override
    public final void onSuccess(JSONObject jSONObject) {
        GptApp gptApp = this.app;
        try {
            // getLong and getBoolean throw when a key is missing, so these three fields are
            // required. account_id is optional.
            gptApp.preferences.edit()
                    .putLong("device_id", jSONObject.getLong("device_id"))
                    .putLong("install_id", jSONObject.getLong("install_id"))
                    .putBoolean("has_used_trial_offer",
                            jSONObject.getBoolean("used_free_trial"))
                    .apply();
            if (jSONObject.has("account_id")) {
                gptApp.preferences.edit().putString("account_id",
                        jSONObject.getString("account_id")).apply();
            }
            // A malformed entry throws partway through. Earlier buckets stay inserted, and the
            // sync time and startup steps below are skipped.
            JSONArray jsonArray = jSONObject.getJSONArray("buckets");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jSONObject2 = jsonArray.getJSONObject(i);
                BucketDao.insertBucket(new Bucket(jSONObject2));
            }
            // Recorded only after every bucket is stored.
            gptApp.preferences.edit().putLong("last_data_sync_time",
                    System.currentTimeMillis()).apply();
            gptApp.upgradeFreeCredits();

            AppUtils.logAnalyticsEvent("ServerRegistration", null, null);

            // Runs 30000 ms (30 seconds) later.
            gptApp.remoteConfigTimeout.start(30000,
                    new GptAppStartupRunnable(gptApp, 0));
            gptApp.fetchRemoteConfig();
        } catch (JSONException e) {
            Context context = gptApp.appContext;
            AppUtils.logUnexpected("GptApp", e);
            GptApp.InitCallback initCallback = gptApp.callback;
            if (initCallback != null) {
                String string = gptApp.getString(R.string.invalid_server_response);
                initCallback.onInitFailure(string);
                return;
            }
            gptApp.pendingErrorMessage = gptApp.getString(
                    R.string.invalid_server_response);
        }
    }

    @Override
    public final void onResponse(JSONObject jSONObject) {
    }

    @Override
    public final void onErrorResponse(JSONObject jSONObject, String str) {
        GptApp gptApp = this.app;
        GptApp.InitCallback initCallback = gptApp.callback;
        // The server's message is shown as is.
        if (initCallback != null) {
            initCallback.onInitFailure(str);
        } else {
            gptApp.pendingErrorMessage = str;
        }
    }
}
