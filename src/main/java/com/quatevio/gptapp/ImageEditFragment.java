/*
 * Runs a step-by-step image editing screen: choose a picture, paint over the areas to change,
 * enter a prompt, generate, then view the outcome. setState() hides every section, then shows the
 * views for the step that StateOrdinal.of(state) selects, and flips the local and ToolsFragment ad
 * banners. A picked or shared picture is loaded, cropped to a square and handed to
 * resetToOriginal(). resetToOriginal() clears the drawing and starts scaleBaseImage() on the
 * shared executor. generateImage() hands work to the executor only once that background task has
 * set scaledBitmap; until then it posts a delayed action. createMask() turns the paint view's
 * strokes into a mask whose colours depend on the saved model choice.
 */
package com.quatevio.gptapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import util.StateOrdinal;

import tech.picnic.fingerpaintview.FingerPaintImageView;

import app.chat.AppUtils;
import app.chat.ChatDatabase;
import app.chat.ImageEditBackHandler;
import app.chat.ImageEditClickListener;
import app.chat.ImageEditAction;
import app.chat.ImageUtil;
import app.ToolsFragment;

/** Used for editing an image using Dall-E and SDXL models. */
public class ImageEditFragment extends BaseFragment {
    /**
     * Inflated once and returned again by later onCreateView() calls, so the view lookups and
     * listeners below are bound only on the first call.
     */
    public View rootView;

    /** Current state of this fragment, as passed to setState(). */
    public int state;

    /** Launcher used when the user wants to pick a picture. */
    public ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher = null;

    // Original image chosen by the user.
    public Bitmap originalBitmap;

    // PNG file holding the scaled base image.
    public File baseImageFile;
    /**
     * Null until the background scaling pass finds a size under the limit. generateImage() checks
     * this field before continuing.
     */
    public Bitmap scaledBitmap;

    // Mask created from the user's drawing.
    public Bitmap maskBitmap;

    public Bitmap resultBitmap;

    public File cacheFile;

    /** Banner ad **/
    public MaxBanner adBanner;

    /**
     * enterEditMode() turns its scrolling off and exitEditMode() turns it back on.
     */
    public LockableScrollView scrollView;

    public TextView headerText,  // Title for a step
            statusText,  // Description of a step
            errorText;

    public FlexboxLayout optionsLayout,  // Options for choosing an image
            drawOptionsLayout,
            resultActionsLayout,
            errorActionsLayout;

    public ViewGroup maskOptionsGroup,
            generateLayout;

    public ImageView previewImage,
            thumbnail,
            clearPromptButton;

    /**
     * resetToOriginal() empties its paths and countDrawn. createMask() reads the bitmap behind its
     * drawable.
     */
    public FingerPaintImageView paintView;

    /**
     * The selected position indexes IMAGE_MODELS, so the spinner entries must follow that array's
     * order.
     */
    public Spinner modelSpinner;

    public LinearLayout paintOptionsLayout,
            promptLayout;

    public FrameLayout progressContainer;

    public ProgressBar progressBar;

    public EditText promptInput;

    public TextView modelDescription,
            modeEraseTab,
            modeDrawTab;

    // Image generation models, in the order shown by the model spinner.
    public static final String[] IMAGE_MODELS = { "sdxl", "dall_e" };

    /**
     * Every call first hides all sections, so nothing shown for one step stays visible into the
     * next. An ordinal outside 0 to 5 leaves all sections hidden and both banners unchanged.
     */
    public final void setState(int state) {
        this.state = state;
        AppLog.log("ImageEditFragment", "New State: ".concat(io.grpc.channelz.v1.b_2.A(state)));

        headerText.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);
        maskOptionsGroup.setVisibility(View.GONE);
        paintOptionsLayout.setVisibility(View.GONE);
        drawOptionsLayout.setVisibility(View.GONE);
        promptLayout.setVisibility(View.GONE);
        generateLayout.setVisibility(View.GONE);
        modelDescription.setVisibility(View.GONE);
        resultActionsLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        errorActionsLayout.setVisibility(View.GONE);

