/*
 * Drives a four-step screen for asking an AI model about an image: choose an image, choose an
 * action and model, wait while the image is analyzed, then show the result. setViewState is the
 * one switch that shows the views for each step. It also swaps this screen's ad banner with the
 * ToolsFragment banner, and on entering the analyzing step it schedules a PhotoTask. Buttons are
 * wired to ImageAnalyzeClickListener with distinct codes. analyzeImage checks credits against the
 * chosen model's cost before queuing work on AppUtils.executor. onResume installs a back handler
 * that walks the steps backward and picks up an image shared into the app through
 * GptApp.launchIntent, and ImageAnalyzeResponseHandler later moves the screen to its result step.
 */
package com.quatevio.gptapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.camera.camera2.internal.compat.workaround.ListenerDispatcher;

import com.applovin.impl.sdk.utils.a0_2;
import com.google.android.flexbox.FlexboxLayout;

import io.grpc.channelz.v1.b_2;

import java.io.File;
import java.io.IOException;

import app.chat.AppUtils;
import app.chat.ChatDatabase;
import app.chat.ImageAnalyzeClickListener;
import app.chat.ImageUtil;
import app.chat.PhotoTask;
import app.ToolsFragment;

public class ImageAnalyzeFragment extends BaseFragment {

    /**
     * Holds one of the VIEW_STATE_ constants as set by setViewState; the back handler reads it to
     * decide where back goes.
     */
    public int currentState;
    public TextView titleText, messageText, resultText, costNoteView;
    public FlexboxLayout optionsLayout, tagLayout, actionLayout;
    public FrameLayout imageContainer;
    public ImageView imagePreview;
    public ViewGroup modelOptionsView;
    public ProgressBar progressBar;
    public Spinner modelSpinner;
    public MaxBanner adBanner;
    public Bitmap previewBitmap;
    public File photoFile;
    public File cacheFile;
    public String pendingPrompt;
    public ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher = null;
    public String processingText;

    public View rootView;

