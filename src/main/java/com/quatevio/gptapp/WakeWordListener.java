package com.quatevio.gptapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import edu.cmu.pocketsphinx.Config;
import edu.cmu.pocketsphinx.Decoder;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.Segment;
import edu.cmu.pocketsphinx.SegmentIterator;

import java.io.IOException;
import java.util.Locale;

import org.apache.commons.collections4.queue.CircularFifoQueue;

import app.chat.AppUtils;
import app.chat.HandsFreeEventTask;
import app.chat.WakeWordInitTask;

/**
 * This class implements hands free support. It uses PocketSphinx to listen continuously for
 * the wake word.
 */

public final class WakeWordListener {

    /**
     * Number of shorts at the end of audioBuffer that hold the wake word, set on each detection.
     */
    public int wakeWordSamples;   // Number of shorts for the presence of ONLY speech in the wake word.
    /**
     * Number of shorts of silence that came before the wake word, set on each detection.
     */
    public int silenceSamples;    // Number of shorts for samples of silence before the wake word.
    public final SharedPreferences prefs;

    public int sensitivity = 0;   // User sensitivity setting
    public int chunkSize;         // Used to size the AudioRecord buffer
    public int sampleRate;        // Sample rate of the decoder
    public final Context appContext;  // Context of this app (not the activity)

    private static final String logTag = "WakeWordListener";
    private static final int checkStartInterval = 500;  // ms
    private static final int maxStartTries = 20;
    private static final int fifoSeconds = 3;

    // This is for storing audio samples as they come in.
    public final CircularFifoQueue<Short> audioBuffer;

    // Object for listening to mic
    public AudioRecord recorder;

    public String wakeWord;  // Translated word to say
    public Decoder decoder;
    public DetectorThread detector;
    public DetectionCallback listener;

    public WakeWordListener(BaseActivity startingActivity) {
        appContext = startingActivity.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Holds fifoSeconds * 16000 = 48000 shorts, which is 3 seconds at 16 kHz. Once the buffer
        // is full, the oldest samples are dropped.
        audioBuffer = new CircularFifoQueue<>(fifoSeconds * 16000);
    }

    /**
     * Determines the proper language model to use for the current locale. The settings are
     * stored in the resources as triples of locale, wake word and model.
     *
     * This method loads the resource file, goes through the list of languages, and returns
     * the model of the first entry that is either the "default" entry or matches the
     * current language.
     */
    public static String getLanguageModelForLocale(Context context) {

        // The array is flat, in groups of three: locale, wake word, model. Its length must be a
        // multiple of 3, or reading settings[i + 2] goes out of bounds.
        String[] settings = context.getResources().getStringArray(R.array.wake_word_detection_language_settings);

        // Loop over the array. All entries are strings.
        for (int i = 0; i < settings.length; i += 3) {
            String locale = settings[i + 0];
            String model = settings[i + 2];

            // The first matching entry wins, so a "default" entry shadows every entry listed after
            // it.
            if (locale.equals("default")) {
                return model;
            }

            // This compares only the language code, such as "en", and ignores the country.
            if (locale.equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                return model;
            }
        }

        // If we got here, then no default language was set. This shouldn't happen!
        return "";
    }

    /**
     * Uses the same lookup as getLanguageModelForLocale but returns the wake word. Returns "" when
     * no entry matches.
     */
    public static String getWakeWordForLocale(Context context) {

        String[] settings = context.getResources().getStringArray(R.array.wake_word_detection_language_settings);

        // Loop over the array. All entries are strings.
        for (int i = 0; i < settings.length; i += 3) {
            String locale = settings[i + 0];
            String wakeWord = settings[i + 1];

            if (locale.equals("default")) {
                return wakeWord;
            }

            if (locale.equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                return wakeWord;
            }

        }

        // If we got here, then no default language was set. This shouldn't happen!
        return "";
    }

