package com.quatevio.gptapp;

import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.SpeechInitTask;

/**
 * This class is a callback used to receive the response when the app sends a request to the web
 * service for a CC.
 */
public final class SpeechConfigFetcher implements ApiClient.ApiCallback {
    /**
     * On every error path the manager's state is set to 3 and errorMessage is filled in.
     */
    public final SpeechRecognizerManager manager;

    public SpeechConfigFetcher(SpeechRecognizerManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(JSONObject data) {
        // Decryption runs before storing, so a "cc" that cannot be decrypted is never saved; that
        // case falls into the catch with missing_cc.
        try {
            AppLog.log("SpeechRecognizer", "Got CC from server.");
            manager.speechCredentials = AppUtils.decrypt(data.getString("cc"));

            // Keep the encrypted CC locally.
            manager.prefs.edit().putString("speech_recognition_config", data.getString("cc"))
                    .apply();

            // Initialisation runs on AppUtils.executor rather than in this callback.
            AppUtils.executor.execute(new SpeechInitTask(manager, 0));
        }
        catch (Exception e) {
            AppLog.error("SpeechRecognizer", "CC Issue", "Got a CC issue.", e);
            manager.state = 3;
            manager.errorMessage = manager.context.getString(R.string.missing_cc);
        }
    }

    @Override
    public final void onResponse(JSONObject data) {

    }

    @Override
    public final void onFailure() {
        // A connection failure shows no_connection, while a server error response shows
        // missing_cc.
        manager.state = 3;
        manager.errorMessage = manager.context.getString(R.string.no_connection);
    }

    @Override
    public final void onErrorResponse(JSONObject data, String additionalDetail) {
        manager.state = 3;
        manager.errorMessage = manager.context.getString(R.string.missing_cc);
    }
}
