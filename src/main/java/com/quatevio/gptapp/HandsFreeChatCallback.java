package com.quatevio.gptapp;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.ChatDatabase;
import app.chat.ChatMessage;

/**
 * This class defines what happens after an API call to the AI finishes.
 */
public final class HandsFreeChatCallback extends ApiClient.ApiCallbackBase {

    // The parent screen.
    public final HandsFreeMode handsFreeMode;
    // TRUE if using GPT4; FALSE for GPT3.5
    public final boolean useGpt4;
    // A message that is being appended to as streaming data comes back from the AI.
    public ChatMessage partialResponse = null;
    // Set to TRUE when the cancellation process finishes.
    public boolean cancellationHandled = false;
    // The prompt and completion tokens used for this request.  This stays at 0 if there is an error
    // performing the request.
    public int promptTokens = 0, completionTokens = 0;

    /**
     * Constructor.
     *
     * @param handsFreeMode The parent screen.
     * @param useGpt4  TRUE if the user picked GPT-4; FALSE otherwise.
     */
    public HandsFreeChatCallback(HandsFreeMode handsFreeMode, boolean useGpt4) {
        this.handsFreeMode = handsFreeMode;
        this.useGpt4 = useGpt4;
    }

    @Override
    public final void onResponse(JSONObject result) {
        // Once finished is set, later chunks go to cancellation handling instead of adding text.
        if (finished) {
            handleCancellation();
            return;
        }

        // Each chunk must carry ai_response.choices[0].delta.content. Without it, the chunk is
        // dropped, and the error is logged and shown as a toast.
        try {
            // Extract the next piece of the reply from the JSON data.
            String text = result.getJSONObject(
                    "ai_response"
            ).getJSONArray(
                    "choices"
            ).getJSONObject(0).getJSONObject("delta").getString("content");

            // The first chunk creates and stores the message and starts speech with its text.
            // Later chunks extend the same message and database row.
            if (partialResponse == null) {
                // This is the first reply for this prompt.
                partialResponse = new ChatMessage(ChatFragment.MESSAGE_TYPE_RESPONSE, text);
                ChatDatabase.insertMessage(partialResponse);

                handsFreeMode.ttsPlayer.startStreaming(
                        partialResponse.text,
                        new StreamingTtsPlayer.TtsCallback() {
                            @Override
                            public void onTtsFinished() {
                                AppLog.warn(
                                        "HandsFreeMode",
                                        "Can't read response due to TTS being unavailable."
                                );
                                AlertDialogBuilder.showAlert(
                                        handsFreeMode.activity,
                                        handsFreeMode.getString(R.string.tts_voices_not_available)
                                );
                                // Setting finished sends any later chunk or the final result to
                                // handleCancellation(), which records the token usage.
                                finished = true;
                                // Restart listening for speech now that we're done speaking.
                                if (handsFreeMode.state == HandsFreeMode.STATE_PROCESSING_COMMAND ||
                                        handsFreeMode.state == HandsFreeMode.STATE_AI_SPEAKING) {
                                    handsFreeMode.requestMicPermission();
                                }
                            }

                            @Override
                            public void onTtsCancelled() {
                                // Restart listening for speech now that we're done speaking.
                                if (handsFreeMode.state == HandsFreeMode.STATE_PROCESSING_COMMAND ||
                                        handsFreeMode.state == HandsFreeMode.STATE_AI_SPEAKING) {
                                    handsFreeMode.requestMicPermission();
                                }
                            }

                            @Override
                            public void onTtsError() {
                                AlertDialogBuilder.showAlert(
                                        handsFreeMode.activity,
                                        handsFreeMode.getString(R.string.unexpected_problem)
                                );
                                finished = true;
                                // Restart listening for speech now that we're done speaking.
                                if (handsFreeMode.state == HandsFreeMode.STATE_PROCESSING_COMMAND ||
                                        handsFreeMode.state == HandsFreeMode.STATE_AI_SPEAKING) {
                                    handsFreeMode.requestMicPermission();
                                }
                            }

                            @Override
                            public void onStart() {
                                handsFreeMode.setState(HandsFreeMode.STATE_AI_SPEAKING);
                            }
                        }
                );

            } else {
                partialResponse.text += text;
                ChatDatabase.updateMessage(partialResponse);
                // Text is fed to speech only while speech is still pending. After speech ends, new
                // text is stored but not spoken.
                if (handsFreeMode.ttsPlayer.hasPendingSpeech()) {
                    handsFreeMode.ttsPlayer.addText(text);
                }
            }

            // Grab the usage information while we're at it.
            JSONObject usage = result.getJSONObject("usage");
            // Each chunk overwrites these values. handleCancellation() uses the last ones
            // received.
            promptTokens = usage.getInt("prompt_tokens");
            completionTokens = usage.getInt("completion_tokens");

        } catch (JSONException e) {
            AppLog.error(
                    "HandsFreeMode-Received",
                    "Unexpected Chat Response",
                    "Got an unexpected response after sending a prompt in a chat: " +
                            result.toString(),
                    e
            );
            AppUtils.showToast(
                    handsFreeMode.activity,
                    handsFreeMode.getString(R.string.unexpected_problem)
            );
        }
    }

