/*
 * Builds the speech client and the streaming recognition config for a SpeechRecognizerManager, and
 * reports the outcome through the manager's state field. Credentials come from a
 * ServiceAccountCredentialsProvider wrapping the manager. The language is the user's locale tag if
 * the manager's supported list contains it. Any exception while building leads to state 3 with a
 * localized error message.
 */
package app.chat;

import com.quatevio.gptapp.R;
import com.google.cloud.speech.v1.RecognitionConfig;
import com.google.cloud.speech.v1.SpeechClient;
import com.google.cloud.speech.v1.SpeechSettings;
import com.google.cloud.speech.v1.StreamingRecognitionConfig;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.SpeechRecognizerManager;

/**
 * Sets up the speech client with the manager's credentials and the streaming config for the
 * user's locale, then marks the recognizer ready (state 2), or unusable (state 3) with a message.
 * The system property speech.endpoint ("host:port") points the client at another server.
 */
public final class SpeechInitTask implements Runnable {
    public final SpeechRecognizerManager manager;
    public final int kind;

    public SpeechInitTask(SpeechRecognizerManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            // System.getProperty falls back to the library's default endpoint when speech.endpoint
            // is not set.
            SpeechSettings settings = SpeechSettings.newBuilder()
                    .setCredentialsProvider(new ServiceAccountCredentialsProvider(manager))
                    .setEndpoint(System.getProperty("speech.endpoint", SpeechSettings.getDefaultEndpoint()))
                    .build();
            manager.speechClient = SpeechClient.create(settings);

            // Locales the service doesn't list fall back to US English.
            String language = SpeechRecognizerManager.getLocaleTag();
            // The match is exact on the full tag. For example, if "de-AT" is not in the list,
            // "en-US" is used even when "de-DE" is present.
            if (!manager.supportedLocales.contains(language)) {
                language = "en-US";
            }
            // The recorder gives 16 kHz mono 16-bit samples; interim results feed the silence timer.
            manager.recognitionConfig = StreamingRecognitionConfig.newBuilder()
                    .setConfig(RecognitionConfig.newBuilder()
                            .setEncoding(RecognitionConfig.AudioEncoding.LINEAR16)
                            .setSampleRateHertz(16000)
                            .setLanguageCode(language))
                    .setInterimResults(true)
                    .build();
            AppLog.debug("SpeechRecognizer", "Speech client ready. Language: " + language);
            // The state is set only after speechClient and recognitionConfig have both been
            // assigned.
            manager.state = 2;
        } catch (Exception e) {
            AppLog.error("SpeechRecognizer", "Speech Init Failure", "Can't create the speech client.", e);
            // errorMessage is set before the state changes to 3.
            manager.errorMessage = manager.context.getString(R.string.unexpected_error);
            manager.state = 3;
        }
    }
}
