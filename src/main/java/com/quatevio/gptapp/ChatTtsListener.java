/*
 * Maps text-to-speech stream events to the chat fragment's status: speaking on start, and idle on
 * error, finish or cancel, with a message shown for errors and finishes.
 */
package com.quatevio.gptapp;

import app.chat.AppUtils;

public final class ChatTtsListener implements StreamingTtsPlayer.TtsCallback {
    public final ChatFragment fragment;

    public ChatTtsListener(ChatFragment fragment) { this.fragment = fragment; }

    @Override
    public void onStart() {
        fragment.setStatus(ChatFragment.STATUS_SPEAKING);
        AppUtils.logAnalyticsEvent("ChatScreenTtsUsed", null, null);
    }

    @Override
    public void onTtsError() {
        fragment.showMessage(fragment.getString(R.string.unexpected_error));
        fragment.setStatus(ChatFragment.STATUS_IDLE);
    }

    @Override
    public void onTtsFinished() {
        // StreamingTtsPlayer.startStreaming calls this at once when the engine never became ready.
        fragment.showMessage(fragment.getString(R.string.tts_voices_not_available));
        fragment.setStatus(ChatFragment.STATUS_IDLE);
    }

    @Override
    public void onTtsCancelled() {
        fragment.setStatus(ChatFragment.STATUS_IDLE);

        // Only continue if no review prompt was shown.
        if (!AlertDialogBuilder.maybeShowReviewPrompt(fragment.activity)) {
            fragment.afterReadingFinished();
        }
    }
}
