/*
 * Runs the final Text Tools step. onResume starts a submission unless one is already pending or a
 * result has already been shown. startSubmission switches the screen to a progress state and hands
 * a TextToolsUploadTask to the shared executor. showResult then switches the screen back on the UI
 * thread and displays the text. Two flags coordinate this: submissionInProgress belongs to this
 * fragment, while TextToolsFragment.isProcessing is static and shared with the other steps. The
 * title comes from the static TextToolsFragment.secondaryText chosen in earlier steps.
 */
package com.quatevio.gptapp;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.flexbox.FlexboxLayout;

import app.chat.ActionClickListener;
import app.chat.AppUtils;
import app.chat.TextToolsResultClickListener;
import app.chat.TextToolsUploadTask;

/**
 * The last step of Text Tools. This step
 * 1) sends the command to the AI.
 * 2) shows the response to the user.
 * 3) offers actions on the response.
 */
public class TextToolsResultFragment extends BaseFragment {

    public static final int INITIAL_STATE = 0;
    /**
     * TRUE from startSubmission until showResult runs, so onResume does not queue a second upload
     * while one is pending.
     */
    public boolean submissionInProgress;
    public View rootView;
    public TextView titleText;
    public TextView subtitleText;
    public ProgressBar progressBar;
    public TextView outputText;
    public TextToolsChatCallback listener;
    public Button stopButton;
    public FlexboxLayout actionsLayout;
    public Button copyButton;
    public Button shareButton;
    public Button reuseButton;

    public TextToolsResultFragment() {
        submissionInProgress = false;
    }

    /**
     * Starts the submission process.
     */
    public final void startSubmission() {
        // Set before the task is queued, so a resume that happens while the task runs sees the
        // submission as pending.
        submissionInProgress = true;

        titleText.setText(R.string.generating_response);
        stopButton.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        outputText.setVisibility(View.GONE);
        actionsLayout.setVisibility(View.GONE);

        // The view changes above happen first on the calling thread, so the progress bar is
        // already showing while the task runs on the executor.
        AppUtils.executor.execute(new TextToolsUploadTask(this, 0));
    }

    /**
     * Goes on with a submission on the calling background thread: builds and sends the upload.
     */
    public final void continueProcessing() {
        // Unlike startSubmission, this runs the task directly on the caller's thread and does not
        // reset the views or the submission flag first.
        new TextToolsUploadTask(this, 0).run();
    }

    /**
     * Adjusts the title text, depending on the secondary action chosen.
     */
    public final void updateTitle() {
        // secondaryText must not be null here, since equals is called on it. For "translate", the
        // language stored in the earlier steps' outputs fills the string's placeholder.
        if (TextToolsFragment.secondaryText.equals("fix_grammar")) {
            titleText.setText(R.string.fix_grammar);
        } else if (TextToolsFragment.secondaryText.equals("translate")) {
            titleText.setText(
                    getString(
                            R.string.translate_to_language,
                            TextToolsFragment.stepOutputs.get("language")
                    )
            );
        } else if (TextToolsFragment.secondaryText.equals("summarize")) {
            titleText.setText(R.string.summarize_text);
        } else if (TextToolsFragment.secondaryText.equals("rewrite")) {
            titleText.setText(R.string.rewrite_this_text);
        } else {
            // Fallback for any other action.
            titleText.setText(R.string.results);
        }
    }

    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The view inflated on the first call is kept in a field and returned as is when the view
        // is created again. The view fields stay bound, and a result already shown is kept instead
        // of the layout being reset.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(
                R.layout.fragment_text_tools_step4,
                container,
                false
        );

        titleText = rootView.findViewById(R.id.title_text);
        subtitleText = rootView.findViewById(R.id.subtitle);
        progressBar = rootView.findViewById(R.id.progress_bar);
        outputText = rootView.findViewById(R.id.output_text);
        actionsLayout = rootView.findViewById(R.id.actions_layout);
        stopButton = rootView.findViewById(R.id.stop_button);
        copyButton = rootView.findViewById(R.id.copy_button);
        shareButton = rootView.findViewById(R.id.share_button);
        reuseButton = rootView.findViewById(R.id.reuse_button);

        outputText.setMovementMethod(new ScrollingMovementMethod());

        // Every button gets a listener built with its own integer, and the two listener types use
        // separate sets of numbers.
        stopButton.setOnClickListener(new TextToolsResultClickListener(this, 0));
        rootView.findViewById(R.id.back_to_settings_button).setOnClickListener(new ActionClickListener(7));
        rootView.findViewById(R.id.regenerate_button).setOnClickListener(new TextToolsResultClickListener(this, 1));
        rootView.findViewById(R.id.copy_button).setOnClickListener(new TextToolsResultClickListener(this, 2));
        rootView.findViewById(R.id.share_button).setOnClickListener(new TextToolsResultClickListener(this, 3));
        rootView.findViewById(R.id.reuse_button).setOnClickListener(new TextToolsResultClickListener(this, 4));
        rootView.findViewById(R.id.start_over_button).setOnClickListener(new ActionClickListener(8));

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppLog.log("TextToolsStep4", "_commandExecuted? " + TextToolsFragment.isProcessing + "; _submissionInProgress? " + submissionInProgress);

        // Both flags must be false. isProcessing becomes TRUE once showResult has run, so coming
        // back to this screen after a result does not send the command again.
        if (!TextToolsFragment.isProcessing && !submissionInProgress) {
            // Begin the process of sending the AI a command, and processing the result.
            startSubmission();
        }
    }

    /**
     * Shows the response received from the AI.
     *
     * @param responseText The response received from the AI.
     */
    public final void showResult(final String responseText) {
        // The view updates are posted with runOnUiThread, so showResult can be called from the
        // executor thread as well as the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the local flag and setting the shared one together mark the command as
                // done for later onResume calls.
                submissionInProgress = false;
                TextToolsFragment.isProcessing = true;

                updateTitle();
                subtitleText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                outputText.setVisibility(View.VISIBLE);
                outputText.setText(responseText);
                // Scrolling is reset so a new response starts at the top rather than where an
                // earlier result was left.
                outputText.scrollTo(0, 0);
                actionsLayout.setVisibility(View.VISIBLE);
                // The actions row is shown, but copy, share and reuse stay hidden for this
                // result; regenerate stays.
                copyButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                reuseButton.setVisibility(View.GONE);
            }
        });
    }
}
