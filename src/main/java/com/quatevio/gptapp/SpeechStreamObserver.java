/*
 * Turns streaming recognition responses into one outcome per session: no speech, a final
 * transcript, or an interim-only transcript. onNext keeps the latest transcript in interimText,
 * appends final results to finalText and restarts the silence timers on each response. In
 * continuous mode it stops recording when an end phrase is heard. onCompleted and onError cancel
 * both timers and stop the AudioRecord if it is still recording. They post the outcome to the main
 * thread unless the manager was stopped, and the completed flag lets the outcome be reported at
 * most once.
 */
package com.quatevio.gptapp;

import android.media.AudioRecord;

import com.google.api.gax.rpc.ApiStreamObserver;
import com.google.api.gax.rpc.CancelledException;
import com.google.cloud.speech.v1.StreamingRecognitionResult;
import com.google.cloud.speech.v1.StreamingRecognizeResponse;

import app.chat.SpeechRecognizerRunnable;

public final class SpeechStreamObserver
    implements ApiStreamObserver<StreamingRecognizeResponse> {
    public final SpeechRecognizerManager manager;
    // This will be true once transcription is complete.
    // This is used to ensure that the completion work is only done once.
    public boolean completed;

    public String interimText;		// most recent transcript from Google
    public String finalText;			// finalized text based on all Google final results.

    public SpeechStreamObserver(SpeechRecognizerManager manager) {
        this.manager = manager;
        completed = false;
        interimText = "";
        finalText = "";
    }

    @Override
    public void onCompleted() {
        AppLog.debug("SpeechRecognizer", "onComplete() called.");
        // Timers are cancelled and recording is stopped on every call, before the completed check,
        // so a repeated completion still leaves capture stopped.
        manager.interimTimer.cancel();
        manager.finalTimer.cancel();
        if (manager.audioRecord != null && manager.audioRecord.getRecordingState()
                == AudioRecord.RECORDSTATE_RECORDING) {
            manager.audioRecord.stop();
        }
        if (completed) return;
        completed = true;

        // The checks are ordered so that finalText wins whenever it has content. interimText is
        // used only when no final result was ever appended.
        if (finalText.length() == 0 && interimText.length() == 0) {
            // We got no text.
            AppLog.log("SpeechRecognizer", "No text was detected.");
            if (!manager.stopped) SpeechRecognizerManager.runOnMainThread(new SpeechRecognizerRunnable(this, 3));
        } else if (finalText.length() > 0) {
            AppLog.log("SpeechRecognizer", "Final Final Result: " + finalText);
            if (!manager.stopped) SpeechRecognizerManager.runOnMainThread(new SpeechRecognizerRunnable(this, 4));
        } else {
            // We only have an interim result.
            AppLog.log("SpeechRecognizer", "Only have interim result: " + interimText);
            if (!manager.stopped) SpeechRecognizerManager.runOnMainThread(new SpeechRecognizerRunnable(this, 5));
        }
    }

    @Override
    public void onError(Throwable t) {
        manager.interimTimer.cancel();
        manager.finalTimer.cancel();
        // A cancelled call goes through onCompleted, so whatever text was gathered is still
        // reported instead of an error.
        if (t instanceof CancelledException) {
            AppLog.debug("SpeechRecognizer", "Got CancelledException.");
            onCompleted();
            return;
        } else {
            if (t instanceof Exception) {
                AppLog.error("SpeechRecognizer", "Recognizer Error", "onError() called during recognition. User's locale: "
                        + SpeechRecognizerManager.getLocaleTag(), (Exception) t);
            } else {
                AppLog.error("SpeechRecognizer", "Recognizer Error","Recognizer onError() called. USers; locale: "
                        + SpeechRecognizerManager.getLocaleTag() + t.getMessage());
            }
            if (!manager.stopped) SpeechRecognizerManager.runOnMainThread(new SpeechRecognizerRunnable(this, 0));
        }
        // The cancelled case returns early and never reaches this step, so onCompleted stops
        // capture for it instead.
        if (manager.audioRecord != null && manager.audioRecord.getRecordingState()
                == AudioRecord.RECORDSTATE_RECORDING) {
            manager.audioRecord.stop();
        }
    }

    @Override
    public void onNext(StreamingRecognizeResponse response) {
        AppLog.debug("SpeechRecognizer", "Response Count: " + response.getResultsCount());
        if (response.getResultsCount() <= 0) {
            AppLog.warn("SpeechRecognizer", "onNext() called with no results.");
            return;
        }
        StreamingRecognitionResult result = response.getResults(0);
        if (result.getAlternativesCount() <= 0) {
            AppLog.debug("SpeechRecognizer", "No alternatives.");
            return;
        }
        // Both timers restart on every response that has results, so they fire only after a quiet
        // gap. In continuous mode the interim timer fires 3 seconds after the last response. The
        // final timer waits silenceSeconds, so 2 seconds gives 2000 ms.
        if (manager.continuous) {
            // reset interim timer
            manager.interimTimer.cancel();
            manager.interimTimer.start(3000, new SpeechRecognizerRunnable(
                this, 1));
        }
        manager.finalTimer.cancel();
        manager.finalTimer.start((int)manager.silenceSeconds * 1000, new SpeechRecognizerRunnable
                (this, 2));

        // Only the first result's top alternative is read, and interimText is overwritten, not
        // appended to.
        interimText = result.getAlternatives(0).getTranscript();
        if (result.getIsFinal()) {
            if (manager.continuous) {
                // Let's see if what the user just said was an end phrase.
                for (int i=0; i<manager.endPhrases.length; i++) {
                    if (interimText.trim().equalsIgnoreCase(manager.endPhrases[i])) {
                        AppLog.debug("SpeechRecognizer", "User spoke end phrase.");
                        manager.stopRecording();
                        return;
                    }
                }
            }
            // Final pieces are joined with one space: finalText "turn on" plus "the lights"
            // becomes "turn on the lights".
            if (finalText.length() > 0) {
                finalText = finalText.trim() + " ";
            }
            finalText = finalText + interimText;
            AppLog.log("SpeechRecognizer", "Final result: "
                + finalText);
            if (manager.continuous) {
                // Let's see if text we have so far contains an end phrase.
                for (int i=0; i<manager.endPhrases.length; i++) {
                    String trimmedText = finalText.trim();
                    String phrase = manager.endPhrases[i];
                    // Here the end phrase may follow other words. The cut uses lastIndexOf on the
                    // untrimmed text, so "send it now over" with the phrase "over" becomes "send
                    // it now ", keeping its trailing space.
                    if (trimmedText.toLowerCase().endsWith(phrase.toLowerCase())) {
                        // We need to trim the phrase from the end of the text before calling
                        // onSpeechResult().
                        int pos = finalText.toLowerCase().lastIndexOf(phrase.toLowerCase());
                        finalText = finalText.substring(0, pos);

                        AppLog.debug("SpeechRecognizer", "Found end phrase at end of speech. " +
                            "New final result: " + finalText);
                        manager.stopRecording();
                        return;
                    }
                }
            }
        } else {
            AppLog.debug("SpeechRecognizer", "Interim Result: " + interimText);
            if (manager.continuous) {
                // Let's see if text we have so far contains an end phrase.
                for (int i=0; i<manager.endPhrases.length; i++) {
                    String trimmedText = interimText.trim();
                    String phrase = manager.endPhrases[i];
                    // This is the same cut for an interim result. finalText is left as it was, so
                    // a session with no final result keeps the shortened interimText.
                    if (trimmedText.toLowerCase().endsWith(phrase.toLowerCase())) {
                        // We need to trim the phrase from the end of the text before calling
                        // onSpeechResult().
                        int pos = interimText.toLowerCase().lastIndexOf(phrase.toLowerCase());
                        interimText = interimText.substring(0, pos);

                        AppLog.debug("SpeechRecognizer", "Found end phrase at end of speech. " +
                            "New interim result: " + interimText);
                        // stopRecording stops capture and completes the request stream. onNext
                        // itself reports nothing to the listener.
                        manager.stopRecording();
                        return;
                    }
                }
            }
        }
    }
}
