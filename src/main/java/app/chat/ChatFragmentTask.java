/*
 * Runs deferred work for the chat fragment on a Handler, with mode choosing the job. The jobs are
 * scrolling the message list to its last item, attaching the model spinner listener, refreshing
 * state, starting speech recognition, showing a toast, or hiding the status view. Modes 0 and 8
 * chain further posts to the main looper, so one request scrolls again on each of the following
 * passes.
 */
package app.chat;

import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.ChatFragment;
import com.quatevio.gptapp.ChatSpeechListener;
import com.quatevio.gptapp.R;

/**
 * A Runnable to use with Handler.post in the ChatFragment.
 */
public final class ChatFragmentTask implements Runnable {
    public final ChatFragment fragment;
    public final int mode;

    public ChatFragmentTask(ChatFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Mode 0 scrolls and then posts mode 8, which scrolls and posts mode 10. That
                // makes three scrolls in total, each on a later main-loop pass than the one
                // before.
                fragment.messageList.scrollToPosition(fragment.messageAdapter.getItemCount() - 1);
                new Handler(Looper.getMainLooper()).post(new ChatFragmentTask(fragment, 8));
                break;
            case 1:
                fragment.modelSpinner.setOnItemSelectedListener(new ModelSpinnerListener(fragment));
                break;
            case 2:
                AppLog.log("ChatFragment", "Received notice of purchase updates.");
                fragment.refreshState();
                break;
            case 3:
                fragment.messageList.scrollToPosition(fragment.messageAdapter.getItemCount() - 1);
                break;
            case 4:
                fragment.messageList.scrollToPosition(fragment.messageAdapter.getItemCount() - 1);
                break;
            case 5:
                fragment.messageList.scrollToPosition(fragment.messageAdapter.getItemCount() - 1);
                break;
            case 6:
                // Recognition starts only if the device supports it and the upsell dialog was not
                // shown.
                if (!SpeechRecognizer.isRecognitionAvailable(fragment.activity)) {
                    fragment.showError(fragment.getString(R.string.recognition_unavailable));
                } else {
                    if (!AlertDialogBuilder.maybeShowUpsell(fragment.activity)) {
                        long seconds;
                        String timeoutSetting = fragment.prefs.getString("end_of_speech_detection",
                                "2 sec");
                        if (fragment.continuous) {
                            seconds = 60L;
                        } else {
                            switch (timeoutSetting) {
                                default:
                                case "2 sec":
                                    seconds = 2L;
                                    break;
                                case "5 sec":
                                    seconds = 5L;
                                    break;
                                case "I'm Done":
                                    seconds = -1;
                            }
                        }
                        fragment.speechManager.startRecognition(seconds,
                                new ChatSpeechListener(fragment));
                    }
                }
                break;
            case 7:
                AppUtils.showToast(fragment.activity, fragment.getString(R.string.req_sent_pd));
                break;
            case 8:
                fragment.messageList.scrollToPosition(fragment.messageAdapter.getItemCount() - 1);
                new Handler(Looper.getMainLooper()).post(new ChatFragmentTask(fragment, 10));
                break;
            case 9:
                fragment.messageList.scrollToPosition(fragment.messageAdapter.getItemCount() - 1);
                break;
            case 10:
                fragment.messageList.scrollToPosition(fragment.messageAdapter.getItemCount() - 1);
                break;
            default:
                // Every mode above 10, and any negative mode, hides the status view before
                // refreshing.
                fragment.statusView.setVisibility(View.GONE);
                fragment.refreshState();
                break;
        }
    }
}
