/*
 * A click listener for the step 3 screen of text tools, serving two buttons. Mode 0 opens the
 * fragment's text input dialog, prefilled with the static TextToolsFragment.tertiaryText, and
 * passes it a ListenerDispatcher built from the fragment and 17. Other modes advance through the
 * shared TextToolsFragment.instance.
 */
package app.chat;

import android.view.View;

import androidx.camera.camera2.internal.compat.workaround.ListenerDispatcher;

import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.R;
import com.quatevio.gptapp.TextToolsFragment;
import com.quatevio.gptapp.TextToolsStep3Fragment;

/**
 * A single listener class serves two buttons, and mode picks the action. Mode 0 opens the tertiary
 * text dialog; any other mode moves to step 4 unless the upsell is shown.
 */
public final class TextToolsStep3ClickListener implements View.OnClickListener {
    public final TextToolsStep3Fragment host;
    public final int mode;

    public TextToolsStep3ClickListener(TextToolsStep3Fragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                final TextToolsStep3Fragment fragment = this.host;
                fragment.showTextInputDialog(fragment.getString(R.string.enter_tertiary_text), TextToolsFragment.tertiaryText, new ListenerDispatcher(fragment, 17));
                return;
            default:
                // When the upsell is shown, the flow stays on step 3 and isProcessing is left
                // untouched.
                if (!AlertDialogBuilder.maybeShowUpsell(this.host.activity)) {
                    // Cleared before the step switch, in the same order the result screen uses
                    // before it regenerates.
                    TextToolsFragment.isProcessing = false;
                    TextToolsFragment.instance.goToStep(TextToolsFragment.ToolStep.STEP_4);
                }
                return;
        }
    }
}
