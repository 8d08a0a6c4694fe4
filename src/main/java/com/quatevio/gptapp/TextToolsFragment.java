package com.quatevio.gptapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

/**
 * Host for the four-step text tools flow. It keeps one instance of each step's child fragment and
 * swaps them in its container. Input data lives in static fields so every step reads and writes
 * the same values.
 */
public class TextToolsFragment extends BaseFragment {
    public enum ToolStep {
        STEP_1,
        STEP_2,
        STEP_3,
        STEP_4
    }

    /**
     * Set when the root view is first inflated. Step fragments reach the host through this field
     * to change steps.
     */
    public static TextToolsFragment instance = null;
    public ToolStep currentStep;

    // Child fragments for each step.
    public TextToolsStep1Fragment step1Fragment;
    public TextToolsStep2Fragment step2Fragment;
    public TextToolsStep3Fragment step3Fragment;
    public TextToolsResultFragment step4Fragment;
    // These are data items that persist through all the screens in the text tools.
    public static String inputText; // Could be the query, or the name of the file.
    public static Uri inputUri; // For PDFs, Word files, etc.
    public static boolean hasFileInput; // True if it's a file; false if text.
    public static String mimeType; // For file input.
    public static String secondaryText;
    public static String tertiaryText;
    public static boolean isProcessing;
    /**
     * Recreated empty only when the root view is first inflated, alongside new child fragments.
     */
    public static HashMap<String, String> stepOutputs;


    public View rootView;
    public boolean initialized = false;

    public TextToolsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("TextToolsFragment", "OnCreateView() called. _root null?" + (rootView == null));

        // Set title
        activity.setActionBarTitle(getString(R.string.text_tools));

        // Receive notices of purchase events so we can update the usage display.
        BucketManager.purchaseCallback = new Runnable() {
            @Override
            public void run() {
                AppLog.log("TextToolsFragment", "Received notice of purchase updates.");
                updateUsageDisplay();
            }
        };

        // Returning the kept view also keeps the child fragments, stepOutputs and currentStep, so
        // the flow resumes where it was.
        if (rootView != null) {
            // Use existing parent view
            // We don't need to attach to parent because Android does this automatically.
            return rootView;
        } else {
            // Otherwise, create a new parent view for this fragment.
            rootView = inflater.inflate(R.layout.fragment_text_tools, container,
                    false);

            // Create child fragments.
            step1Fragment = new TextToolsStep1Fragment();
            step2Fragment = new TextToolsStep2Fragment();
            step3Fragment = new TextToolsStep3Fragment();
            step4Fragment = new TextToolsResultFragment();

            stepOutputs = new HashMap<>();

            instance = this;

            currentStep = ToolStep.STEP_1;

            // Show a banner ad
            attachBanner(rootView, "YOUR_AD_UNIT_ID");

            return rootView;
        }
    }

    @Override
    public void onPause() {
        // Unregister the back press handler.
        activity.unregisterBackPressHandler(this);

        super.onPause();
    }

    /**
     * Updates the display regarding the number of words remaining.
     */
    public void updateUsageDisplay() {
        TextView textView = rootView.findViewById(R.id.text_tools_usage);
        long balance;
        long estWordsLeft;

        // Any other model setting, including none at all, reads the type 3 balance.
        if (prefs.getString("chat_model", "")
                .equals("gpt-3.5-turbo")) {
            balance = BucketManager.getBalanceForTypes(new int[]{1});
            estWordsLeft = BucketManager.estimateWordsForCost(balance, 1);
        } else {
            balance = BucketManager.getBalanceForTypes(new int[]{3});
            estWordsLeft = BucketManager.estimateWordsForCost(balance, 3);
        }
        // A balance of Long.MAX_VALUE hides the usage line instead of printing the number.
        if (balance == Long.MAX_VALUE) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            // Groups digits with the default locale's separator. For example, 1234567 becomes
            // "1,234,567" in English.
            String balanceString = String.format("%,d", balance);
            String wordsLeftString = String.format("%,d", estWordsLeft);
            textView.setText(getString(R.string.text_tools_usage, balanceString, wordsLeftString));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update the usage display.
        updateUsageDisplay();

        // Set title
        activity.setActionBarTitle(getString(R.string.text_tools));

        // Register the back press handler.
        MainActivity.BackPressHandler backPressHandler = new MainActivity.BackPressHandler() {
            @Override
            public boolean handleBackPress() {
                AppLog.debug("TextToolsFragment", "Back pressed in state: " + currentStep);
                switch (currentStep) {
                    case STEP_1:
                        return false;
                    case STEP_2:
                        goToStep(ToolStep.STEP_1);
                        return true;
                    case STEP_3:
                        goToStep(ToolStep.STEP_2);
                        return true;
                    case STEP_4:
                        goToStep(ToolStep.STEP_3);
                        return true;
                }
                return false;
            }
        };
        // Keyed by class name, so registering on every resume replaces the earlier handler instead
        // of adding one.
        activity.backPressHandlers.put(getClass().getName(), backPressHandler);

        // If we have an incoming intent, that will decide what to display.
        if (GptApp.launchIntent != null) {
            String mimeType = GptApp.launchIntent.getType();
            if (GptApp.launchIntent.hasExtra(Intent.EXTRA_TEXT)) {
                // If we have an intent containing a document or text, make sure we're
                // at step 1.
                AppLog.log("TextToolsFragment", "Incoming intent contains text. Ensuring we're at step 1.");
                goToStep(ToolStep.STEP_1);
            } else if (mimeType != null && (mimeType.equals("application/pdf") ||
                    mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") ||
                    mimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation") ||
                    mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) &&
                    GptApp.launchIntent.hasExtra(Intent.EXTRA_STREAM)) {
                AppLog.log("TextToolsFragment", "Incoming intent contains document. Ensuring we're at step 1.");
                goToStep(ToolStep.STEP_1);
            } else if (mimeType != null && mimeType.startsWith("image/")
                    && GptApp.launchIntent.hasExtra(Intent.EXTRA_STREAM) &&
                    GptApp.launchIntent.getBooleanExtra("is_scanning", false)) {
                // If we have an image shared for the purpose of scanning, go to step 1.
                AppLog.log("TextToolsFragment", "Incoming intent has an image. Going to step 1 for scanning.");
                goToStep(ToolStep.STEP_1);
            }
        } else {
            // With no incoming intent, a review prompt may be shown.
            AlertDialogBuilder.maybeShowReviewPrompt(activity);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This also runs when a kept view is reused. Only the first pass commits step 1 directly,
        // and later passes restore currentStep.
        if (! initialized) {
            // Show the first fragment in the child fragment container.
            FragmentTransaction ft = childFragments.beginTransaction();
            ft.replace(R.id.textToolsFragmentContainer, step1Fragment);
            ft.commit();

            initialized = true;
        } else {
            // Return to the step that was showing.
            goToStep(currentStep);
        }

    }

    /**
     * Goes to a step. The switch is posted to the message queue rather than done directly.
     *
     * @param step the step.
     */
    public void goToStep(ToolStep step){
        // Handler() binds to the calling thread's Looper, so this must be called on such a thread.
        // The switch runs after the current callback returns.
        new Handler().post(new com.applovin.impl.sdk.utils.a0_2(TextToolsFragment.this, step, 22));
    }

}
