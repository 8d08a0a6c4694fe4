package com.quatevio.gptapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.api.gax.rpc.ApiStreamObserver;
import com.google.cloud.speech.v1.SpeechClient;
import com.google.cloud.speech.v1.StreamingRecognitionConfig;
import com.google.cloud.speech.v1.StreamingRecognizeRequest;

import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.DelayedTask;
import app.chat.SpeechInitTask;

/**
 * Owns the start and end sounds, the audio recorder and the recognition stream. The state starts
 * at 1. startRecognition() refuses to record while the state is 1 or 3, and proceeds for any other
 * value.
 */
public final class SpeechRecognizerManager {
    // State values:
    // 1 - the recognizer is still being initialized.
    // 3 - recognition cannot be used. The stored error message is shown instead.

    public interface SpeechListener {
        void onStart();                       // the start sound has finished playing
        void onNoSpeechDetected();
        void onError(String errorMessage);    // an error occurred

        void onVolumeChanged(short audioLevel);
        void onStartBeep();                   // the start sound is about to play
        void onSpeechResult(String text);    // speech recognition has finished with a result
    }

    public final Context context;

    public final MediaPlayer startSound, endSound;

    // Manages the state of the recognizer. See the state values above.
    public int state;

    /**
     * Holds the value decrypted from preferences. It stays null if decryption fails.
     */
    public String speechCredentials;

    // When true, results and errors are no longer passed to the listener.
    public boolean stopped;

    public String errorMessage;      // message to show on error

    // This is set when listening starts. This is a reference to a SpeechListener instance.
    public SpeechListener listener;

    // With continuous listening enabled, this holds phrases that, if heard at
    // the end of speech, turn off the microphone.
    public final String[] endPhrases;

    // This indicates that the user wants continuous listening.
    public boolean continuous;

    // The number of seconds of silence after the last result before the final timer fires.
    public long silenceSeconds;

    // This code will run 3 seconds after the last result is received. It is used
    // only while continuous listening is active.
    public final DelayedTask interimTimer;

    public final DelayedTask finalTimer;

    // gRPC related things below
    public SpeechClient speechClient;
    public StreamingRecognitionConfig recognitionConfig;
    public AudioRecord audioRecord;
    public ApiStreamObserver<StreamingRecognizeRequest> requestObserver;

    // This is a list of locales that are supported by Google Cloud Speech-to-Text.
    public final HashSet supportedLocales;

    public final SharedPreferences prefs;

