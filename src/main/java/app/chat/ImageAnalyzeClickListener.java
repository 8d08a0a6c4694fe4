/*
 * Handles every tap on the image analyze screen, choosing the branch by the action code given at
 * construction and working through the fragment's views, launchers and state. Taking a photo goes
 * through a permission request whose grant and denial paths are PhotoTask actions 1 and 2.
 * Choosing an image goes through the fragment's media picker, and the preset questions call
 * analyzeImage directly. Codes from 10 up, and negative codes, all copy the result text.
 */
package app.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.ImageAnalyzeFragment;
import com.quatevio.gptapp.R;

/**
 * One listener class serves every button on the image analyze screen; the action code given at
 * construction picks the branch.
 */
public final class ImageAnalyzeClickListener implements View.OnClickListener {
    public final int action;
    public final ImageAnalyzeFragment fragment;

    public ImageAnalyzeClickListener(ImageAnalyzeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ImageAnalyzeFragment fragment = this.fragment;
        switch (action) {
            case 0: {
                AppLog.log("ImageAnalyzeFragment", "Button tapped to take photo.");
                // API 29 and later ask only for the camera; older versions also ask for storage.
                String[] permissions = Build.VERSION.SDK_INT > 28 ? new String[]{"android.permission.CAMERA"}
                        : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                // PhotoTask 1 makes the photo file and opens the camera once the permissions are
                // granted. PhotoTask 2 shows the permission toast when they are not.
                fragment.activity.requestPermissionsIfNeeded(permissions, new PhotoTask(fragment, 1),
                        new PhotoTask(fragment, 2));
                return;
            }
            case 1:
                // Ask another question about the same image.
                fragment.setViewState(2);
                return;
            case 2:
                AppLog.log("ImageAnalyzeFragment", "Button tapped to choose an image.");
                // ImageOnly limits the system picker to images. The chosen image comes back
                // through the fragment's launcher callback, not through this listener.
                fragment.pickImageLauncher.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                return;
            case 3:
                // Both costs are read from ChatDatabase at tap time, for the llava and mini_gpt_4
                // model ids, and are shown with String.valueOf.
                AlertDialogBuilder.createDialogBuilder(fragment.activity)
                        .setTitle(R.string.analyze_pricing_title)
                        .setMessage(fragment.getString(R.string.analyze_pricing,
                                String.valueOf(ChatDatabase.getUsageCost("image_analyze", "llava")),
                                String.valueOf(ChatDatabase.getUsageCost("image_analyze", "mini_gpt_4"))))
                        .setPositiveButton(R.string.ok, null).show();
                return;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                // The preset questions, in the order of the tag buttons.
                int[] presets = {R.string.analyze_tag_short, R.string.analyze_tag_detailed,
                        R.string.analyze_tag_objects, R.string.analyze_tag_story, R.string.analyze_tag_text};
                // action - 4 maps codes 4 to 8 onto the preset array; for example, code 6 gives
                // index 2, analyze_tag_objects. The question is stored in processingText before
                // the analyze call, so the fragment keeps it afterwards.
                fragment.processingText = fragment.getString(presets[action - 4]);
                fragment.analyzeImage(fragment.processingText);
                return;
            }
            case 9: {
                FrameLayout frameLayout = (FrameLayout) ((LayoutInflater) fragment.activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_rename_dialog, null);
                // The rename dialog layout is reused for the question, with only the hint changed.
                // The field is handed to the OK button's handler together with the fragment and
                // code 4.
                EditText editText = frameLayout.findViewById(R.id.new_name);
                editText.setHint(R.string.analyze_question_hint);
                AlertDialogBuilder.createDialogBuilder(fragment.activity).setTitle(R.string.analyze_custom_question)
                        .setView(frameLayout)
                        .setPositiveButton(R.string.ok, new com.applovin.impl.privacy.a.k_2(fragment, editText, 4))
                        .setNegativeButton(R.string.cancel, null).show();
                return;
            }
            default: {
                // The clip is labelled with the app name and holds whatever resultText shows at
                // that moment, even if it is empty.
                ClipboardManager clipboard = (ClipboardManager) fragment.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(fragment.getString(R.string.app_name),
                        fragment.resultText.getText()));
                AppUtils.showToast(fragment.activity, fragment.getString(R.string.text_copied));
                return;
            }
        }
    }
}
