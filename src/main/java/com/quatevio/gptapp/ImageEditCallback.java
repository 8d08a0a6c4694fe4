package com.quatevio.gptapp;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;

/* This implements the ApiCallback interface for handling image edits performed in
 * ImageEditFragment
 */
public final class ImageEditCallback implements ApiClient.ApiCallback {
    public final ImageEditFragment fragment;

    /* Constructor. Pass in the ImageEditFragment that created this callback.
     */
    public ImageEditCallback(ImageEditFragment fragment) {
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
            // Expects ai_response.data[0].url. Any missing level throws JSONException, which is
            // reported through onErrorResponse with the image reading error text.
            String url = aiResponse.getJSONObject("ai_response").getJSONArray("data").
                    getJSONObject(0).getString("url");

            AppLog.log("ImageEditFragment", "Downloaded image into ImageView");
            // The download for url runs on AppUtils.executor, off the calling thread.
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
        // No response at all and an error response both put the fragment in state 5. Only the
        // message differs.
        fragment.setState(5);
        fragment.errorText.setText(fragment.getString(R.string.no_response));
    }

    @Override
    public void onErrorResponse(JSONObject errorJson, String errorMessage) {
        fragment.setState(5);
        fragment.errorText.setText(errorMessage);
    }
}