    /**
     * Starts PocketSphinx if necessary and begins listening for the wake word.
     */
    public void startListening(StartCallback listener) {
        // Stops any previous detector before setting up again. A non-null detector requires a
        // non-null recorder, because requestStop reads the recorder's state.
        if (detector != null) detector.requestStop();

        wakeWord = getWakeWordForLocale(appContext);

        // The setting runs from 0 to 100, and 50 is used when it is unset.
        int sensitivity = prefs.getInt("wake_word_sensitivity", 50);

        /**
         * Decoder's -kws_threshold option is 1e(some #) on a logarithmic scale.
         * The exponent runs from 80 (sensitivity 0) down to -80 (sensitivity 100).
         * The default of 50 is 1e0.
         */
        int sensitivityValue = 80 - Math.round((float) 160 * sensitivity / 100);
        // For example, sensitivity 75 gives 80 - 120 = -40, and "1e-40" parses to 1.0E-40.
        double kwsThreshold = Double.parseDouble("1e" + sensitivityValue);
        AppLog.log(logTag, "PS Trigger Sensitivity: " + sensitivity + "; Threshold to use: " + kwsThreshold);
        // The local variable shadows the field, so the field is updated explicitly here.
        this.sensitivity = sensitivity;

        // Decoder setup runs on the executor, off the calling thread. It receives the threshold
        // and the start callback.
        AppUtils.executor.execute(
            new WakeWordInitTask(this, kwsThreshold, listener)
        );
    }

