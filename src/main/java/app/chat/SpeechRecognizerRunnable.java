package app.chat;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.R;
import com.quatevio.gptapp.SpeechRecognizerManager;
import com.quatevio.gptapp.SpeechStreamObserver;

public final class SpeechRecognizerRunnable implements Runnable {
    public final int action;
    public final SpeechStreamObserver owner;

    public SpeechRecognizerRunnable(SpeechStreamObserver owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        SpeechStreamObserver speechStreamObserver = this.owner;
        // Each action code runs one speech event: 0 reports a recognition error, 1 shows the
        // end-phrase hint, 2 stops on timeout, and the rest deliver a result.
        switch (i) {
            case 0:
                speechStreamObserver.manager.listener.onError(
                        speechStreamObserver.manager.context.getString(R.string.unexpected_problem));
                break;
            case 1:
                SpeechRecognizerManager speechRecognizerManager = speechStreamObserver.manager;
                // The toast names only the first end phrase, so endPhrases must hold at least one
                // entry or this throws.
                AppUtils.showToast(speechRecognizerManager.context, speechRecognizerManager.context.getString(R.string.finish_recording_msg, speechRecognizerManager.endPhrases[0]));
                break;
            case 2:
                AppLog.log("SpeechRecognizer", "Speech timeout has elapsed. Stopping.");
                // Stopping here delivers no result; results come only from codes 3 and up.
                speechStreamObserver.manager.stopRecording();
                break;
            case 3:
                SpeechRecognizerManager speechRecognizerManager2 = speechStreamObserver.manager;
                // Codes 3, 4 and the default all play the end sound before delivering a result: no
                // speech, the final text, or the interim text.
                speechRecognizerManager2.endSound.start();
                speechRecognizerManager2.listener.onNoSpeechDetected();
                break;
            case 4:
                SpeechRecognizerManager speechRecognizerManager3 = speechStreamObserver.manager;
                speechRecognizerManager3.endSound.start();
                speechRecognizerManager3.listener.onSpeechResult(speechStreamObserver.finalText);
                break;
            default:
                SpeechRecognizerManager speechRecognizerManager4 = speechStreamObserver.manager;
                speechRecognizerManager4.endSound.start();
                speechRecognizerManager4.listener.onSpeechResult(speechStreamObserver.interimText);
                break;
        }
    }
}
