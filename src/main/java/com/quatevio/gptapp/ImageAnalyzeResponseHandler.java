/*
 * Receives the API outcome of one image analysis and moves ImageAnalyzeFragment to its result step
 * in every case, showing the answer, an error message or a no-network message. Only a success
 * carrying ai_response records usage and credit consumption for the model at modelIndex and
 * refreshes the ToolsFragment usage display.
 */
package com.quatevio.gptapp;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.ChatDatabase;
import app.ToolsFragment;

public final class ImageAnalyzeResponseHandler implements ApiClient.ApiCallback {

    /**
     * Index into ImageAnalyzeFragment.MODEL_NAMES fixed at construction, so later spinner changes
     * do not alter which model's usage is recorded.
     */
    public final int modelIndex;
    public final ImageAnalyzeFragment fragment;

    public ImageAnalyzeResponseHandler(ImageAnalyzeFragment fragment, int modelIndex) {
        this.fragment =  fragment;
        this.modelIndex = modelIndex;
    }

    /**
     * Does nothing; this handler reacts only in the other three callbacks.
     */
    @Override public void onResponse(JSONObject response) { }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // getString throws JSONException when ai_response is absent, so nothing is recorded
            // and the catch reports a generic error through onErrorResponse.
            String result = response.getString("ai_response");
            fragment.setViewState(ImageAnalyzeFragment.VIEW_STATE_ANALYZED);
            fragment.resultText.setText(result);
            ChatDatabase.insertUsage(0, 0, "image_analyze",
                    ImageAnalyzeFragment.MODEL_NAMES[modelIndex]);
            BucketManager.recordCreditUsage("image_analyze", ImageAnalyzeFragment.MODEL_NAMES[modelIndex], 1L);

            AlertDialogBuilder.incrementSuccessfulRequests(fragment.activity);
            ToolsFragment.instance.refreshUsage();

            AppUtils.logAnalyticsEvent("ImageAnalyzeSuccess", null, null);

        } catch (JSONException e) {
            AppLog.error("ImageAnalyzeFragment", "Invalid JSON from AI",
                    "Can't get url from image analyze response: " + response.toString(), e);

            onErrorResponse(response, fragment.getString(R.string.an_error_has_occurred));
        }
    }

    @Override
    public void onErrorResponse(JSONObject response, String errorMessage) {
        // Errors reuse the result step, so the message appears where an answer would.
        fragment.setViewState(ImageAnalyzeFragment.VIEW_STATE_ANALYZED);
        fragment.resultText.setText(errorMessage);
        AppUtils.logAnalyticsEvent("ImageAnalyzeTechnicalError", null, null);
    }

    @Override public void onFailure() {
        fragment.setViewState(ImageAnalyzeFragment.VIEW_STATE_ANALYZED);
        fragment.resultText.setText(fragment.getString(R.string.error_no_network));
        AppUtils.logAnalyticsEvent("ImageAnalyzeNetworkError", null, null);
    }
}
