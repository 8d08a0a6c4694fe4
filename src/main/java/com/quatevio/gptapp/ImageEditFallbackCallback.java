package com.quatevio.gptapp;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;

/* This implements the ApiCallback interface for handling image edits performed in
 * ImageEditFragment
 */
public final class ImageEditFallbackCallback implements ApiClient.ApiCallback {
    public final ImageEditFragment fragment;

    /* Constructor. Pass in the ImageEditFragment that created this callback.
     */
    public ImageEditFallbackCallback(ImageEditFragment fragment) {
        this.fragment = fragment;
    }

    // We will handle all we care about successful API responses, which is to
    // say "ai_response". We won't do anything for "response".
    @Override
    public void onResponse(JSONObject response) {
    }

    @Override
    public void onSuccess(JSONObject aiResponse) {
        try {
            // Same JSON path and download task as ImageEditCallback. A parse failure is likewise
            // routed to onErrorResponse.
            String url = aiResponse.getJSONObject("ai_response").getJSONArray("data").
                    getJSONObject(0).getString("url");

            AppLog.log("ImageEditFragment", "Downloaded image into ImageView");
            AppUtils.executor.execute(new com.applovin.impl.sdk.utils.a0_2(fragment, url, 19));
        } catch (JSONException ex) {
            AppLog.error("ImageEditFragment", "Invalid JSON from AI",
                    "Can't get url from image edit response: " + aiResponse.toString(),
                    ex);
            onErrorResponse(aiResponse, fragment.getString(R.string.image_reading_error));
        }
    }

    @Override
    public void onFailure() {
        // Failure and error responses both put the fragment in state 5 with a message, as in
        // ImageEditCallback.
        fragment.setState(5);
        fragment.errorText.setText(fragment.getString(R.string.no_response));
    }

    @Override
    public void onErrorResponse(JSONObject errorJson, String errorMessage) {
        fragment.setState(5);
        fragment.errorText.setText(errorMessage);
    }
}
