/*
 * Handles a dialog button press by running one of several actions, chosen by an integer kind fixed
 * at construction, and casts the two stored objects to whatever that kind expects. Kind 1 starts
 * the Play in-app review flow; kinds 2 to 7 and the fallback read the trimmed text of an EditText
 * and pass it to a callback, a fragment or static fields on TextToolsFragment. Several branches
 * write those statics (tertiaryText, secondaryText, stepOutputs), so what later text-tool steps
 * see depends on which dialogs ran before. In kinds 4 to 7, empty input shows a message instead of
 * acting.
 */
package com.applovin.impl.privacy.a;

import com.quatevio.gptapp.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.HelpFragmentListener;
import com.quatevio.gptapp.ImageAnalyzeFragment;
import com.quatevio.gptapp.ImageCreationFragment;
import com.quatevio.gptapp.ImageEditFragment;
import com.quatevio.gptapp.TextToolsFragment;
import com.quatevio.gptapp.TextToolsStep2Fragment;
import com.quatevio.gptapp.TextToolsStep3Fragment;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import androidx.camera.camera2.internal.compat.workaround.ListenerDispatcher;

import app.chat.AppUtils;
import app.chat.ImageUtil;

/** Dialog click listener whose behaviour is chosen by {@link #a}. */
public final class k_2 implements DialogInterface.OnClickListener {
    /**
     * Chosen once in the constructor and never changed, so each instance always takes the same
     * branch.
     */
    public final int a;
    public final Object b;
    public final Object c_3;
    /**
     * The parameter order differs from the field order: target goes to b, argument to c_3 and kind
     * to a. Callers must match the types to the kind, for example (Activity, SharedPreferences,
     * 1). The casts run only on click, so a mismatch fails then, not here.
     */
    public k_2(Object target, Object argument, int kind) {
        this.a = kind;
        this.b = target;
        this.c_3 = argument;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch(a)   {
            case 1:
                Activity activity = (Activity)b;
                SharedPreferences sharedPreferences = (SharedPreferences) c_3;
                AppLog.log("AppUtil", "Launching Google's review dialog.");
                ReviewManager manager = ReviewManagerFactory.create(activity);
                // requestReviewFlow is asynchronous, so onClick returns before the completion
                // listener runs with the manager, activity and preferences.
                manager.requestReviewFlow().addOnCompleteListener(new androidx.camera.core.processing.CallbackListener(manager, 4, activity, sharedPreferences));
                break;
            case 2:
                ((AlertDialogBuilder.ResultCallback) b).onResult(((EditText) c_3).getText().toString().trim());
                break;
            case 3:
                HelpFragmentListener helpListener = (HelpFragmentListener) b;
                // The text is forwarded as a command even when empty.
                String helpText = ((EditText) c_3).getText().toString().trim();
                helpListener.helpFragment.handleCommand(helpText.trim());
                break;
            case 4:
                ImageAnalyzeFragment analyzeFragment = (ImageAnalyzeFragment) b;
                String analyzeText = ((EditText) c_3).getText().toString().trim();
                if (analyzeText.length() == 0) {
                    AppUtils.showMessage(analyzeFragment.activity, analyzeFragment.getString(R.string.empty_question));
                } else {
                    // The question is stored on the fragment before the analysis starts.
                    analyzeFragment.processingText = analyzeText;
                    analyzeFragment.analyzeImage(analyzeText);
                }
                break;
            case 5:
                ImageCreationFragment creationFragment = (ImageCreationFragment) b;
                final String s = ((EditText) c_3).getText().toString().trim();
                if (s.length() == 0) {
                    AppUtils.showMessage(creationFragment.activity, creationFragment.getString(R.string.empty_file_name));
                } else {
                    // The trimmed text becomes the saved image's name, so "  cat  " is saved as
                    // "cat".
                    ImageUtil.saveToGallery(creationFragment.activity, s, creationFragment.image);
                }
                break;
            case 6:
                ImageEditFragment editFragment = (ImageEditFragment) b;
                final String prompt = ((EditText) c_3).getText().toString().trim();
                if (prompt.length() == 0) {
                    // This is the same file-name check as kind 5, but it saves resultBitmap
                    // instead of image.
                    AppUtils.showMessage(editFragment.activity, editFragment.getString(R.string.empty_file_name));
                } else {
                    ImageUtil.saveToGallery(editFragment.activity, prompt, editFragment.resultBitmap);
                }
                break;

            case 7:
                TextToolsStep2Fragment step2Fragment = (TextToolsStep2Fragment) b;
                // The static is assigned before the emptiness check, so an empty entry still
                // replaces any earlier command with "".
                TextToolsFragment.tertiaryText = ((EditText) c_3).getText().toString().trim();
                if (TextToolsFragment.tertiaryText.length() == 0) {
                    AppUtils.showMessage(step2Fragment.activity, step2Fragment.getString(R.string.custom_command_empty));
                } else {
                    TextToolsFragment.secondaryText = "custom";
                    // Only a non-empty command marks the tool as "custom" and moves to step 3.
                    TextToolsFragment.instance.goToStep(TextToolsFragment.ToolStep.STEP_3);
                }
                break;
            // Every kind other than 0 to 7 lands here, so b must then be a ListenerDispatcher that is also a
            // TextEntryListener, or these casts throw ClassCastException.
            default:
                TextToolsStep3Fragment.TextEntryListener entryListener = (TextToolsStep3Fragment.TextEntryListener) b;
                final String val = ((EditText) c_3).getText().toString().trim();
                ListenerDispatcher dispatcher = (ListenerDispatcher) entryListener;
                // The wrapped listener's kind decides where the entered text goes.
                switch(dispatcher.kind) {
                    case 18:
                        final TextToolsStep3Fragment listener = (TextToolsStep3Fragment) dispatcher.target;
                        // val comes from trim and is never null, so this check only skips blank
                        // input and leaves the stored language unchanged.
                        if (val != null && val.trim().length() > 0) {
                            TextToolsFragment.stepOutputs.put("language", val.trim());
                            listener.updatePrompt();
                        }
                        break;
                    case 17:
                        TextToolsStep3Fragment step3Fragment = (TextToolsStep3Fragment) dispatcher.target;
                        // Unlike kinds 18 and the fallback, this stores and shows the text even
                        // when it is empty.
                        TextToolsFragment.tertiaryText = val;
                        step3Fragment.resultText.setText(TextToolsFragment.tertiaryText);
                        break;
                    // Every dispatcher kind other than 17 and 18 treats the entry as a style
                    // value.
                    default:
                        TextToolsStep3Fragment listener2 = (TextToolsStep3Fragment) dispatcher.target;
                        if (val != null && val.trim().length() > 0) {
                            TextToolsFragment.stepOutputs.put("style", val.trim());
                            listener2.updatePrompt();
                        }
                        break;
                }
                break;
        }
    }
}
