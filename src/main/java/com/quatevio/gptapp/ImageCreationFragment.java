/*
 * Builds the prompt-to-image screen once and returns that same view on later calls, wiring the
 * prompt box, clear button, model picker and the create, copy, share and save controls to
 * listeners. A create request posts the prompt with device, install, version, token and locale
 * fields as JSON. The first image URL in the reply is downloaded on a background executor and
 * shown on the UI thread, while failures switch to the error text. When resetPending is set, the
 * next prompt edit clears it and restores the Create label, and the ad banner pauses and resumes
 * with the fragment.
 */
package com.quatevio.gptapp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.flexbox.FlexboxLayout;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.ChatDatabase;
import app.chat.ImageActionRunnable;
import app.chat.ImageCreationClickListener;
import app.ToolsFragment;

/**
 * Screen for creating an image from a text prompt. The inflated view is kept in rootView and
 * reused, so widget state and listeners persist across view recreation.
 */
public class ImageCreationFragment extends BaseFragment {
    /**
     * Read by spinner position, both for the credit hint and to bound the saved model choice.
     */
    public static final String[] MODEL_IDS = {"sdxl", "dall_e"};
    /**
     * Cached after the first inflate, so the setup in onCreateView runs once per fragment
     * instance.
     */
    public View rootView;
    public EditText promptView;
    public ImageView clearView;
    public Spinner modelView;
    public TextView modelHintView;
    public ProgressBar progressBar;
    public Button createButton;
    public FrameLayout resultLayout;
    public ImageView resultImage;
    public TextView resultText;
    public FlexboxLayout optionsRow;
    public MaxBanner banner;
    /**
     * Last downloaded bitmap, written on the executor thread before the UI-thread block reads it.
     */
    public Bitmap image;
    public boolean resetPending;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.log("ImageCreationFragment", "onCreateView() called. _root null? " +
                (rootView == null));

        // Returning early also skips the analytics event and the banner call below, so both happen
        // only on first creation.
        if (rootView != null) {
            return rootView;
        }

        // Load the view.
        rootView = inflater.inflate(R.layout.fragment_image_create, container, false);

        AppUtils.logAnalyticsEvent("ImageCreateOpoen", null, null);

        // Setup the views.
        promptView = rootView.findViewById(R.id.prompt_image_create);
        clearView = rootView.findViewById(R.id.clear_image);
        modelView = rootView.findViewById(R.id.model);
        modelHintView = rootView.findViewById(R.id.model_hint);
        progressBar = rootView.findViewById(R.id.progress_bar);
        createButton = rootView.findViewById(R.id.create_button);
        resultLayout = rootView.findViewById(R.id.successfully_created);
        resultImage = rootView.findViewById(R.id.image);
        resultText = rootView.findViewById(R.id.image_create_error);
        optionsRow = rootView.findViewById(R.id.options_row);
        banner = rootView.findViewById(R.id.banner);
        banner.initAdUnit("YOUR_AD_UNIT_ID");
        // Asks the static ToolsFragment instance to hide its banner, which needs that instance to
        // be set before this view is built.
        ToolsFragment.instance.setBannerVisible(false);
        resetPending = false;

        // Handle text changes in the prompt EditText view.
        promptView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Do nothing.
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Do nothing.
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (resetPending) {  // Revert the display to "Create".
                    resetPending = false;
                    createButton.setText(R.string.create);
                }

