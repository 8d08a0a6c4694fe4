/*
 * Turns the outcome of a usage upload into a message on the UploadUsage screen. Success, server
 * errors and connection failures each end in a single UploadUsage.showMessage call.
 */
package com.quatevio.gptapp;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;

/**
 * A callback for the Upload Usage API call.
 */
public final class UploadUsageCallback implements ApiClient.ApiCallback {
    public final UploadUsage activity;

    public UploadUsageCallback(UploadUsage activity) {
        this.activity = activity;
    }

    /**
     * Partial results are ignored; only the final outcomes below show a message.
     */
    @Override
    public final void onResponse(JSONObject result) {

    }

    @Override
    public final void onSuccess(JSONObject result) {
        // Report the log number assigned to the upload.
        try {
            // The log number from the reply is converted with String.valueOf and placed into the
            // completion string; for example, a log_number of 42 appears as "42".
            UploadUsage.showMessage(activity, activity.getString(
                    R.string.usage_upload_complete,
                    String.valueOf(result.getLong("log_number"))
            ));
        } catch (JSONException e) {
            // A reply without a readable log_number ends here and is shown as a generic problem.
            AppUtils.logUnexpected("UploadUsage", e);
            UploadUsage.showMessage(activity, activity.getString(R.string.unexpected_problem));
        }
    }

    @Override
    public final void onFailure() {
        UploadUsage.showMessage(activity, activity.getString(R.string.connect_to_server_err));
    }

    @Override
    public final void onErrorResponse(JSONObject result, String message) {
        // The message supplied with the error response is shown unchanged.
        UploadUsage.showMessage(activity, message);
    }
}
