/*
 * Handles four button actions in TextToolsStep1Fragment, chosen by kind, and shares the input
 * through static fields of TextToolsFragment. Kind 0 clears the input. Kind 1 runs
 * StepActionRunnable kind 2, after a storage permission request on older API levels. Kind 2 offers
 * a choice of image source, and any other kind moves to step 2 when there is input.
 */
package app.chat;

import android.os.Build;
import android.view.View;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.R;
import com.quatevio.gptapp.TextToolsStep1Fragment;
import com.quatevio.gptapp.TextToolsFragment;

public final class TextToolsClickListener implements View.OnClickListener {
    public final int kind;
    public final TextToolsStep1Fragment owner;

    public TextToolsClickListener(TextToolsStep1Fragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                // hasFileInput and inputText are reset along with the field, so the static state
                // matches the now empty, editable field.
                owner.inputField.setText("");
                owner.inputField.setEnabled(true);
                TextToolsFragment.hasFileInput = false;
                TextToolsFragment.inputText = "";
                return;
            }
            case 1: {
                StepActionRunnable action = new StepActionRunnable(owner, 2);
                // Below API 29, READ_EXTERNAL_STORAGE is requested first, with StepActionRunnable
                // kind 3 as the other callback; from 29 on, the action runs directly with no
                // request.
                if (Build.VERSION.SDK_INT < 29) {
                    owner.activity.requestPermissionsIfNeeded(
                            new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                            action, new StepActionRunnable(owner, 3));
                } else {
                    action.run();
                }
                return;
            }
            case 2: {
                AppLog.log("TextToolsStep1", "Button tapped to scan an image.");
                // The -1 leaves no item preselected, so every choice comes from a tap, which
                // ImageSourceChoiceListener handles.
                AlertDialogBuilder.createDialogBuilder(owner.activity)
                        .setTitle(R.string.choose_image_source)
                        .setSingleChoiceItems(
                                new String[]{owner.getString(R.string.choose_image),
                                        owner.getString(R.string.take_photo)},
                                -1, new ImageSourceChoiceListener(owner))
                        .show();
                return;
            }
            default: {
                boolean fileInput = TextToolsFragment.hasFileInput;
                TextToolsFragment.ToolStep step = TextToolsFragment.ToolStep.STEP_2;
                // A loaded file counts as input on its own, and the text field is read only when
                // there is no file input.
                if (fileInput) {
                    TextToolsFragment.instance.goToStep(step);
                } else if (owner.inputField.getText() != null && owner.inputField.getText().toString().trim().length() > 0) {
                    // The trimmed text is stored before moving on, so "  hi " becomes "hi"; null
                    // or whitespace-only text does nothing and the user stays on this step.
                    TextToolsFragment.inputText = owner.inputField.getText().toString().trim();
                    TextToolsFragment.instance.goToStep(step);
                }
                return;
            }
        }
    }
}
