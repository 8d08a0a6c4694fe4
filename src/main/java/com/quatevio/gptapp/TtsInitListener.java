/*
 * Completes StreamingTtsPlayer setup once the TextToSpeech engine finishes initializing: it sets
 * the default locale, registers a progress listener and only then marks the player ready. The
 * progress listener posts callback work to the main thread when the first segment starts, when the
 * last segment of a finished stream is done, and on any error. If initialization or listener
 * registration fails, the player is not ready and automatic reading is switched to "never" in
 * preferences.
 */
package com.quatevio.gptapp;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import app.chat.UtteranceProgressRunnable;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final StreamingTtsPlayer player;
    public TtsInitListener(StreamingTtsPlayer player) { this.player = player; }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            player.tts.setLanguage(Locale.getDefault());
            int retval = player.tts.setOnUtteranceProgressListener(new SpeechProgressListener(this) {

                @Override
                public void onStart(String utteranceId) {
                    AppLog.debug("StreamingTTS", "TTS onStart: " + utteranceId);

                    // Utterance IDs are the segment indexes that speakSegment passes as strings,
                    // so "0" marks the first segment of a stream.
                    int eventIndex = Integer.valueOf(utteranceId);
                    if (eventIndex == 0) {
                        AppLog.debug("StreamingTTS", "First TTS segment started speaking.");
                        // callback is null until startStreaming sets it, so nothing is posted
                        // before the first stream.
                        if (player.callback != null) {
                            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                            mainThreadHandler.post(new UtteranceProgressRunnable(this, 2));
                        }
                    }
                }

                @Override
                public void onDone(String utteranceId) {
                    AppLog.debug("StreamingTTS", "TTS onDone: " + utteranceId);

                    // Both conditions must hold: lastSegmentIndex is fixed by finishInput, and
                    // segments that finish earlier, or before input finishes, are ignored. For
                    // example, after segments 0 to 2 are queued and finishInput speaks leftover
                    // text as 3, only onDone for "3" reports completion.
                    if (utteranceId.equals(String.valueOf(player.lastSegmentIndex)) && player.inputFinished) {

                        AppLog.debug("StreamingTTS", "All text spoken in stream.");
                        if (player.callback != null) {
                            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                            mainThreadHandler.post(new UtteranceProgressRunnable(this, 0));
                        }
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    AppLog.error("StreamingTTS", "TTS Error","TTS: onError called. User's locale: "
                            + Locale.getDefault() + "; uid: " + utteranceId);
                    if (player.callback != null) {
                        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                        mainThreadHandler.post(new UtteranceProgressRunnable(this, 1));
                    }
                }
            });
            if (retval == TextToSpeech.ERROR){
                AppLog.error("StreamingTTS", "TTS Progress Failure",
                    "Could not set utterance progress listener. Locale: " + Locale.getDefault());
                // ready is not set on this path, so it keeps its initial false value and
                // startStreaming keeps calling onTtsFinished.
                player.prefs.edit().putString("auto_read_responses", "never").apply();
            } else {
                player.ready = true;
                AppLog.debug("StreamingTTS", "TTS initialization Successful.");
            }
        } else {
            AppLog.error("StreamingTTS", "TTS Unavailable", "TTS Initialization failed with status code "
                    + status + "; Locale: " + Locale.getDefault());
            player.ready = false;
            player.prefs.edit().putString("auto_read_responses", "never").apply();
        }
    }
}