    @Override
    public final void onSuccess(JSONObject result) {
        if (finished) {
            handleCancellation();
            return;
        }

        try {
            AppLog.log("HandsFreeMode", "Final: " + result.toString(4));
            // No message exists when no chunk carried text.
            AppLog.log("HandsFreeMode", "Final Text: " + (partialResponse == null ? "" : partialResponse.text));
            AppUtils.logAnalyticsEvent("HandsFreeResponseReceived",
                    null, null);
            boolean length_limit_reached = false;
            try {
                // The flag is optional; when it is missing, the response counts as complete.
                length_limit_reached = result.getBoolean("length_limit_reached");
            } catch (JSONException ignored) {
            }
            if (length_limit_reached && partialResponse != null) {
                // Add text to the end of the message to note that it was cut off.
                partialResponse.text += " " + handsFreeMode.getString(R.string.response_reached_length_limit);
                ChatDatabase.updateMessage(partialResponse);

                // The cut-off note is saved with the message, but it is spoken only if speech is
                // still pending.
                if (handsFreeMode.ttsPlayer.hasPendingSpeech()) {
                    handsFreeMode.ttsPlayer.addText(
                            " " + handsFreeMode.getString(
                                    R.string.response_reached_length_limit
                            )
                    );
                }
            }
            // With nothing left to speak, listening restarts here instead of after speech.
            if (handsFreeMode.ttsPlayer.hasPendingSpeech()) {
                // If any text remains to be spoken, then start the process to finish speaking it.
                handsFreeMode.ttsPlayer.finishInput();
            } else {
                // Restart listening for speech now that we're done speaking.
                if (handsFreeMode.state == HandsFreeMode.STATE_PROCESSING_COMMAND ||
                        handsFreeMode.state == HandsFreeMode.STATE_AI_SPEAKING) {
                    handsFreeMode.requestMicPermission();
                }
            }
            // Grab the usage information and save it in the database.
            JSONObject usage = result.getJSONObject("usage");
            String modelName = (useGpt4) ? "gpt_4_8k" : "gpt_3_5";
            ChatDatabase.insertUsage(
                    usage.getInt("prompt_tokens"),
                    usage.getInt("completion_tokens"),
                    "chat",
                    modelName
            );
            // This path charges the server's total_tokens. handleCancellation() charges prompt
            // plus completion tokens instead.
            BucketManager.recordCreditUsage(
                    "chat",
                    modelName,
                    result.getJSONObject("usage").getLong("total_tokens")
            );
        } catch (JSONException e) {
            AppLog.error(
                    "HandsFreeMode-Received",
                    "Unexpected Chat Response",
                    "Got an unexpected response after sending a prompt in a chat: " +
                            result.toString(),
                    e
            );
            AppUtils.showToast(
                    handsFreeMode.activity,
                    handsFreeMode.getString(R.string.unexpected_problem)
            );
        }
    }

    @Override
    public final void onFailure() {
        // After cancellation, failures are only logged, and no error is spoken.
        if (finished) {
            AppLog.log("HandsFreeMode", "This API call has been cancelled.");
            return;
        }

        AppUtils.logAnalyticsEvent("HandsFreeNetworkError",null, null);
        // Say that an error has occurred.
        if (handsFreeMode.ttsPlayer.hasPendingSpeech()) {
            handsFreeMode.ttsPlayer.stopSpeaking();
        }
        handsFreeMode.sendSpokenText(handsFreeMode.getString(R.string.connect_to_server_err));
    }

    @Override
    public final void onErrorResponse(JSONObject result, String message) {
        if (finished) {
            AppLog.log("HandsFreeMode", "This API call has been cancelled.");
            return;
        }

        AppUtils.logAnalyticsEvent("HandsFreeTechnicalError",null, null);
        // Say that an error has occurred.
        if (handsFreeMode.ttsPlayer.hasPendingSpeech()) {
            handsFreeMode.ttsPlayer.stopSpeaking();
        }
        try {
            // insufficient_credits takes priority. Otherwise only context_length_exceeded replaces
            // the message. Any missing field keeps the server's message.
            if (result.has("error_code") &&
                    result.getString("error_code").equals("insufficient_credits")) {
                message = handsFreeMode.getString(R.string.insufficient_credit_body);
            } else {
                // Check for context length error.
                JSONObject aiResponse = result.getJSONObject("error_details")
                        .getJSONObject("ai_response");
                String errorCode = aiResponse.getJSONObject("error").getString("code");
                if (errorCode.equals("context_length_exceeded")) {
                    message = handsFreeMode.getString(R.string.too_many_tokens);
                }
            }
        } catch (JSONException ignored) {
        }

        handsFreeMode.sendSpokenText(message);
    }

    /**
     * Processes a cancellation of this class's execution.
     */
    public final void handleCancellation() {
        // This can be reached from every chunk and from the final result after finished is set, so
        // the work runs only once.
        if (cancellationHandled) {
            return;
        }
        cancellationHandled = true;
        AppLog.log("HandsFreeMode", "Processing cancellation of API call.");
        // Stop any speech, then restart listening for speech.
        if (handsFreeMode.ttsPlayer.hasPendingSpeech()) {
            handsFreeMode.ttsPlayer.stopSpeaking();
        }
        if (handsFreeMode.state == HandsFreeMode.STATE_PROCESSING_COMMAND ||
                handsFreeMode.state == HandsFreeMode.STATE_AI_SPEAKING) {
            handsFreeMode.requestMicPermission();
        }
        // Usage is recorded only if a chunk reported completion tokens. For example, 120 prompt
        // and 45 completion tokens charge 165.
        if (completionTokens > 0) {
            String modelName = (useGpt4) ? "gpt_4_8k" : "gpt_3_5";
            ChatDatabase.insertUsage(
                    promptTokens,
                    completionTokens,
                    "chat",
                    modelName
            );
            BucketManager.recordCreditUsage(
                    "chat",
                    modelName,
                    promptTokens + completionTokens
            );
        }
    }
}
