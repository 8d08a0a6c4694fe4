/*
 * Handles taps on the chat screen's buttons, with mode choosing the action. Mode 0 sends the typed
 * text, 1 stops text-to-speech, 2 stops an answer being generated, and any other value stops
 * speech recognition. Each branch works directly on the fragment's public fields.
 */
package app.chat;

import android.os.Handler;
import android.view.View;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.ChatFragment;

public final class ChatClickListener implements View.OnClickListener {
    public final ChatFragment fragment;
    public final int mode;

    public ChatClickListener(ChatFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                AppLog.debug("ChatFragment", "Send button tapped.");
                // Blank or whitespace-only input sends nothing and leaves the field unchanged;
                // otherwise the field is cleared and briefly disabled before the trimmed text is
                // sent.
                if (fragment.inputField.getText() != null) {
                    String text = fragment.inputField.getText().toString().trim();
                    if (text.length() > 0) {
                        fragment.inputField.setText("");
                        fragment.activity.disableEditTextTemporarily(fragment.inputField);
                        fragment.sendMessage(text, false);
                    }
                }
                break;
            case 1:
                fragment.ttsPlayer.stopSpeaking();
                fragment.setButtonState(1);
                break;
            case 2:
                AppLog.debug("ChatFragment", "Tapped on button to stop generating.");
                // While a stop is already in progress, the stopping flag skips deleting typing
                // rows and posting a scroll. The button state and the cancelled flag are set
                // either way.
                if (!fragment.stopping) {
                    ChatDatabase.deleteTypingMessages();
                    fragment.stopTyping();
                    new Handler().post(new ChatFragmentTask(fragment, 5));
                }
                fragment.setButtonState(1);
                fragment.generationState.cancelled = true;
                break;
            default:
                AppLog.debug("ChatFragment", "Tapped on button to stop speech recognition.");
                fragment.endListening();
                fragment.speechManager.stopped = true;
                fragment.speechManager.stopRecording();
                fragment.speechStopButton.setVisibility(View.GONE);
                // The mic button is made visible again only if it was INVISIBLE, so a GONE mic
                // button stays hidden.
                if (fragment.micButton.getVisibility() == View.INVISIBLE) {
                    fragment.micButton.setVisibility(View.VISIBLE);
                }
        }
    }
}