        // The cases match the value returned by StateOrdinal.of(), not the raw state.
        switch (StateOrdinal.of(this.state)) {
            // Only this step shows headerText. Like most steps, it shows adBanner and hides the
            // ToolsFragment banner.
            case 0:
                // Choose an image
                headerText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);

                headerText.setText(R.string.choose_image);
                statusText.setText(R.string.choose_image_status);
                exitEditMode();
                adBanner.setVisibility(View.VISIBLE);
                ToolsFragment.instance.setBannerVisible(false);
                break;
            // The only step that calls enterEditMode(), which stops scrolling and puts the paint
            // view into edit mode so the user can draw. The ad banners are swapped: the local one
            // is hidden and the ToolsFragment one is shown.
            case 1:
                // Draw the areas to edit
                statusText.setVisibility(View.VISIBLE);
                maskOptionsGroup.setVisibility(View.VISIBLE);
                paintOptionsLayout.setVisibility(View.VISIBLE);
                drawOptionsLayout.setVisibility(View.VISIBLE);

                statusText.setText(R.string.draw_edit_areas);
                enterEditMode();
                adBanner.setVisibility(View.GONE);
                ToolsFragment.instance.setBannerVisible(true);
                break;
            // Both the prompt and the result actions are shown together with the model cost line.
            // The spinner listener may hide that line again.
            case 2:
                // Enter a prompt
                statusText.setVisibility(View.VISIBLE);
                promptLayout.setVisibility(View.VISIBLE);
                generateLayout.setVisibility(View.VISIBLE);
                modelDescription.setVisibility(View.VISIBLE);
                resultActionsLayout.setVisibility(View.VISIBLE);

                statusText.setText(R.string.enter_prompt);
                exitEditMode();
                adBanner.setVisibility(View.VISIBLE);
                ToolsFragment.instance.setBannerVisible(false);
                break;
            // Only the status text and progress bar are shown. The action is posted 1000 ms later
            // on a Handler created on the calling thread.
            case 3:
                // Generating the image
                statusText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(R.string.generating_image);
                exitEditMode();
                adBanner.setVisibility(View.VISIBLE);
                ToolsFragment.instance.setBannerVisible(false);

                // Allow the view to update once.
                new Handler().postDelayed(new ImageEditAction(this, 1), 1000L);
                break;
            // The first three children of errorActionsLayout are hidden here, so only any further
            // children stay visible.
            case 4:
                // Error
                statusText.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                errorActionsLayout.setVisibility(View.VISIBLE);
                errorActionsLayout.getChildAt(0).setVisibility(View.GONE);
                errorActionsLayout.getChildAt(1).setVisibility(View.GONE);
                errorActionsLayout.getChildAt(2).setVisibility(View.GONE);

