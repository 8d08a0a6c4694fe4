package com.quatevio.gptapp;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import app.chat.UtteranceProgressRunnable;

/**
 * Completes player setup once the engine reports. ready becomes true only if init succeeded and
 * the progress listener was accepted.
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final StreamingTtsPlayer tts;
    public TtsInitListener(StreamingTtsPlayer tts) { this.tts = tts; }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.tts.setLanguage(Locale.getDefault());
            // These callbacks do not run on the main thread, so callback work is posted to the
            // main looper.
            int retval = tts.tts.setOnUtteranceProgressListener(new SpeechProgressListener(this) {

                @Override
                public void onStart(String s) {
                    AppLog.debug("StreamingTTS", "TTS onStart: " + s);

                    // Utterance ids are segment indices, so they must be numeric strings, or
                    // Integer.valueOf throws NumberFormatException. Only segment 0 posts the start
                    // event.
                    int eventIndex = Integer.valueOf(s);
                    if (eventIndex == 0) {
                        AppLog.debug("StreamingTTS", "First TTS segment started speaking.");
                        if (tts.callback != null) {
                            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                            mainThreadHandler.post(new UtteranceProgressRunnable(this, 2));
                        }
                    }
                }

                @Override
                public void onDone(String s) {
                    AppLog.debug("StreamingTTS", "TTS onDone: " + s);

                    // The end is reported only when the last sent segment finishes, and only once
                    // inputFinished is set.
                    if (s.equals(String.valueOf(tts.lastSegmentIndex)) && tts.inputFinished) {

                        AppLog.debug("StreamingTTS", "All text spoken in stream.");
                        if (tts.callback != null) {
                            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                            mainThreadHandler.post(new UtteranceProgressRunnable(this, 0));
                        }
                    }
                }

                @Override
                public void onError(String s) {
                    AppLog.error("StreamingTTS", "TTS Error","TTS: onError called. User's locale: "
                            + Locale.getDefault() + "; uid: " + s);
                    if (tts.callback != null) {
                        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                        mainThreadHandler.post(new UtteranceProgressRunnable(this, 1));
                    }
                }
            });
            // After this failure ready stays false, and automatic reading is switched off through
            // the auto_read_responses preference.
            if (retval == TextToSpeech.ERROR){
                AppLog.error("StreamingTTS", "TTS Progress Failure",
                    "Could not set utterance progress listener. Locale: " + Locale.getDefault());
                tts.prefs.edit().putString("auto_read_responses", "never").apply();
            } else {
                tts.ready = true;
                AppLog.debug("StreamingTTS", "TTS initialization Successful.");
            }
        } else {
            AppLog.error("StreamingTTS", "TTS Unavailable", "TTS Initialization failed with status code "
                    + status + "; Locale: " + Locale.getDefault());
            tts.ready = false;
            tts.prefs.edit().putString("auto_read_responses", "never").apply();
        }
    }
}
