package com.quatevio.gptapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.devanagari.DevanagariTextRecognizerOptions;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import app.chat.AppUtils;
import util.PermissionDeniedListener;
import util.TaskFailureListener;
import app.chat.TextToolsClickListener;

/**
 * Fragment to enter the text or choose a file to process.
 */

public class TextToolsStep1Fragment extends BaseFragment {
    /**
     * Static so a pending fill survives until this fragment resumes. It is consumed and cleared in
     * onResume.
     */
    public static boolean hasPendingText;  // Indicates that we need to fill in text.
    public static String pendingText;  // Text filled from incoming intent.
    public static boolean resetRequested;  // Start over: clear the input on the next resume.
    public View rootView;
    public EditText inputField;
    public ImageView clearButton;
    public FlexboxLayout actionButtons;  // Buttons for text, photo, etc.
    public ProgressBar progressBar;
    /**
     * Registered in onAttach because activity result launchers must be registered before the
     * fragment is started, not from a click handler.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher = null;
    public File tempFile;
    /**
     * Null when the device language has no recognizer. The photo button is then hidden, and shared
     * images only show a toast.
     */
    public TextRecognizer textRecognizer;

    /**
     * Handles a file URI.
     *
     * @param fileUri the URI.
     */
    public void handleFileUri(Uri fileUri) {
        // A type set earlier from the incoming intent is kept when the document reports none,
        // because only a non-empty type is stored.
        DocumentFile documentFile = DocumentFile.fromSingleUri(activity,
                fileUri);
        String displayName = documentFile.getName();
        String mimeType = documentFile.getType();
        AppLog.log("TextToolsStep1", "File name: " + displayName);
        AppLog.log("TextToolsStep1", "File type: " + mimeType);

        // Show the file's name in the input field, and store the URI for later processing.
        TextToolsFragment.inputText = getString(R.string.file_uploaded,
                displayName);
        TextToolsFragment.inputUri = fileUri;
        TextToolsFragment.hasFileInput = true;
        if (AppUtils.isNotEmpty(mimeType)) {
            TextToolsFragment.mimeType = mimeType;
        }
        inputField.setText(TextToolsFragment.inputText);
        // Disabled while it shows the file's name, so the label can't be edited as if it were text
        // input. A successful scan enables it again.
        inputField.setEnabled(false);

        // Immediately go to the second step.
        TextToolsFragment.instance.goToStep(TextToolsFragment.ToolStep.STEP_2);
    }

    /**
     * Scans (performs OCR) on a photo to extract any text.
     *
     * @param image The image.
     * @param removeFile true to remove the provided temp file, false not to.
     */
    public void scanImage(InputImage image, boolean removeFile) {
        AppLog.log("TextToolsStep1", "Starting image scan.");

        // Hide the buttons and display the progress bar.
        actionButtons.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        textRecognizer.process(image)
                .addOnSuccessListener(new OnSuccessListener<com.google.mlkit.vision.text.Text>() {
                    @Override
                    public void onSuccess(com.google.mlkit.vision.text.Text visionText) {
                        AppLog.log("TextToolsStep1", "Text scanned successfully.");
                        String text = visionText.getText();
                        // A null or whitespace-only result only shows a toast, so any earlier
                        // input is left as it was.
                        if ((text == null) || (text.trim().length() == 0)) {
                            AppLog.warn("TextToolsStep1", "No text found.");
                            AppUtils.showToastResId(activity, R.string.no_text_found);
                        } else {
                            // Display the text, and allow the user to edit it or move ahead.
                            AppLog.log("TextToolsStep1", "Text found with length " + text.length());
                            inputField.setText(text);
                            inputField.setEnabled(true);

                            // Remember the input text.
                            // We don't need a URI, so set that to null.
                            TextToolsFragment.inputText = text;
                            TextToolsFragment.inputUri = null;
                            TextToolsFragment.hasFileInput = false;
                        }
                    }
                }).addOnFailureListener(new TaskFailureListener(this, 1)
                ).addOnCompleteListener(new androidx.navigation.ui.TextScanCompleteListener(TextToolsStep1Fragment.this, removeFile));

    }