    /**
     * Creates the recorder if it doesn't exist or isn't initialized. Throws an IOException
     * if the recorder can't be initialized with any audio source.
     */
    public void initRecorder() throws IOException {

        // Create recorder if not already done
        if (recorder == null || recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {

            // The decoder must already exist, because the sample rate comes from its config.
            Config config = decoder.getConfig();

            // For example, at 16000 Hz chunkSize is 6400 shorts, which is 0.4 seconds.
            sampleRate = (int) config.getFloat("-samprate");
            // Chunk size is in shorts (2 bytes).
            chunkSize = Math.round(sampleRate * 0.4f);

            // The buffer size is given in bytes: chunkSize * 2 bytes per short * 16 chunks. At
            // 16000 Hz that is 204800 bytes, or 6.4 seconds of audio.
            recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, chunkSize * 2 * 16);

            AppLog.log(logTag, "AudioRecord Buffer Size: " + (chunkSize * 2 * 16));

            // Release the failed recorder before creating another one with the default source.
            if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                recorder.release();
                // Try again with default mic source
                recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                        sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, chunkSize * 2 * 16);

                // Both sources failed. After release the state reads as uninitialized, so the next
                // call to initRecorder tries again.
                if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    AppLog.log(logTag, "AudioRecord Init Failure",
                            "PocketSphinx AudioRecord init failed, including with default audio source.");
                    recorder.release();
                    throw new IOException("Failed to initialize recorder. Microphone might be already in use.");
                } else
                    AppLog.log(logTag, "AudioRecord Required Default Audio Source",
                            "PocketSphinx AudioRecord init required default audio source to"
                                    + "work.");
            }
        }
    }

    /**
     * Starts a detector thread that reports the wake word to the given listener. The decoder must
     * be initialized. A recorder that can't be set up is reported as a failed start.
     */
    public void startDetection(DetectionCallback listener) {
        if (detector != null) detector.requestStop();
        this.listener = listener;
        detector = new DetectorThread();
        try {
            initRecorder();
        } catch (IOException e) {
            AppLog.error(logTag, "Can't set up the wake word recorder.", e);
            new Handler(Looper.getMainLooper()).post(new HandsFreeEventTask(detector, 0));
            return;
        }
        detector.start();
    }

    /**
     * Reads the mic and feeds the decoder. On the first wake-word match it copies the sample cache
     * into audioBuffer, posts event 1 and ends.
     */
    public final class DetectorThread extends Thread {
        public final WakeWordListener outer = WakeWordListener.this;

        /**
         * Starts as true so that requestStop before run() does not interrupt the thread.
         */
        public boolean stopRequested = true;
        public boolean running = false;

        /**
         * Stops continuous listening.
         */
        public void requestStop() {
            // Only the first stop interrupts the thread and clears the flags. The recorder is
            // stopped on every call while it is recording.
            if (!stopRequested) {
                interrupt();
                stopRequested = true;
                running = false;
            }
            // The run() loop will eventually end.

            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                recorder.stop();
        }

        @Override
        public void run() {

            // A second run() on the same object would share the recorder and decoder, so it
            // returns at once.
            if (running) {
                AppLog.warn(logTag, "Blocking duplicate thread execution.");
                return;
            } else {
                running = true;
            }

            stopRequested = false;
            int tries = 0;
            // Tries up to maxStartTries times, 500 ms apart (about 10 seconds). After that it
            // posts event 0 and ends without decoding. A stop request during a wait ends it at once.
            while (true) {
                recorder.startRecording();
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                    if (tries < maxStartTries) {
                        recorder.stop();
                        tries++;
                        AppLog.warn(logTag, "Can't start recording. Attempt " + tries + ".");
                        // Wait a short time before trying again
                        try {
                            Thread.sleep(checkStartInterval);
                        } catch (InterruptedException e) {
                            // requestStop() interrupted the wait; the recorder is already stopped.
                            return;
                        }
                    } else {
                        recorder.stop();
                        // Update the UI. Must post the action to the main thread.
                        new Handler(Looper.getMainLooper()).post(
                                new HandsFreeEventTask(this, 0)
                        );
                        running = false;
                        return;
                    }
                } else {
                    break;  // success
                }
            }

            int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            // On an error code, the buffer falls back to 3000 shorts.
            if (bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize == AudioRecord.ERROR) {
                AppLog.error(logTag, "Can't get AudioRecord Buffer Size", "Got error code "
                        + bufferSize + " on call to AudioRecord.getMinBufferSize. Using a default.");
                bufferSize = 3000;
            }

            AppLog.log(logTag, "Starting decoding; Audio sample buffer size (shorts): " + bufferSize);

            Config config = decoder.getConfig();
            AppLog.log(logTag, "Frame rate: " + config.getInt("-frate"));

            short[] buffer = new short[bufferSize];

            // A search with this name must already be set up on the decoder.
            decoder.setSearch("PocketSphinx_Wake_Word_Search");
            decoder.startUtt();
            // Speech-state changes are tracked to count shorts of speech and of the silence before
            // it.
            boolean prevSpeechState = decoder.getInSpeech();
            // This cache is separate from audioBuffer, so audioBuffer only changes when the wake
            // word is detected.
            CircularFifoQueue<Short> sampleCache = new CircularFifoQueue<>(fifoSeconds * 16000);

            // Used for analyzing the segment of speech later.
            boolean speaking = false;
            int speechSampleCount = 0;   // samples of speech
            int silenceSampleCount = 0;  // samples of silence before the last speech input.

            /**
             * Main Recognizer Loop
             */
            while (!stopRequested && !Thread.interrupted()) {
                // Blocks until data arrives. Returns the number of shorts read, or a negative
                // error code.
                int nread = recorder.read(buffer, 0, buffer.length);

                if (nread > 0) {
                    // Add shorts to the cache for possible later use...
                    for (int i = 0; i < nread; i ++)
                        sampleCache.add(buffer[i]);
                    decoder.processRaw(buffer, nread, false, false);
                    // Entering speech resets both counts and starts the speech count with this
                    // chunk. Leaving speech starts the silence count with this chunk.
                    if (decoder.getInSpeech() != prevSpeechState) {
                        prevSpeechState = decoder.getInSpeech();
                        if (prevSpeechState) {
                            speaking = true;
                            silenceSampleCount = 0;
                            speechSampleCount = nread;
                        } else {
                            silenceSampleCount = nread;
                        }
                    } else {
                        if (speaking && prevSpeechState) {
                            speechSampleCount += nread;
                        } else if (speaking && !prevSpeechState) {
                            silenceSampleCount = (silenceSampleCount + nread) % (fifoSeconds * 16000);
                        }
                    }

                    Hypothesis hypothesis = decoder.hyp();
                    if (hypothesis != null) {
                        String text = hypothesis.getHypstr().trim();
                        AppLog.log(logTag, "Hypothesis: " + text);
                        // startsWith is used because the hypothesis may contain words after the
                        // wake word.
                        if (text.startsWith(wakeWord.trim())) {

                            // Keep track of the buffer size for the wake word including
                            // both silence before and after.
                            AppLog.log(logTag, "Decoder: nFrames: " + decoder.nFrames());

                            SegmentIterator it = decoder.seg().iterator();
                            // Defaults to one second of samples, used when there is no segment.
                            int segSamples = (int) Math.round(decoder.getConfig().getFloat("-samprate"));

                            if (it.hasNext()) {
                                Segment seg = it.next();   // Get first segment
                                AppLog.log(logTag, "Decoder: Seg word: " + seg.getWord());
                                AppLog.log(logTag, "Decoder: Seg start/end: "
                                        + seg.getStartFrame() + "-" + seg.getEndFrame());
                                int segFrames = seg.getEndFrame() - seg.getStartFrame();
                                // For example, at 16000 Hz with frate 100 and 50 frames: 1000/100
                                // = 10 ms per frame, 16000 * 50 * 10 / 1000 = 8000, plus 4000
                                // gives 12000. 1000/frate is integer division.
                                int frate = decoder.getConfig().getInt("-frate");
                                /**
                                 * Provide a +/- 2000 sample range on either side.
                                 */
                                segSamples = 4000 + (segSamples * segFrames * (1000/frate)) / 1000;
                                // When the whole cache is taken, no part of it counts as leading
                                // silence.
                                if (segSamples > sampleCache.size()) {
                                    // Cap at the number of cached samples
                                    segSamples = sampleCache.size();
                                    silenceSampleCount = 0;
                                }
                                AppLog.log(logTag, "Samples for wake word: " + segSamples);

                                wakeWordSamples = segSamples;
                            } else if (speechSampleCount > 0 && speechSampleCount < segSamples) {
                                AppLog.warn(logTag, "Pocketsphinx didn't have a segment with the wake word.");
                                wakeWordSamples = speechSampleCount;
                            } else if (speechSampleCount > segSamples) {
                                // Fall back on normally expected time for wake word pronunciation
                                AppLog.warn(logTag, "Could not get wake word sample count. Speech audio samples too high.");
                                // Uses three quarters of a second of samples, which is 12000 at 16
                                // kHz. If speechSampleCount is 0 or exactly segSamples,
                                // wakeWordSamples keeps its value from the last detection.
                                wakeWordSamples = (segSamples * 3) / 4;
                            }

                            // Keep all of the samples of silence before the wake word
                            silenceSamples = silenceSampleCount;

                            // Sanity check. Don't let the speech samples exceed 3 seconds.
                            if (wakeWordSamples > (fifoSeconds * 16000)) {
                                // Capped at the cache capacity of 48000 shorts.
                                AppLog.warn(logTag, "WARNING: Too many speech audio samples.");
                                wakeWordSamples = fifoSeconds * 16000;
                                silenceSamples = 0;
                            }

                            // Store the speech
                            audioBuffer.clear();
                            // Copied oldest first, so the wake word sits at the end of
                            // audioBuffer.
                            for (int i = 0; i < sampleCache.size(); i ++) {
                                audioBuffer.add(sampleCache.get(i));
                            }

                            AppLog.log(logTag, "FIFO Size: " + audioBuffer.size());
                            AppLog.log(logTag, "Samples of speech: " + wakeWordSamples);
                            AppLog.log(logTag, "Samples of non-speech: " + silenceSamples);

                            // Update the UI. Must post the action to the main thread.
                            stopRequested = true;
                            // stopRequested is set first, so the loop ends after this chunk. The
                            // UI update runs on the main thread.
                            new Handler(Looper.getMainLooper()).post(new HandsFreeEventTask(this, 1));
                        }
                    }
                } else if (nread < 0) {
                    AppLog.warn(logTag, "Got this error code on recognizer thread: " + nread);
                    // A read error ends the loop.
                    stopRequested = true;
                }
            }

            AppLog.log(logTag, "End of DetectorThread loop.");
            // Closes the utterance started before the loop. This runs on every exit once decoding
            // has begun.
            decoder.endUtt();
            stopRequested = true;
            running = false;
        }
    }

    public interface StartCallback {
        void onFailure(Exception e);
        void onSuccess();
    }

    public interface DetectionCallback {
        void respondToWakeWord();   // the wake word was heard
    }
}
