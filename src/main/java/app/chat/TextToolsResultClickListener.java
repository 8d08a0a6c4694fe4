/*
 * Handles every button on the text tools result screen through one listener, whose action field
 * selects the behavior, reading and changing the owner fragment's views and fields. Finishing and
 * regenerating touch state on the fragment and the static TextToolsFragment.isProcessing. Reuse
 * writes the output into TextToolsStep1Fragment's static pending fields and then switches steps
 * through TextToolsFragment.instance. Copy and share both read the output view's text at click
 * time, so they take whatever it shows then.
 */
package app.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.quatevio.gptapp.R;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.BaseActivity;
import com.quatevio.gptapp.TextToolsFragment;
import com.quatevio.gptapp.TextToolsResultFragment;
import com.quatevio.gptapp.TextToolsStep1Fragment;
import com.safedk.android.utils.Logger;

/**
 * A single listener class for the result screen, and action picks the behavior. 0 shows the
 * finished result, 1 regenerates, 2 copies, 3 shares, and any other value sends the output back to
 * step 1.
 */
public final class TextToolsResultClickListener implements View.OnClickListener {
    public final TextToolsResultFragment owner;
    /**
     * Fixed at construction; every value outside 0 to 3 falls to the reuse branch.
     */
    public final int action;

    public TextToolsResultClickListener(TextToolsResultFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                final TextToolsResultFragment fragment = this.owner;
                // The submission is marked done before the title is updated. Then the progress
                // views are swapped for the output text and the action buttons.
                fragment.listener.finished = true;
                fragment.updateTitle();
                ProgressBar progressBar = fragment.progressBar;
                progressBar.setVisibility(View.GONE);
                TextView subtitleText = fragment.subtitleText;
                subtitleText.setVisibility(View.GONE);
                TextView outputText = fragment.outputText;
                outputText.setVisibility(View.VISIBLE);
                Button stopButton = fragment.stopButton;
                // Stop is hidden because the run has ended; the actions layout and the copy, share
                // and reuse buttons inside it are shown in its place.
                stopButton.setVisibility(View.GONE);
                FlexboxLayout actionsLayout = fragment.actionsLayout;
                actionsLayout.setVisibility(View.VISIBLE);
                Button copyButton = fragment.copyButton;
                copyButton.setVisibility(View.VISIBLE);
                Button shareButton = fragment.shareButton;
                shareButton.setVisibility(View.VISIBLE);
                Button reuseButton = fragment.reuseButton;
                reuseButton.setVisibility(View.VISIBLE);
                return;
            case 1:
                final TextToolsResultFragment fragment2 = this.owner;
                // Regeneration is skipped while the upsell is shown. isProcessing is cleared
                // before startSubmission begins a new run.
                if (!AlertDialogBuilder.maybeShowUpsell(fragment2.activity)) {
                    // Runs only when maybeShowUpsell returns false.
                    TextToolsFragment.isProcessing = false;
                    fragment2.startSubmission();
                    return;
                }
                // The upsell took over, so isProcessing and the current output are left as they
                // are and no new run starts.
                return;
            case 2:
                BaseActivity baseActivity = this.owner.activity;
                // The clipboard service is looked up from the activity on each click; nothing is
                // cached between clicks.
                ClipboardManager clipboard = (ClipboardManager) baseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is the app name string. The copied text is whatever the output
                // view currently shows.
                ClipData clip = ClipData.newPlainText(baseActivity.getString(R.string.app_name), this.owner.outputText.getText().toString());
                // This replaces any existing primary clip; this branch gives no toast or other
                // feedback.
                clipboard.setPrimaryClip(clip);
                return;
            case 3:
                final TextToolsResultFragment fragment3 = this.owner;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Only the plain output text is sent, with no subject or attachment.
                shareIntent.putExtra(Intent.EXTRA_TEXT, fragment3.outputText.getText().toString());
                BaseActivity baseActivity2 = fragment3.activity;
                // The chooser asks the user to pick a share target every time.
                startActivityLogged(baseActivity2, Intent.createChooser(shareIntent, baseActivity2.getString(R.string.share)));
                return;
            default:
                final TextToolsResultFragment fragment4 = this.owner;
                // The pending flag and text are set before goToStep, so they are already in place
                // when step 1 is shown.
                TextToolsStep1Fragment.hasPendingText = true;
                TextToolsStep1Fragment.pendingText = fragment4.outputText.getText().toString();
                // This needs TextToolsFragment.instance to be set; the step switch goes through
                // the host, not through this fragment.
                TextToolsFragment.instance.goToStep(TextToolsFragment.ToolStep.STEP_1);
                return;
        }
    }

    /**
     * Starts the activity through the given context. A debug line is always logged first, and a
     * null intent is ignored.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // Started on the context as given, with no flags added to the intent.
        context.startActivity(intent);
    }
}
