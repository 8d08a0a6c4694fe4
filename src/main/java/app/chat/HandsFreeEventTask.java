package app.chat;

import com.quatevio.gptapp.R;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.HandsFreeMode;
import com.quatevio.gptapp.WakeWordListener;

import java.io.IOException;

// This runs an event on the main thread.
public final class HandsFreeEventTask implements Runnable {
    public final int type;
    public final WakeWordListener.DetectorThread thread;

    /**
     * Type 0 reports that recording failed to start; any other value reports that the wake word
     * was heard.
     */
    public HandsFreeEventTask(WakeWordListener.DetectorThread thread, int type) {
        this.type = type;
        this.thread = thread;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                // Recording could not be started.
                WakeWordListener.DetectionCallback listener = thread.outer.listener;
                // The listener may be cleared by the time this runs, so each branch does nothing
                // when it is null. It is cast to HandsFreeMode, so no other DetectionCallback type may
                // be set.
                if (listener != null) {
                    IOException exception = new IOException("Failed to start recording. Microphone " +
                            "might be already in use.");
                    HandsFreeMode mode = (HandsFreeMode) listener;
                    AppLog.error("HandsFreeMode", "onWakeWordListenFailure() called.", exception);
                    AppUtils.logAnalyticsEvent("HandsFreeWakeWordFailure", null, null);
                    AlertDialogBuilder.createDialogBuilder(mode.activity).setMessage(R.string.wake_word_mic_failure)
                            .setPositiveButton(R.string.ok, null)
                            .setOnDismissListener(new HandsFreeDismissListener(mode, 1)).show();
                    // After the failure dialog is shown, the listener thread is asked to stop.
                    thread.stopRequested = true;
                }
                break;
            }
            default: {
                // The wake word was heard.
                WakeWordListener.DetectionCallback listener = thread.outer.listener;
                if (listener != null) {
                    HandsFreeMode mode = (HandsFreeMode) listener;
                    AppUtils.logAnalyticsEvent("HandsFreeWakeWordHeard", null, null);
                    // Only the analytics event is logged before handing off to respondToWakeWord.
                    mode.respondToWakeWord();
                }
                break;
            }
        }
    }
}