    /**
     * Order must match the spinner entries, because the selected position and the saved
     * image_analysis_model preference both index this array to look up costs and record usage.
     */
    public static final String[] MODEL_NAMES = {"llava", "mini_gpt_4"};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration happens on attach, ahead of the fragment's creation, as the Activity Result
        // API requires; picked media is delivered to a ListenerDispatcher built with this
        // fragment.
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
            new ListenerDispatcher(this, 14));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppLog.log("ImageAnalyzeFragment", "onCreateView() called. _root null? " + (rootView == null));

        // Views, listeners and the ad unit are set up once per fragment instance; later calls hand
        // back the same view, which keeps the current state and the loaded image.
        if (rootView != null) {
            // Used cached view
            return rootView;
        }

        rootView = inflater.inflate(R.layout.frag_image_analyze, container, false);
        AppUtils.logAnalyticsEvent("ImageAnalyzeOpen", null, null);

        titleText = rootView.findViewById(R.id.titleText);
        messageText = rootView.findViewById(R.id.messageText);
        optionsLayout = rootView.findViewById(R.id.optionsLayout);
        imageContainer = rootView.findViewById(R.id.imageFrame);
        imagePreview = rootView.findViewById(R.id.imagePreview);
        modelOptionsView = rootView.findViewById(R.id.modelOptionsLayout);
        modelSpinner = rootView.findViewById(R.id.modelSpinner);
        costNoteView = rootView.findViewById(R.id.costNoteTxt);
        tagLayout = rootView.findViewById(R.id.promptTagsLayout);
        progressBar = rootView.findViewById(R.id.progressBar);
        resultText = rootView.findViewById(R.id.resultTxt);
        actionLayout = rootView.findViewById(R.id.actionLayout);
        adBanner = rootView.findViewById(R.id.banner_ad);
        adBanner.initAdUnit("YOUR_AD_UNIT_ID");

        // Must come after every findViewById above, since setViewState touches each of these views
        // and the banner, and it needs ToolsFragment.instance to exist.
        setViewState(VIEW_STATE_CHOOSE_IMAGE);

        // Button listeners

        rootView.findViewById(R.id.photoButton).setOnClickListener(
                new ImageAnalyzeClickListener(this, 0)
        );

        rootView.findViewById(R.id.albumButton).setOnClickListener(
                new ImageAnalyzeClickListener(this, 2)
        );

        rootView.findViewById(R.id.settingsButton).setOnClickListener(
                new ImageAnalyzeClickListener(this, 3)
        );

        // Installed before setSelection below, so the initial selection also refreshes the cost
        // note; position i indexes MODEL_NAMES directly.
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (BucketManager.hasUnlimitedGpt4()) {
                    costNoteView.setVisibility(View.GONE);
                } else {
                    costNoteView.setVisibility(View.VISIBLE);
                    costNoteView.setText(getString(R.string.num_credits_cost,
                            String.valueOf(ChatDatabase.getUsageCost("image_analyze", MODEL_NAMES[i]))));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // A stored index beyond the model list, for example 2 with two names, falls back to the
        // first model instead of running past MODEL_NAMES.
        int modelIndex = prefs.getInt("image_analysis_model", 0);
        if (modelIndex >= MODEL_NAMES.length) modelIndex = 0;
        modelSpinner.setSelection(modelIndex);

        // Each tag button shares ImageAnalyzeClickListener and is told apart only by the integer
        // code passed with the fragment.
        rootView.findViewById(R.id.shortenTagBtn).setOnClickListener(
                new ImageAnalyzeClickListener(this, 4)
        );
        rootView.findViewById(R.id.detailedTagBtn).setOnClickListener(
                new ImageAnalyzeClickListener(this, 5)
        );
        rootView.findViewById(R.id.smallerTagBtn).setOnClickListener(
                new ImageAnalyzeClickListener(this, 6)
        );
        rootView.findViewById(R.id.longerTagBtn).setOnClickListener(
                new ImageAnalyzeClickListener(this, 7)
        );
        rootView.findViewById(R.id.languageTagBtn).setOnClickListener(
                new ImageAnalyzeClickListener(this, 8)
        );
        rootView.findViewById(R.id.customPromptText).setOnClickListener(
                new ImageAnalyzeClickListener(this, 9)
        );

        rootView.findViewById(R.id.copyBtn).setOnClickListener(
                new ImageAnalyzeClickListener(this, 10)
        );
        rootView.findViewById(R.id.newQuestionBtn).setOnClickListener(
                new ImageAnalyzeClickListener(this, 1)
        );

        return rootView;
    }

    @Override
    public void onPause() {
        // Removes the back handler while the screen is paused, so back presses elsewhere are not
        // routed here; onResume puts it back under the same class-name key.
        activity.unregisterBackPressHandler(this);
        adBanner.onPauseAds();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        adBanner.onResumeAds();

        // Register back handler
        activity.backPressHandlers.put(ImageAnalyzeFragment.this.getClass().getName(), new BaseActivity.BackPressHandler() {
            @Override
            public boolean handleBackPress() {
                // Back steps one state backward. While analyzing it is consumed without any
                // change, and in CHOOSE_IMAGE it returns false so the activity handles it.
                switch (currentState) {
                    case VIEW_STATE_ANALYZED:
                        setViewState(VIEW_STATE_CHOOSE_ACTION);
                        return true;
                    case VIEW_STATE_ANALYZING:
                        return true;
                    case VIEW_STATE_CHOOSE_ACTION:
                        setViewState(VIEW_STATE_CHOOSE_IMAGE);
                        return true;
                }

                return false;
            }
        });

        // Handle a received file
        if (GptApp.launchIntent == null) return;
        // A shared image is taken only when the intent has an image/ MIME type, a stream extra and
        // the is_analyzing flag; otherwise the intent stays in GptApp.launchIntent untouched.
        String type = GptApp.launchIntent.getType();
        if (type == null || !type.startsWith("image/")) return;

        if (!GptApp.launchIntent.hasExtra(Intent.EXTRA_STREAM)) return;
        if (!GptApp.launchIntent.getBooleanExtra("is_analyzing", false)) return;

        Uri imageUri = (Uri) GptApp.launchIntent.getExtras().get(Intent.EXTRA_STREAM);
        AppLog.log("ImageAnalyzeFragment", "Received Image URI: " + imageUri);

        // Cleared before decoding, so a shared image is handled once even if loading it fails.
        GptApp.launchIntent = null;

        try {
            previewBitmap = ImageUtil.loadBitmapFromUri(activity, imageUri);
            AppLog.log("ImageAnalyzeFragment", "Bitmap Width and Height: " + previewBitmap.getWidth() + ", " + previewBitmap.getHeight());
            // On success the screen jumps straight to choosing an action, skipping image
            // selection; on IOException the state is left as it was and a toast shows the error.
            setViewState(VIEW_STATE_CHOOSE_ACTION);
            imagePreview.setImageBitmap(previewBitmap);
        } catch (IOException e) {
            AppLog.error("ImageAnalyzeFragment", "Can't Decode Chosen Image", "Can't decode image chosen by user.", e);
            AppUtils.showToast(activity, getString(R.string.an_error_has_occurred) + " " + e.getLocalizedMessage());
        }
    }

    /**
     * Steps of the screen in forward order; the back handler walks them in reverse, from ANALYZED
     * down to CHOOSE_IMAGE.
     */
    static final int VIEW_STATE_CHOOSE_IMAGE = 1;
    static final int VIEW_STATE_CHOOSE_ACTION = 2;
    static final int VIEW_STATE_ANALYZING = 3;
    static final int VIEW_STATE_ANALYZED = 4;

    /**
     * Sets the state of the UI. This chooses which view is currently visible.
     */
    public void setViewState(int newState) {

        this.currentState = newState;

        AppLog.log("ImageAnalyzeFragment", "New State: " + b_2.z(newState));

        // Hide all of the views at first
        titleText.setVisibility(View.GONE);
        // Every view is hidden first, so each case lists only what it shows; adBanner is left out
        // here and set in each case instead.
        messageText.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        modelOptionsView.setVisibility(View.GONE);
        costNoteView.setVisibility(View.GONE);
        tagLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        resultText.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);

        switch (newState) {
            case VIEW_STATE_CHOOSE_IMAGE:
                titleText.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
                titleText.setText(R.string.analyze_image_title);
                messageText.setText(R.string.analyze_choose_an_image);
                // Only the image-choice step shows this screen's banner; every other step hides it
                // and turns on the ToolsFragment banner instead.
                adBanner.setVisibility(View.VISIBLE);
                ToolsFragment.instance.setBannerVisible(false);
                break;

            case VIEW_STATE_CHOOSE_ACTION:
                messageText.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.VISIBLE);
                modelOptionsView.setVisibility(View.VISIBLE);
                // Users with unlimited access see no cost note, as in the spinner listener.
                costNoteView.setVisibility(BucketManager.hasUnlimitedGpt4() ? View.GONE : View.VISIBLE);
                tagLayout.setVisibility(View.VISIBLE);
                messageText.setText(R.string.analyze_choose_action);
                adBanner.setVisibility(View.GONE);
                ToolsFragment.instance.setBannerVisible(true);
                break;

            case VIEW_STATE_ANALYZING:
                messageText.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                messageText.setText(R.string.analyze_analyzing);
                adBanner.setVisibility(View.GONE);
                ToolsFragment.instance.setBannerVisible(true);
                // Each entry into ANALYZING schedules a PhotoTask one second later on the calling
                // thread's looper, so reaching this state twice schedules it twice.
                Handler h = new Handler();
                h.postDelayed(
                        new PhotoTask(this, 0), 1000
                );
                break;

            case VIEW_STATE_ANALYZED:
                messageText.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.VISIBLE);
                // Shows whatever processingText holds at that moment; the result itself goes into
                // resultText, which the response handler fills after this call.
                messageText.setText(processingText);
                adBanner.setVisibility(View.GONE);
                ToolsFragment.instance.setBannerVisible(true);
                break;
        }
    }

    /**
     * Starts analyzing the image with the given prompt, if the user has enough credits.
     */
    public void analyzeImage(String prompt) {

        // Make sure the user has enough credits to do this
        long numCredits = BucketManager.getBalanceForTypes(new int[]{2});
        // Cost depends on the spinner's model: for example, position 1 looks up mini_gpt_4 under
        // image_analyze. A balance below that cost opens the subscription dialog and leaves the
        // state unchanged.
        int modelIndex = modelSpinner.getSelectedItemPosition();
        if (numCredits < ChatDatabase.getUsageCost("image_analyze", MODEL_NAMES[modelIndex])) {
            AlertDialogBuilder.showSubscriptionDialog(activity);
            return;
        }

        // The state changes, which schedules the delayed PhotoTask, before the prompt is kept in
        // pendingPrompt and the a0_2 task is queued on AppUtils.executor.
        setViewState(VIEW_STATE_ANALYZING);
        pendingPrompt = prompt;
        AppUtils.executor.execute(
                new a0_2(this, prompt, 14)
        );

    }
}