    public SpeechRecognizerManager(BaseActivity baseActivity) {
        context = baseActivity;
        state = 1;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Both players are created once here and reused for every session.
        startSound = MediaPlayer.create(baseActivity, R.raw.beep_1);
        startSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        endSound = MediaPlayer.create(baseActivity, R.raw.beep_2);
        endSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        listener = null;
        speechCredentials = null;
        stopped = false;
        // End phrases come from a resource array and are fixed for the lifetime of this object.
        endPhrases = baseActivity.getResources().getStringArray(R.array.end_of_speech_times);
        interimTimer = new DelayedTask();
        finalTimer = new DelayedTask();

        // Entries use the language-COUNTRY form that getLocaleTag() produces, so its result can be
        // tested for membership directly.
        supportedLocales = new HashSet();
        supportedLocales.add("ar-DZ");
        supportedLocales.add("ar-BH");
        supportedLocales.add("ar-EG");
        supportedLocales.add("ar-IQ");
        supportedLocales.add("ar-IL");
        supportedLocales.add("ar-JO");
        supportedLocales.add("ar-KW");
        supportedLocales.add("ar-LB");
        supportedLocales.add("ar-MR");
        supportedLocales.add("ar-MA");
        supportedLocales.add("ar-OM");
        supportedLocales.add("ar-QA");
        supportedLocales.add("ar-SA");
        supportedLocales.add("ar-PS");
        supportedLocales.add("ar-TN");
        supportedLocales.add("ar-AE");
        supportedLocales.add("ar-YE");
        supportedLocales.add("bn-BD");
        supportedLocales.add("bg-BG");
        supportedLocales.add("cs-CZ");
        supportedLocales.add("da-DK");
        supportedLocales.add("nl-NL");
        supportedLocales.add("en-AU");
        supportedLocales.add("en-IN");
        supportedLocales.add("en-GB");
        supportedLocales.add("en-US");
        supportedLocales.add("fi-FI");
        supportedLocales.add("fr-CA");
        supportedLocales.add("fr-FR");
        supportedLocales.add("de-DE");
        supportedLocales.add("hi-IN");
        supportedLocales.add("hu-HU");
        supportedLocales.add("id-ID");
        supportedLocales.add("it-IT");
        supportedLocales.add("ja-JP");
        supportedLocales.add("kn-IN");
        supportedLocales.add("km-KH");
        supportedLocales.add("rw-RW");
        supportedLocales.add("ko-KR");
        supportedLocales.add("mk-MK");
        supportedLocales.add("ml-IN");
        supportedLocales.add("mr-IN");
        supportedLocales.add("no-NO");
        supportedLocales.add("pl-PL");
        supportedLocales.add("pt-BR");
        supportedLocales.add("pt-PT");
        supportedLocales.add("ro-RO");
        supportedLocales.add("ru-RU");
        supportedLocales.add("st-ZA");
        supportedLocales.add("es-ES");
        supportedLocales.add("es-US");
        supportedLocales.add("ss-Latn-ZA");
        supportedLocales.add("sv-SE");
        supportedLocales.add("ta-IN");
        supportedLocales.add("te-IN");
        supportedLocales.add("th-TH");
        supportedLocales.add("ts-ZA");
        supportedLocales.add("tn-Latn-ZA");
        supportedLocales.add("tr-TR");
        supportedLocales.add("uk-UA");
        supportedLocales.add("ve-ZA");
        supportedLocales.add("vi-VN");
        supportedLocales.add("xh-ZA");

        // Let's check the preferences to see if we've already retrieved the speech recognition
        // information from the server. If so, run API initialization. Otherwise, get the info from
        // the server.
        if (prefs.contains("speech_recognition_config")) {
            // A stored value skips the server request. If decryption fails, recognition is marked
            // unusable (state 3) and no init task is started.
            try {
                speechCredentials = AppUtils.decrypt(prefs.getString("speech_recognition_config", ""));
            } catch (Exception e) {
                AppLog.error("SpeechRecognizer", "CC Init Failure", "Can't set CC value.", e);
                errorMessage = context.getString(R.string.unexpected_error);
                state = 3;
                return;
            }
            AppLog.debug("SpeechRecognizer", "Got CC from prefs.");
            // Initialization runs on the shared executor, not on the calling thread.
            AppUtils.executor.execute(new SpeechInitTask(this, 0));
        } else {
            JSONObject jsonPostData;

            try {
                // Ids missing from preferences are sent as 0.
                jsonPostData = new JSONObject()
                    .put("device_id",prefs.getLong("device_id",0))
                    .put("install_id",prefs.getLong("install_id",0))
                    .put("version_code", AppUtils.getVersionCode(context))
                    .put("b", AppUtils.buildEncryptedToken(context));
            } catch (JSONException e) {
                AppUtils.logUnexpectedJson("SpeechRecognizer", e);
                state = 3;
                errorMessage = context.getString(R.string.unexpected_error);
                return;
            }

            // On this path the constructor returns with the state still 1, so startRecognition()
            // reports an error until the state changes.
            ApiClient.postJson("/api/a2s/sync/get_cc", jsonPostData, false,
                new SpeechConfigFetcher(this));
        }
    }

    // This returns the locale tag of the current user's default locale.
    public static String getLocaleTag() {
        // locale string must have the same format that HashSet supportedLocales uses.

        String localeString = Locale.getDefault().getLanguage().toLowerCase();
        // Example: a default locale of en_US gives "en-US", and a locale with no country gives
        // just "en". Only language and country are used, so a script subtag never appears.
        String country = Locale.getDefault().getCountry();
        if (AppUtils.isNotEmpty(country)) {
            localeString = localeString + "-" + country.toUpperCase();
        }
        return localeString;
    }