    public TextToolsStep1Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                new androidx.camera.camera2.internal.compat.workaround.ListenerDispatcher(TextToolsStep1Fragment.this, 16));

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            // We will use the parent view saved earlier.
            // We don't need to attach to parent because Android does this automatically.
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_text_tools_1,
                container, false);

        // Log that this screen has opened.
        AppUtils.logAnalyticsEvent("TextToolsOpen", null, null);

        // Set up the views.
        inputField = rootView.findViewById(R.id.text_tools_1_input);
        clearButton = rootView.findViewById(R.id.text_tools_1_clear);
        actionButtons = rootView.findViewById(R.id.text_tools_1_buttons);
        progressBar = rootView.findViewById(R.id.text_tools_1_progress_bar);

        // Initialize the text recognizer for OCR (optical character recognition).
        String language = Locale.getDefault().getLanguage().toLowerCase();
        switch (language) {
            default:
                // Any language not listed below uses the Latin text recognizer.
                AppLog.log("TextToolsStep1", "Initializing Latin text recognizer.");
                textRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
                break;

            case "hi":
            case "bn":
                // Hindi and Bengali use the Devanagari text recognizer.
                AppLog.log("TextToolsStep1", "Initializing Hindi text recognizer.");
                textRecognizer = TextRecognition.getClient(new DevanagariTextRecognizerOptions.Builder().build());
                break;

            case "zh":
            case "zh-tw":
                AppLog.log("TextToolsStep1", "Initializing Chinese text recognizer.");
                textRecognizer = TextRecognition.getClient(new ChineseTextRecognizerOptions.Builder().build());
                break;

            case "el":
            case "ru":
            case "uk":
                // No text recognizer for Greek, Russian and Ukrainian.
                textRecognizer = null;
                break;

            case "ja":
                AppLog.log("TextToolsStep1", "Initializing Japanize text recognizer.");
                textRecognizer = TextRecognition.getClient(new JapaneseTextRecognizerOptions.Builder().build());
                break;

            case "ko":
                AppLog.log("TextToolsStep1", "Initializing Korean text recognizer.");
                textRecognizer = TextRecognition.getClient(new KoreanTextRecognizerOptions.Builder().build());
                break;
        }

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Show or hide the clear button as needed.
                if (inputField.getText() != null &&
                        inputField.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // This is needed to make sure that text field scroll properly.
        inputField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While focused, the parent is told not to intercept, so the field scrolls its own
                // text. A scroll action hands interception back and is consumed. All other touches
                // return false, so the field handles them normally.
                if (inputField.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });

        // When the user clicks the clear button, we will clear the text.
        clearButton.setOnClickListener(new TextToolsClickListener(TextToolsStep1Fragment.this, 0));

        // When the user clicks "From File" show a file picker.
        rootView.findViewById(R.id.text_tools_1_from_file).setOnClickListener(new TextToolsClickListener(
                TextToolsStep1Fragment.this, 1));

        // When the user clicks "From Photo" if text recognition is supported, show the picker
        // for photos. If not, hide the button.
        if (textRecognizer == null) {
            rootView.findViewById(R.id.text_tools_1_from_photo).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.text_tools_1_from_photo).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.text_tools_1_from_photo).setOnClickListener(new TextToolsClickListener(
                    TextToolsStep1Fragment.this, 2));
        }

        // When the user clicks "Next", go on to step 2.
        rootView.findViewById(R.id.text_tools_1_next).setOnClickListener(new TextToolsClickListener(
                TextToolsStep1Fragment.this, 3));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Text is consumed first and the launch intent cleared. The file and image checks below
        // then exit early.
        if (GptApp.launchIntent != null && GptApp.launchIntent.hasExtra(Intent.EXTRA_TEXT)) {
            // If we have an incoming intent containing text, this fragment needs
            // to show it to the end user.
            AppLog.log("TextToolsStep1", "Incoming intent contains text. Filling it in.");
            hasPendingText = true;
            pendingText = GptApp.launchIntent.getStringExtra(Intent.EXTRA_TEXT);
            GptApp.launchIntent = null;
        }

        // Starting over resets like shared blank text.
        if (resetRequested) {
            resetRequested = false;
            hasPendingText = true;
            pendingText = null;
        }

        // Every shared field is reset, so shared text starts a fresh run and drops any file chosen
        // before.
        if (hasPendingText) {
            // Reset the shared data and fill in the pending text.
            TextToolsFragment.inputText = "";
            TextToolsFragment.inputUri = null;
            TextToolsFragment.hasFileInput = false;
            TextToolsFragment.mimeType = "";
            TextToolsFragment.secondaryText = "";
            TextToolsFragment.tertiaryText = "";
            TextToolsFragment.isProcessing = false;
            // Cleared first, so blank shared text still removes the previous input and unlocks a
            // field disabled by a file.
            inputField.setText("");
            inputField.setEnabled(true);
            if (pendingText != null && pendingText.trim().length() > 0) {
                inputField.setText(pendingText);
                pendingText = null;
            }
            hasPendingText = false;
        }

        if (GptApp.launchIntent == null) {
            // If no incoming intent, we have nothing else to check for.
            return;
        }

        // If we have an incoming file intent of a supported type, set that as the file.
        String mimeType = GptApp.launchIntent.getType();
        // These are the same four document types that TextToolsFragment.onResume checks.
        if ((mimeType != null && (mimeType.equals("application/pdf") ||
                mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") ||
                mimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation") ||
                mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) &&
                GptApp.launchIntent.hasExtra(Intent.EXTRA_STREAM))) {
            AppLog.log("TextToolsStep1", "Processing incoming file: " +
                    AppLog.describeIntent(GptApp.launchIntent, 4));
            TextToolsFragment.mimeType = mimeType;
            Uri fileUri = (Uri) GptApp.launchIntent.getExtras().get(Intent.EXTRA_STREAM);
            // Cleared before handling, so a later resume doesn't process the same file again.
            GptApp.launchIntent = null;

            // Before Android 10, the storage permission is requested at runtime first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                handleFileUri(fileUri);
            } else {
                activity.requestPermissionsIfNeeded(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        new com.applovin.impl.sdk.utils.a0_2(this, fileUri, 23),
                        new PermissionDeniedListener(this, 0));
            }
        }

        // Also reached after the file branch. A document type never starts with "image/", so the
        // check stops before reading the now-null launch intent.
        if ((mimeType != null) && (mimeType.startsWith("image/")) &&
                (GptApp.launchIntent.hasExtra(Intent.EXTRA_STREAM)) &&
                (GptApp.launchIntent.getBooleanExtra("is_scanning", false))) {
            // This is an image intent and we want to extract the text from it.
            if (textRecognizer == null) {
                AppLog.warn("TextToolsStep1",
                        "Users language doesn't support scanning for text in photos: " +
                                Locale.getDefault().getLanguage());
                // Cleared so the toast appears only once per shared image.
                GptApp.launchIntent = null;
                AppUtils.showToastResId(activity, R.string.feature_not_supported);
                return;
            }

            InputImage inputImage;
            try {
                Uri imageUri = (Uri) GptApp.launchIntent.getExtras().get(Intent.EXTRA_STREAM);
                AppLog.debug("TextToolsStep1", "Received Image URI: " + imageUri);
                // Cleared before decoding, so an unreadable image isn't retried on every resume.
                GptApp.launchIntent = null;
                inputImage = InputImage.fromFilePath(activity, imageUri);
                // The shared image is not a temp file of this fragment, so it is not removed.
                scanImage(inputImage, false);
            } catch (IOException e) {
                // Logged only. scanImage never ran, so the buttons stay visible and the input is
                // unchanged.
                AppUtils.logUnexpected("TextToolsStep1", e);
            }
        }
    }
}