                // Typing "a" shows the clear icon, and emptying the prompt hides it with GONE, so
                // it takes no layout space.
                if (promptView.getText()!= null && promptView.getText().toString().length()>0) {
                    // Make the clear button visible.
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    // Hide the clear button.
                    clearView.setVisibility(View.GONE);
                }
            }
        });

        // Set a listener for the clear button.
        clearView.setOnClickListener(view -> promptView.setText(""));

        // Set a listener for the options row.
        rootView.findViewById(R.id.options).setOnClickListener(new ImageCreationClickListener(this,0));

        // Configure the Spinner for picking the AI model to use.
        modelView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Users for whom hasUnlimitedGpt4 is true see no hint. Others see the credit cost
                // of the chosen model, e.g. position 1 looks up the "image_create" cost for
                // "dall_e".
                if (BucketManager.hasUnlimitedGpt4()) {
                    modelHintView.setVisibility(View.GONE);
                } else {
                    modelHintView.setVisibility(View.VISIBLE);
                    modelHintView.setText(getString(R.string.image_credits_needed_hint,
                            String.valueOf(ChatDatabase.getUsageCost(
                                    "image_create", MODEL_IDS[i]))));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing.
            }
        });
        // A stored index past the array, such as 2 with two models, falls back to 0 so
        // MODEL_IDS[i] stays in range. The listener is registered above, so it is already in place
        // when this selection is reported.
        int savedModel = prefs.getInt("image_creation_model", 0);
        if (savedModel >= MODEL_IDS.length) savedModel = 0;
        modelView.setSelection(savedModel);

        // Set a listener for the Create button.
        createButton.setOnClickListener(new ImageCreationClickListener(this,1));

        // Set listeners for the option icons.
        rootView.findViewById(R.id.copy).setOnClickListener(new ImageCreationClickListener(this, 2));
        rootView.findViewById(R.id.share).setOnClickListener(new ImageCreationClickListener(this, 3));
        rootView.findViewById(R.id.save_to_photos).setOnClickListener(new ImageCreationClickListener(this, 4));

        return rootView;
    }

    /**
     * Posts the prompt to the sdxl endpoint with the device and install ids (0 if not stored), app
     * version, an encrypted token and the default locale as a lowercase language and in full form,
     * e.g. "en" and "en_US". The callback reads the first data url the same way
     * ImageCreateCallback does. A JSONException while building the body is only logged, so no
     * request is sent and the screen is left as it was.
     */
    public final void createImage(String prompt) {
        try {
            ApiClient.postJson("/api/a2s/replicate/image_create/sdxl",
                    new JSONObject()
                            .put("prompt", prompt)
                            .put("device_id", prefs.getLong("device_id", 0L))
                            .put("install_id", prefs.getLong("install_id", 0L))
                            .put("version_code", AppUtils.getVersionCode(activity))
                            .put("b", AppUtils.buildEncryptedToken(activity))
                            .put("lang", Locale.getDefault().getLanguage().toLowerCase())
                            .put("locale", Locale.getDefault().toString()),
                    false, new ApiClient.ApiCallback() {
                        @Override
                        public void onResponse(JSONObject response) {}

                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // This should give us the URL for the AI generated image.
                                String aiUrl = response.getJSONObject("ai_response").getJSONArray(
                                        "data").getJSONObject(0).getString("url");
                                displayImage(aiUrl);
                            } catch (JSONException e) {
                                AppUtils.logUnexpected("ImageCreationFragment", e);
                                onErrorResponse(response, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure() {
                            showError(getString(R.string.image_creation_failed));
                        }

                        @Override
                        public void onErrorResponse(JSONObject response, String errMsg) {
                            showError(errMsg);
                        }
                    });
        } catch (JSONException e) {
            AppUtils.logUnexpected("ImageCreationFragment", e);
        }
    }

    /**
     * The network fetch runs on AppUtils.executor so it stays off the UI thread, then
     * runOnUiThread brings the view updates back, since views may only be changed there. The
     * result replaces the create button with the options row and hides any earlier error text.
     */
    public void displayImage(String aiUrl) {
        // Download the image into an ImageVeiw.

        AppLog.log("ImageCreationFragment", "Downloaded image into ImageView");

            // Download the image.
            AppUtils.executor.execute(() -> {
                // Kept in the image field, which the UI-thread block below then reads.
                image = AppUtils.getBitmapFromURL(aiUrl);
                activity.runOnUiThread(() -> {
                    // Update the UI.
                    progressBar.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    createButton.setVisibility(View.GONE);
                    optionsRow.setVisibility(View.VISIBLE);
                    resultImage.setImageBitmap(image);
                    resultText.setVisibility(View.GONE);
                    // Usage, credits and the "Try again" state are recorded by the success kind.
                    new ImageActionRunnable(this, 5).run();
                });

            });
    }

    /**
     * The reverse of the success layout: result and options are hidden, the Create button and
     * error text are shown and progress stops. Each call also logs an ImageCreateError analytics
     * event.
     */
    public final void showError(String msg) {
        resultLayout.setVisibility(View.GONE);
        createButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(msg);
        optionsRow.setVisibility(View.GONE);
        AppUtils.logAnalyticsEvent("ImageCreateError", null, null);
    }

    @Override
    public final void onPause() {
        // Ads pause before the superclass pause and resume after the superclass resume, so the
        // banner runs only while the fragment is fully resumed.
        banner.onPauseAds();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        banner.onResumeAds();
    }
}
