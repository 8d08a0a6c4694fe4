/*
 * Handles taps on two HandsFreeMode buttons, told apart by kind; both only log a debug line unless
 * mode.state is 2. Kind 0 asks a running wake-word detector thread to stop, moves to state 1 and
 * plays the start sound, leaving the next step to HandsFreeCompletionListener when the sound ends.
 * Any other kind calls ensureConversationBreak, then tells the user with an info dialog the first
 * time and a toast after that.
 */
package app.chat;

import android.view.View;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.HandsFreeMode;
import com.quatevio.gptapp.R;
import com.quatevio.gptapp.WakeWordListener;

import com.quatevio.gptapp.PrefUtil;

public final class HandsFreePronounceClickListener implements View.OnClickListener {
    public final int kind;
    public final HandsFreeMode mode;

    public HandsFreePronounceClickListener(HandsFreeMode mode, int kind) {
        this.kind = kind;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                int state = mode.state;
                if (state != 2) {
                    AppLog.debug("HandsFreeMode", "Pronunciation button tapped in state " + io.grpc.channelz.v1.b_2.y(state));
                    return;
                }
                // The detector thread may be null, and it is only asked to stop when present.
                WakeWordListener.DetectorThread detectorThread = mode.wakeWordDetector.detector;
                if (detectorThread != null) {
                    detectorThread.requestStop();
                }
                // State changes before the sound starts, so a second tap during the sound fails
                // the state 2 check and is ignored.
                mode.setState(1);
                // The listener is set before start() so the completion callback cannot be missed.
                mode.startSound.setOnCompletionListener(new HandsFreeCompletionListener(mode));
                mode.startSound.start();
                return;
            }
            default: {
                int state = mode.state;
                if (state != 2) {
                    AppLog.debug("HandsFreeMode", "Pronunciation button tapped in state " + io.grpc.channelz.v1.b_2.y(state));
                    return;
                }
                AlertDialogBuilder.ensureConversationBreak();
                // The flag is saved before the dialog is shown, so the explanation appears once
                // for the stored preferences, and later taps get the toast.
                if (!mode.prefs.getBoolean("has_seen_new_conversation_info", false)) {
                    PrefUtil.putBoolean(mode.prefs, "has_seen_new_conversation_info", true);
                    AlertDialogBuilder.createDialogBuilder(mode.activity)
                            .setTitle(R.string.hf_new_title)
                            .setMessage(R.string.hf_new_desc)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                    return;
                }
                AppUtils.showToastResId(mode.activity, R.string.new_convo_created);
                return;
            }
        }
    }
}
