/*
 * Adapts speech recognizer events to the chat screen. The start beep puts the fragment into the
 * listening state and starts the listening animation, and volume updates widen that animation. A
 * recognized phrase either starts a new conversation or is sent as a prompt. Errors and silence
 * both go to the fragment's listening error display.
 */
package com.quatevio.gptapp;

import android.os.Handler;
import android.view.View;

import app.chat.AppUtils;
import app.chat.ChatFragmentTask;
import app.chat.FrameAnimator;

public final class ChatSpeechListener implements SpeechRecognizerManager.SpeechListener {
    public final ChatFragment fragment;

    public ChatSpeechListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNoSpeechDetected() {
        fragment.showListeningError(fragment.getString(R.string.no_speech_detected));
    }

    @Override
    public void onSpeechResult(String result) {
        AppLog.debug("ChatFragment", "Spoken Text: " + result);
        // The animations switch before the status check. A result that arrives outside the
        // listening state still ends the listening animation, but it is otherwise ignored.
        fragment.listeningAnimation.setVisibility(View.GONE);
        FrameAnimator.startFrameAnimation(fragment.resultAnimation,
                new ChatFragmentTask(fragment, 11));
        if (fragment.status == ChatFragment.STATUS_LISTENING) {
            // The comparison trims the result and ignores case, and either command string matches.
            if (result.trim().equalsIgnoreCase(fragment.getString(R.string.command_phrase))
                || result.trim().equalsIgnoreCase(fragment.getString(R.string.command_phrase_alt)))
            {
                // User asked for a new conversation.
                AlertDialogBuilder.ensureConversationBreak();
                fragment.startNewConversation();
                // A Handler made without a looper argument uses the current thread's looper, so
                // this task runs after the current callback has returned.
                new Handler().post(new ChatFragmentTask(fragment, 3));
                AppUtils.logAnalyticsEvent("ChatScreenNewConversation", null, null);

                // Switch back to the idle state after done.
                fragment.setStatus(ChatFragment.STATUS_IDLE);
            } else {
                // Send the spoken text as a prompt.
                AppUtils.logAnalyticsEvent("ChatScreenSpeecRecSuccess", null, null);
                fragment.sendMessage(result, true);
            }
        }
    }

    @Override
    public void onStart() {
        AppLog.debug("ChatFragment", "onStart() called.");
    }

    // This is called just before the start beep plays.
    @Override
    public void onStartBeep() {
        AppLog.debug("ChatFragment", "onPlayingBeep() called.");
        FrameAnimator.startFrameAnimation(fragment.listeningAnimation, null);
        fragment.idleIndicator.setVisibility(View.INVISIBLE);
        // onSpeechResult needs this status before it acts on a result.
        fragment.setStatus(ChatFragment.STATUS_LISTENING);
    }

    @Override
    public void onError(String errorMessage) {
        fragment.showListeningError(errorMessage);
    }

    @Override
    public void onVolumeChanged(short volume) {
        final View animationView = fragment.listeningAnimation;
        // The level above 500 is put on a log scale. A volume of 1500 gives log10(1000) = 3, so
        // the scale is 3 / 3 * 3 + 1 = 4. Any volume of 501 or less is clamped to 1 and gives a
        // scale of 1.
        float scale = (float)Math.log10(Math.max(1, volume - 500)) / 3.0F * 3.0F + 1.0F;
        // The view only grows here. A smaller scale is ignored, and a running animation is
        // replaced only by a larger target.
        if (scale > animationView.getScaleX()) {
            animationView.animate().cancel();
            animationView.animate().scaleX(scale).setDuration(100).withEndAction(
                new androidx.camera.core.impl.DeferredCallDispatcher(animationView, 22));
        }
    }
}