    // This starts listening for speech.
    public void startRecognition(long silenceSeconds, SpeechListener listener) {
        // silenceSeconds: The number of seconds of silence that will trigger the end of speech.
        // This can also be -1 to enable continuous listening.

        this.listener = listener;
        // Clearing stopped here lets listener callbacks through again after an earlier stop
        // suppressed them.
        stopped = false;
        // Any value other than -1 selects non-continuous mode.
        if (silenceSeconds == -1) {
            continuous = true;
        } else {
            continuous = false;
        }
        // Both unusable states report through the listener and return before the recorder or the
        // sounds are touched.
        if (state == 3) {
            if (AppUtils.isNotEmpty(errorMessage)) {
                listener.onError(errorMessage);
            } else {
                listener.onError(context.getString(R.string.unexpected_error));
            }
            return;
        } else if (state == 1) {
            AppLog.error("SpeechRecognizer","Recognizer not initialized",
                "The speech recognizer was not initialized when the user started speech recognition.");
            listener.onError(context.getString(R.string.speech_not_ready));
            return;
        }
        // The recorder is created once and kept across sessions. Only a failed setup leaves it
        // null, so the next call tries again.
        if (audioRecord == null) {
            // The DEFAULT source is used if VOICE_RECOGNITION can't be initialized.
            // The buffer holds 6.4 seconds of 16-bit mono audio.
            final int audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
            final int sampleRate = 16000;
            final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

            final float inputBytesPerSecond = sampleRate * 2.0F;  // 16 bits = 2 bytes
            // 16000 samples/s × 2 bytes = 32000 bytes/s, and 6.4 s × 32000 = 204800 bytes.
            final int bufferSizeInBytes = Math.round(6.4F * inputBytesPerSecond);
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat,
                bufferSizeInBytes);
            if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                // The failed instance is released before a second one is created on the default
                // source, so two recorders are never held at once.
                audioRecord.release();
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, channelConfig,
                    audioFormat, bufferSizeInBytes);
                if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    AppLog.error("SpeechRecognizer", "AudioRecord Init Failure", "Could not set up AudioRecord instance.");
                    if (!stopped) {
                        listener.onError(context.getString(R.string.mic_unavailable));
                    }
                    // Released and cleared so the next startRecognition() starts the setup from
                    // scratch.
                    audioRecord.release();
                    audioRecord = null;
                    return;
                }
            }
            AppLog.debug("SpeechRecognizer", "Recorder set up.");
        }

        // Runs when the start sound ends. If a stop was requested while the beep played, neither
        // onStart() nor the background task runs.
        MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (!stopped) {
                    SpeechRecognizerManager.this.listener.onStart();
                    AppUtils.executor.execute(new com.applovin.exoplayer2.b.a0_2(
                        SpeechRecognizerManager.this, silenceSeconds, 2));
                }
            }
        };
        // The handler is replaced on every call, so only the latest session's handler stays
        // attached.
        startSound.setOnCompletionListener(completionListener);
        // onStartBeep() fires before playback begins, and onStart() fires only after playback
        // completes.
        if (listener != null && !stopped)
            listener.onStartBeep();
        startSound.start();
    }

    // This can be called if you want to stop the audio capture early.
    // This also closes the gRPC stream.
    public synchronized void stopRecording() {
        // Only a recorder that is actively recording is stopped. The recorder itself is kept for
        // reuse.
        if (audioRecord != null && audioRecord.getRecordingState()
            == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }

        // Close stream
        if (requestObserver != null) {
            try {
                // Closing the request side ends the upload. Failures are logged and not rethrown.
                requestObserver.onCompleted();
            } catch(Exception e) {
                AppLog.error("SpeechRecognizer","Exception when closing stream.", e);
            }
        }
    }

    // This will run the given runnable code on the main application thread.
    public static void runOnMainThread(Runnable r) {
        // The runnable is always queued, even when called from the main thread, so it runs after
        // the caller returns.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post( r );
    }
}
