/*
 * Implements every ApiClient.ApiCallback method with an empty body, so responses, successes,
 * failures and error responses passed to it have no effect.
 */
package com.quatevio.gptapp;

import org.json.JSONObject;

/* An ApiCallback that ignores all results.
 */
public final class NoOpImageEditCallback implements ApiClient.ApiCallback {
    public NoOpImageEditCallback() {
        // Does nothing
    }

    @Override
    public void onResponse(JSONObject response) {
    }

    @Override
    public void onSuccess(JSONObject aiResponse) {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onErrorResponse(JSONObject errorJson, String errorMessage) {
    }
}
