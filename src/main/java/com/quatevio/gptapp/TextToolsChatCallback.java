/*
 * Receives the reply to one Text Tools request and drives the result screen from it. Each
 * onResponse chunk shows or appends text and keeps the latest token counts. onSuccess finishes the
 * screen and records the full usage from the final response. onFailure and onErrorResponse show an
 * error message. Every handler first checks the inherited finished flag, so replies arriving after
 * the prompt ended are dropped, and cancel() records, once, the tokens already streamed.
 */
package com.quatevio.gptapp;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.ChatDatabase;

/** This class helps us manage responses from the chat bot API, in order
 * to prevent problems from any zombie responses after the prompt has been cancelled.
 */

public final class TextToolsChatCallback extends ApiClient.ApiCallbackBase {
    public final TextToolsResultFragment fragment;
    /**
     * Set by the first chunk: that chunk replaces the output text, and later chunks append to it.
     */
    public boolean hasStarted = false;
    /**
     * Guards cancel() so that partial usage is recorded at most once.
     */
    public boolean cancelled = false;
    /**
     * Overwritten by every chunk's usage object, so these hold whatever the latest chunk reported.
     */
    public int promptTokens = 0;
    public int completionTokens = 0;

    public TextToolsChatCallback(TextToolsResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        fragment.submissionInProgress = false;
        TextToolsFragment.isProcessing = true;
        AppUtils.logAnalyticsEvent("TextToolsComplete", null, null);
        // A reply after the request finished only records the partial usage through cancel() and
        // leaves the screen alone.
        if (finished) {
            cancel();
            return;
        }
        boolean lengthExceeded = false;
        // A missing length_limit_reached key throws and is ignored, which leaves the flag false.
        try {
            lengthExceeded = response.getBoolean("length_limit_reached");
        }
        catch (JSONException ignored) {}
        try {
            if (lengthExceeded) {
                fragment.outputText.append(" " + fragment.getString(R.string.chat_limit_reached2));
            }
            fragment.updateTitle();
            fragment.progressBar.setVisibility(View.GONE);
            fragment.subtitleText.setVisibility(View.GONE);
            fragment.outputText.setVisibility(View.VISIBLE);
            fragment.stopButton.setVisibility(View.GONE);
            fragment.actionsLayout.setVisibility(View.VISIBLE);
            fragment.copyButton.setVisibility(View.VISIBLE);
            fragment.shareButton.setVisibility(View.VISIBLE);
            fragment.reuseButton.setVisibility(View.VISIBLE);

            // Record our usage in the local database.
            String modelName;
            // Only gpt-3.5-turbo maps to gpt_3_5; any other value, including the empty default, is
            // recorded as gpt_4_8k.
            if (fragment.prefs.getString("chat_model", "").equals("gpt-3.5-turbo")) {
                modelName = "gpt_3_5";
            }
            else {
                modelName = "gpt_4_8k";
            }
            // Full usage comes from this final response rather than from the streamed counters. A
            // missing usage object or key jumps to the catch after the screen has already been
            // updated.
            JSONObject usage = response.getJSONObject("usage");
            ChatDatabase.insertUsage(usage.getInt("prompt_tokens"), usage.getInt("completion_tokens"), "text_tools",
                    modelName);
            BucketManager.recordCreditUsage("text_tools", modelName,
                    response.getJSONObject("usage").getLong("total_tokens"));

            AlertDialogBuilder.incrementSuccessfulRequests(fragment.activity);
            TextToolsFragment.instance.updateUsageDisplay();
        }

        catch (JSONException exception) {
            AppLog.error("TextToolsStep4-Received", "Unexpected Chat Response", "Got an unexpected response after sending a prompt in a chat: " +
                    response.toString(), exception);
            fragment.showResult(fragment.getString(R.string.chat_failure_unknown_technical));
        }
    }

    @Override
    public void onFailure() {
        if (finished) {
            return;
        }
        AppUtils.logAnalyticsEvent("TextToolsNetworkError", null, null);
        fragment.showResult(fragment.getString(R.string.network_error));
    }

    @Override
    public void onErrorResponse(JSONObject response, String message) {
        JSONObject errorDetails;

        if (finished) {
            return;
        }

        AppUtils.logAnalyticsEvent("TextToolsTechnicalError", null, null);

        try {
            // An insufficient_credits code opens the subscription dialog and still shows the
            // server's message.
            if (response.has("error_code") && response.getString("error_code").equals("insufficient_credits")) {
                AlertDialogBuilder.showSubscriptionDialog(fragment.activity);
                fragment.showResult(message);
                return;
            }

            // If any level of error_details.ai_response.error.code is missing, the lookup throws,
            // the exception is ignored, and the given message is shown.
            errorDetails = response.getJSONObject("error_details").getJSONObject("ai_response");
            if (errorDetails.getJSONObject("error").getString("code").equals("context_length_exceeded")) {
                fragment.showResult(fragment.getString(R.string.chat_failure_context_exceeded));
                return;
            }
        }

        catch (JSONException ignored) {}

        fragment.showResult(message);
    }

    @Override
    public void onResponse(JSONObject response) {
        if (finished) {
            cancel();
            return;
        }
        try {
            // Each chunk carries its text at ai_response.choices[0].delta.content; a chunk without
            // it goes to the catch and is handled as an error response.
            String text = response.getJSONObject("ai_response").getJSONArray("choices").getJSONObject(0).
                    getJSONObject("delta").getString("content");
            if (!hasStarted) {
                hasStarted = true;
                fragment.progressBar.setVisibility(View.GONE);
                fragment.stopButton.setVisibility(View.VISIBLE);
                fragment.outputText.setVisibility(View.VISIBLE);
                fragment.outputText.setText(text);
            }
            else {
                fragment.outputText.append(text);
            }
            JSONObject usage = response.getJSONObject("usage");
            promptTokens = usage.getInt("prompt_tokens");
            completionTokens = usage.getInt("completion_tokens");
        }

        catch (JSONException error) {
            AppLog.error("TextToolsStep4-Received", "Unexpected Chat Response", "Got an unexpected response after sending a prompt in a chat: " +
                    response.toString() , error);
            // Passes the generic technical message. onErrorResponse still replaces it if this
            // response carries a recognised error code.
            onErrorResponse(response, fragment.getString(R.string.chat_failure_unknown_technical));
        }
    }

    /** When the user cancels a prompt, it's possible that the response from the bot
     * is still being received. This function records the usage of what was
     * received before the cancellation.
     */
    public final void cancel() {
        if (cancelled) {
            return;
        }

        cancelled = true;
        AppLog.log("TextToolsStep4", "Processing cancellation of API call.");
        // Nothing is recorded when no completion tokens arrived. For example, 120 prompt and 45
        // completion tokens are stored as such and passed to recordCreditUsage as 165.
        if (completionTokens > 0) {
            String modelName;
            if (fragment.prefs.getString("chat_model", "").equals("gpt-3.5-turbo")) {
                modelName = "gpt_3_5";
            }
            else {
                modelName = "gpt_4_8k";
            }
            ChatDatabase.insertUsage(promptTokens, completionTokens, "text_tools",
                    modelName);
            BucketManager.recordCreditUsage("text_tools", modelName,
                    promptTokens + completionTokens);
            TextToolsFragment.instance.updateUsageDisplay();
        }
    }
}
