/*
 * Abstract base holding its TtsInitListener; subclasses supply the UtteranceProgressListener
 * callbacks and reach the player through outer.
 */
package com.quatevio.gptapp;

import android.speech.tts.UtteranceProgressListener;

/**
 * The progress listener TtsInitListener sets on the engine; outer leads back to the player whose
 * callback hears the events.
 */
public abstract class SpeechProgressListener extends UtteranceProgressListener {
    public final TtsInitListener outer;

    public SpeechProgressListener(TtsInitListener outer) {
        this.outer = outer;
    }
}
