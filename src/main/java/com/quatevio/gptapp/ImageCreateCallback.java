/*
 * Turns the reply to an image-creation request into screen updates on the given fragment: the url
 * of the first entry under ai_response.data goes to displayImage, while failures and malformed
 * replies end in showError.
 */
package com.quatevio.gptapp;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;

public final class ImageCreateCallback implements ApiClient.ApiCallback {
    public final ImageCreationFragment fragment;
    public ImageCreateCallback(ImageCreationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            String aiUrl = response.getJSONObject("ai_response").getJSONArray("data")
                    .getJSONObject(0)
                    .getString("url");
            fragment.displayImage(aiUrl);
        } catch (JSONException e) {
            AppUtils.logUnexpected("ImageCreationFragment", e);
            // A reply missing any nested key goes to the error view with the parser's message.
            onErrorResponse(response, e.getMessage());
        }
    }

    @Override
    public void onFailure() {
        fragment.showError(fragment.getString(R.string.image_creation_failed));
    }

    @Override
    public void onErrorResponse(JSONObject response, String errMsg) {
        fragment.showError(errMsg);
    }

    @Override
    public void onResponse(JSONObject response) {}
}