                statusText.setText(R.string.error_or_canceled);
                exitEditMode();
                adBanner.setVisibility(View.VISIBLE);
                ToolsFragment.instance.setBannerVisible(false);
                AppUtils.logAnalyticsEvent("ImageEditError", null, null);
                break;
            // Unlike the error step, the first three children of errorActionsLayout are shown.
            // Here progressContainer replaces progressBar.
            case 5:
                // View the result
                statusText.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.VISIBLE);
                errorActionsLayout.setVisibility(View.VISIBLE);
                errorActionsLayout.getChildAt(0).setVisibility(View.VISIBLE);
                errorActionsLayout.getChildAt(1).setVisibility(View.VISIBLE);
                errorActionsLayout.getChildAt(2).setVisibility(View.VISIBLE);

                statusText.setText(R.string.error_or_canceled);
                exitEditMode();
                adBanner.setVisibility(View.GONE);
                ToolsFragment.instance.setBannerVisible(true);
                break;
        }
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registered in onAttach because an activity-result launcher has to be registered before
        // the fragment reaches the created state.
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(), (imageUri) -> {
                    // The picker returns null when the user picks nothing, and then nothing
                    // changes.
                    if (imageUri != null) {
                        AppLog.log("MainFragment", "Received activity result after user chose an image to edit.");
                        AppLog.log("ImageEditFragment", "Image URI: " + imageUri);
                        try {
                            originalBitmap = ImageUtil.loadBitmapFromUri(activity, imageUri);
                            // Cropped before resetToOriginal(), so the preview, the paint view and
                            // the scaled base image all work from the same square picture.
                            originalBitmap = ImageUtil.cropToSquare(originalBitmap);
                            resetToOriginal();
                        } catch (IOException e) {
                            AppLog.error("ImageEditFragment", "Can't Decode " +
                                    "Chosen Image", "Can't decode image chosen by user.", e);
                            AppUtils.showMessage(activity, getString(
                                    R.string.unexpected_error) + " " +
                                    e.getLocalizedMessage());
                        }
                    }
                });
    }

    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        AppLog.log("ImageEditFragment", "onCreateView() called. "
                + "_root null? " + (rootView == null));
        // Returning the kept view skips inflation, so the "ImageEditOpen" event is logged only
        // when the layout is first built.
        if (rootView != null) {
            return rootView;
        }


        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_image_edit, container,
                false);
        AppUtils.logAnalyticsEvent("ImageEditOpen", null, null);

        scrollView = rootView.findViewById(R.id.scroll_view);
        headerText = rootView.findViewById(R.id.header_text);
        statusText = rootView.findViewById(R.id.status_text);
        optionsLayout = rootView.findViewById(R.id.options_layout);
        maskOptionsGroup = rootView.findViewById(R.id.group_mask_options);
        previewImage = rootView.findViewById(R.id.preview_image);
        paintView = rootView.findViewById(R.id.paint_view);
        paintOptionsLayout = rootView.findViewById(R.id.paint_options_layout);
        modeEraseTab = rootView.findViewById(R.id.mode_erase_tab);
        modeDrawTab = rootView.findViewById(R.id.mode_draw_tab);
        drawOptionsLayout = rootView.findViewById(R.id.draw_options_layout);
        promptLayout = rootView.findViewById(R.id.prompt_layout);
        promptInput = rootView.findViewById(R.id.prompt_input);
        clearPromptButton = rootView.findViewById(R.id.clear_prompt_button);
        generateLayout = rootView.findViewById(R.id.generate_layout);
        modelSpinner = rootView.findViewById(R.id.model_spinner);
        modelDescription = rootView.findViewById(R.id.model_description);
        resultActionsLayout = rootView.findViewById(R.id.result_actions_layout);
        progressBar = rootView.findViewById(R.id.progress_bar);
        progressContainer = rootView.findViewById(R.id.progress_container);
        thumbnail = rootView.findViewById(R.id.thumbnail);
        errorText = rootView.findViewById(R.id.error_text);
        errorActionsLayout = rootView.findViewById(R.id.error_actions_layout);

        // Set up Ad Banners
        adBanner = rootView.findViewById(R.id.ad_banner);
        adBanner.initAdUnit("YOUR_MAX_AD_UNIT_ID");

        // Must come after every findViewById above, because setState() touches nearly all of these
        // views.
        setState(1);

        // Events for drawing options
        modeEraseTab.setOnClickListener((view) -> {
            exitEditMode();
        });
        modeDrawTab.setOnClickListener((view) -> {
            enterEditMode();
        });
        // The integer passed to ImageEditClickListener selects which of its actions runs for this
        // button.
        rootView.findViewById(R.id.set_opacity_button).setOnClickListener(new ImageEditClickListener(
                ImageEditFragment.this, 0));
        rootView.findViewById(R.id.clear_button).setOnClickListener(new ImageEditClickListener(
                ImageEditFragment.this, 5));
        rootView.findViewById(R.id.set_brush_size_button).setOnClickListener(new ImageEditClickListener(
                ImageEditFragment.this, 6));
        rootView.findViewById(R.id.undo_button).setOnClickListener(new ImageEditClickListener(
                ImageEditFragment.this, 7));
        rootView.findViewById(R.id.redo_button).setOnClickListener(new ImageEditClickListener(
                ImageEditFragment.this, 8));
        rootView.findViewById(R.id.previous_button).setOnClickListener(new ImageEditClickListener(
                ImageEditFragment.this, 9));
        promptInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the prompt has at least one character.
                if (promptInput.getText() != null && promptInput.getText().toString().length() > 0) {
                    clearPromptButton.setVisibility(View.VISIBLE);
                } else {
                    clearPromptButton.setVisibility(View.GONE);
                }
            }
        });
        clearPromptButton.setOnClickListener(new ImageEditClickListener(
                ImageEditFragment.this, 10));
        rootView.findViewById(R.id.add_examples_button).setOnClickListener(new ImageEditClickListener(
                ImageEditFragment.this, 11));
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int
                    position, long id) {
                // Users with unlimited access never see the per-image cost line.
                if (BucketManager.hasUnlimitedGpt4()) {
                    // Don't show cost per image.
                    modelDescription.setVisibility(View.GONE);
                } else {
                    modelDescription.setVisibility(View.VISIBLE);
                    // The cost is looked up for the "image_edit" use with the model at the spinner
                    // position. For example, position 1 looks up "dall_e".
                    modelDescription.setText(getString(
                            R.string.image_cost_bullet,
                            String.valueOf(ChatDatabase.getUsageCost(
                                    "image_edit",
                                    IMAGE_MODELS[position]))
                    ));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // A saved index at or past the end of IMAGE_MODELS falls back to 0. For example, a stored
        // 2 becomes 0, the "sdxl" entry.
        int selectedModel = prefs.getInt("image_edit_model", 0);
        if (selectedModel >= IMAGE_MODELS.length) {
            selectedModel = 0;
        }
        modelSpinner.setSelection(selectedModel);
        rootView.findViewById(R.id.generate_button).setOnClickListener(
                new ImageEditClickListener(ImageEditFragment.this, 12));
        rootView.findViewById(R.id.browse_button).setOnClickListener(
                new ImageEditClickListener(ImageEditFragment.this, 13));

        rootView.findViewById(R.id.take_photo_button).setOnClickListener(new ImageEditClickListener(
                ImageEditFragment.this, 1));
        rootView.findViewById(R.id.choose_photo_button).setOnClickListener(new ImageEditClickListener(
                ImageEditFragment.this, 2));
        // Goes straight to setState(3) with no check on the prompt or the mask.
        rootView.findViewById(R.id.next_button).setOnClickListener((view) -> {
            setState(3);
        });

        rootView.findViewById(R.id.reset_button).setOnClickListener(new ImageEditClickListener(
                ImageEditFragment.this, 3));
        rootView.findViewById(R.id.cancel_button).setOnClickListener(new ImageEditClickListener(
                ImageEditFragment.this, 4));

        return rootView;
    }

    @Override
    public final void onPause() {
        // The back handler is removed before super.onPause(), so back presses are no longer routed
        // here while paused.
        activity.unregisterBackPressHandler(this);
        adBanner.onPauseAds();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        adBanner.onResumeAds();

        // Registered under this class's name on every resume and removed again in onPause().
        activity.backPressHandlers.put(getClass().getName(), new ImageEditBackHandler(this));

        // Check for the possibility that the user shared a picture with this app.
        Intent intent = GptApp.launchIntent;
        // Each early return below leaves GptApp.launchIntent in place. Only an intent that passes
        // every check is consumed here.
        if (null == intent) {
            return;
        }

        String intentType = intent.getType();
        if (null == intentType || !intentType.startsWith("image/")) {
            return;
        }

        if (!intent.hasExtra(Intent.EXTRA_STREAM)) {
            return;
        }

        // Shared images meant for analyzing or scanning are not handled here.
        if (intent.getBooleanExtra("is_analyzing", false) || intent.getBooleanExtra("is_scanning", false)) {
            return;
        }

        Uri imageUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);

        // Clear it so we don't handle it again.
        GptApp.launchIntent = null;

        AppLog.log("ImageEditFragment", "Image URI: " + imageUri);
        try {
            originalBitmap = ImageUtil.loadBitmapFromUri(activity, imageUri);
            originalBitmap = ImageUtil.cropToSquare(originalBitmap);
            resetToOriginal();
        } catch (IOException e) {
            AppLog.error("ImageEditFragment", "Can't Decode " +
                    "Chosen Image", "Can't decode image chosen by user.", e);
            AppUtils.showMessage(activity, getString(
                    R.string.unexpected_error) + " " +
                    e.getLocalizedMessage());
        }
    }

    /**
     * The Draw tab gets the theme's primary colour and white text. The Erase tab takes the
     * background and foreground colours. exitEditMode() reverses both.
     */
    public final void enterEditMode() {
        scrollView.setScrollingEnabled(false);
        paintView.setInEditMode(true);
        modeDrawTab.setBackgroundColor(AppUtils.getThemeColor(activity, android.R.attr.colorPrimary));
        modeDrawTab.setTextColor(Color.WHITE);
        modeEraseTab.setBackgroundColor(AppUtils.getThemeColor(activity, android.R.attr.colorBackground));
        modeEraseTab.setTextColor(AppUtils.getThemeColor(activity, android.R.attr.colorForeground));
    }

    public final void exitEditMode() {
        scrollView.setScrollingEnabled(true);
        paintView.setInEditMode(false);
        modeEraseTab.setBackgroundColor(AppUtils.getThemeColor(activity, android.R.attr.colorPrimary));
        modeEraseTab.setTextColor(Color.WHITE);
        modeDrawTab.setBackgroundColor(AppUtils.getThemeColor(activity, android.R.attr.colorBackground));
        modeDrawTab.setTextColor(AppUtils.getThemeColor(activity, android.R.attr.colorForeground));
    }

    /** Resets the state and previewImage to using originalBitmap. */
    public final void resetToOriginal() {
        // Called first so that the prompt step is showing while the preview and drawing are reset
        // below.
        setState(2);
        previewImage.setImageBitmap(originalBitmap);

        // Clear the user's drawing.
        paintView.paths.clear();
        // The draw count is reset together with the paths, so no stroke from the previous picture
        // remains.
        paintView.countDrawn = 0;
        paintView.invalidate();

        // Cleared until the base image has been scaled again.
        scaledBitmap = null;
        // Each new picture starts the size search at full scale.
        scaleBaseImage(100);
    }

    /** Scales the base image until its PNG file is no larger than 3,800,000 bytes. */
    public final void scaleBaseImage(final int percentToUse) {
        // Created lazily in the app's files directory. Every pass overwrites the same file.
        if (null == baseImageFile) {
            baseImageFile = new File(activity.getFilesDir().getAbsolutePath() + "/base_image.png");
        }

        AppUtils.executor.execute(() -> {
            Bitmap tempBitmap = originalBitmap;
            // At 100% the original bitmap is compressed directly, with no scaled copy.
            if (percentToUse < 100) {
                // The integer division rounds down. For example, a width of 1001 at 90% becomes
                // 1001*90/100 = 900.
                tempBitmap = Bitmap.createScaledBitmap(
                        originalBitmap,
                        originalBitmap.getWidth() * percentToUse / 100,
                        originalBitmap.getHeight() * percentToUse / 100,
                        true);
            }

            try {
                FileOutputStream out = new FileOutputStream(baseImageFile);
                try {
                    tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }

                if (baseImageFile.length() > 3800000) {
                    AppLog.log("ImageEditFragment", "Base image is too "
                            + "big at " + percentToUse + "% scale. Reducing " +
                            "size.");
                    // The next pass is started from the UI thread, and scaleBaseImage() then hands
                    // the work back to the executor.
                    activity.runOnUiThread(() -> scaleBaseImage(
                            percentToUse - 10));
                } else {  // Success. We're below the size limit.
                    AppLog.log("ImageEditFragment", "Finished scaling base "
                            + "image. Final percent: " + percentToUse);
                    // Setting this field is what generateImage() waits for.
                    scaledBitmap = tempBitmap;
                }
            } catch (IOException e) {
                AppLog.error("ImageEditFragment", "Can't save scaled PNG " +
                        "files.", e);
                activity.runOnUiThread(() ->
                        AppUtils.showMessage(activity, activity.getString(
                                R.string.unexpected_error) + " " +
                                e.getLocalizedMessage()));
            }
        });
    }

    /** Creates the mask bitmap based on the user input. Returns true if successful.
     * If the user has not drawn anything, false is returned. */
    public final boolean createMask() {
        // The paint view's drawable must be a BitmapDrawable for this cast to work.
        Bitmap fpBitmap = ((BitmapDrawable) paintView.getDrawable()).getBitmap();
        int width = fpBitmap.getWidth();
        int height = fpBitmap.getHeight();
        AppLog.log("ImageEditFragment", "FingerPaint Bitmap width and "
                + "height: " + width + ", " + height);
        // The buffer holds one ARGB int per pixel. For example, 1024×1024 needs 1,048,576 entries.
        int[] pixels = new int[width * height];
        fpBitmap.getPixels(pixels, 0, width,0,  0, width, height);

        // Use either black or white for the mask depending on the model selected.
        int selectedModel = prefs.getInt("image_edit_model", 0);

        // The model comes from the saved preference, not from the spinner's current position.
        int whiteCount = 0,  // How many pixels are white (fully opaque), meaning the user selected them
                otherCount = 0,  // Pixels that are other colors

                // Transparent pixels that the user didn't brush over.
                transparentCount = 0;
        for (int i = 0; i < pixels.length; ++i) {
            // A pixel counts as untouched only when its alpha byte is zero, whatever its RGB. For
            // example, 0x00FF0000 goes here, while half-transparent 0x80FF0000 falls to the last
            // branch.
            if ((pixels[i] & 0xFF000000) == 0) {
                // Pixel is transparent
                transparentCount++;
                // With model 0, untouched pixels become opaque black and painted ones white. With
                // any other model, untouched pixels become opaque white and painted ones
                // transparent.
                if (selectedModel == 0) {
                    // SDXL: unselected areas are black
                    pixels[i] = Color.BLACK;
                } else {  // DALL-E uses a transparent mask
                    pixels[i] = Color.WHITE;
                }
            } else if (pixels[i] == Color.WHITE) {
                whiteCount++;
                if (selectedModel == 0) {
                    // SDXL uses white for mask
                    pixels[i] = Color.WHITE;
                } else {  // DALL-E uses a transparent mask
                    pixels[i] = Color.TRANSPARENT;
                }
            } else {
                // Some other color.
                otherCount++;
                if (selectedModel == 0) {
                    // SDXL uses white for mask
                    pixels[i] = Color.WHITE;
                } else {  // DALL-E uses a transparent mask
                    pixels[i] = Color.TRANSPARENT;
                }
            }
        }
        AppLog.log("ImageEditFragment", "Transparent pixels found: "+ transparentCount +
                "; White Found: " + whiteCount +
                "; Other found: " + otherCount);

        // Strokes in any color or opacity count as drawn, as they are converted above.
        if (whiteCount + otherCount == 0) {
            // maskBitmap keeps its previous value when nothing was drawn.
            AppLog.debug("ImageEditFragment", "User has not drawn anything.");
            return false;
        } else {
            // Mask is good.
            maskBitmap = fpBitmap.copy(fpBitmap.getConfig(), true);
            if (null == maskBitmap) {
                AppLog.error("ImageEditFragment", "Null Mask " +
                        "Bitmap", "fingerPaintBitmap.copy() returned null.");
                AppUtils.showMessage(activity, R.string.unexpected_error);
                return false;
            }
            // The converted pixels replace the whole copy, so the mask has the paint bitmap's
            // exact width and height.
            maskBitmap.setPixels(pixels, 0, width,0,  0, width, height);
            return true;
        }
    }

    /** Continues with image generation once the scaled base image is available. */
    public final void generateImage() {
        // While scaleBaseImage() is still running, this posts an action 200 ms later instead of
        // continuing.
        if (scaledBitmap != null) {
            AppLog.log("ImageEditFragment", "Base image has been scaled. Continuing.");
            AppUtils.executor.execute(new ImageEditAction(this, 3));
        } else {
            // We don't have a base image yet. Check again shortly.
            new Handler().postDelayed(new ImageEditAction(this, 0), 200L);
        }
    }
}
