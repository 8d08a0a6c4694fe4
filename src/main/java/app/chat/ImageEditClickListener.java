/*
 * One click listener class serves many image edit buttons, each instance bound to a fragment and
 * an action code chosen at construction. A click either changes the fragment's state, opens a
 * dialog, clears the paint view or prompt, or starts work through ImageEditAction or
 * ShareEditedImageRunnable. Below API 29, saving, sharing and copying first request
 * WRITE_EXTERNAL_STORAGE through requestPermissionsIfNeeded, with one runnable for grant and one
 * for denial. On newer versions the work runs directly, or a rename dialog opens. Starting an edit
 * first checks the credit balance against the chosen model's usage cost.
 */
package app.chat;

import com.quatevio.gptapp.R;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.BucketManager;
import com.quatevio.gptapp.ImageEditFragment;

import tech.picnic.fingerpaintview.FingerPaintImageView;

public final class ImageEditClickListener implements View.OnClickListener {
    public final int action;
    public final ImageEditFragment fragment;

    public ImageEditClickListener(ImageEditFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        ImageEditFragment imageEditFragment = this.fragment;
        switch (i) {
            case 0:
                AppLog.log("ImageEditFragment", "Button tapped to choose an image.");
                // The photo picker is limited to images; the chosen image arrives in
                // pickImageLauncher's registered callback.
                imageEditFragment.pickImageLauncher.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                return;
            case 1: {
                ShareEditedImageRunnable shareAction = new ShareEditedImageRunnable(imageEditFragment);
                // Below API 29 sharing needs storage write permission; from API 29 the share runs
                // at once.
                if (Build.VERSION.SDK_INT < 29) {
                    imageEditFragment.activity.requestPermissionsIfNeeded(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                            shareAction, new ImageEditAction(imageEditFragment, 5));
                } else {
                    shareAction.run();
                }
                return;
            }
            case 2:
                if (Build.VERSION.SDK_INT < 29) {
                    imageEditFragment.activity.requestPermissionsIfNeeded(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                            new ImageEditAction(imageEditFragment, 6), new ImageEditAction(imageEditFragment, 7));
                } else {
                    // On API 29 and up, saving first asks for a file name; the positive button's
                    // handler receives the fragment and this EditText.
                    FrameLayout frameLayout = (FrameLayout) ((LayoutInflater) imageEditFragment.activity
                            .getSystemService("layout_inflater")).inflate(R.layout.image_rename_dialog, null);
                    EditText editText = (EditText) frameLayout.findViewById(R.id.new_name);
                    editText.setHint(R.string.image_name_hint);
                    AlertDialogBuilder.createDialogBuilder(imageEditFragment.activity).setTitle(R.string.rename_image).setView(frameLayout)
                            .setPositiveButton(R.string.rename, new com.applovin.impl.privacy.a.k_2(imageEditFragment, editText, 6))
                            .setNegativeButton(R.string.cancel, null).show();
                }
                return;
            case 3: {
                // The balance counts only buckets of type 2.
                long creditBalance = BucketManager.getBalanceForTypes(new int[]{2});
                int selectedItemPosition = imageEditFragment.modelSpinner.getSelectedItemPosition();
                // Example: balance 3 against cost 5 opens the subscription dialog and leaves the
                // state alone, while balance 5 passes because the test is strict less-than. The
                // spinner position must be a valid index into IMAGE_MODELS.
                if (creditBalance < ChatDatabase.getUsageCost("image_edit", ImageEditFragment.IMAGE_MODELS[selectedItemPosition])) {
                    AlertDialogBuilder.showSubscriptionDialog(imageEditFragment.activity);
                } else {
                    // State 4 is set on the click thread before ImageEditAction 3 builds the
                    // upload on the executor.
                    imageEditFragment.setState(4);
                    AppUtils.executor.execute(new ImageEditAction(imageEditFragment, 3));
                }
                return;
            }
            case 4:
                imageEditFragment.setState(1);
                return;
            case 5: {
                AppLog.log("ImageEditFragment", "Button tapped to take photo.");
                String[] allPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                // Above API 28 only CAMERA is requested, and older versions also request storage
                // read and write. Grant launches the camera through ImageEditAction 2; denial runs
                // ShowSaveErrorRunnable.
                String[] permissions = Build.VERSION.SDK_INT > 28 ? new String[]{"android.permission.CAMERA"} : allPermissions;
                imageEditFragment.activity.requestPermissionsIfNeeded(permissions, new ImageEditAction(imageEditFragment, 2),
                        new ShowSaveErrorRunnable(imageEditFragment));
                return;
            }
            case 6:
                imageEditFragment.setState(1);
                return;
            case 7: {
                FingerPaintImageView paintView = imageEditFragment.paintView;
                // Drops every stroke, resets the drawn count and redraws, so the mask starts
                // blank.
                paintView.paths.clear();
                paintView.countDrawn = 0;
                paintView.invalidate();
                return;
            }
            case 8:
                // A false result from createMask means no mask was drawn, so the state stays and a
                // toast explains why.
                if (imageEditFragment.createMask()) {
                    imageEditFragment.setState(3);
                } else {
                    AppUtils.showToastResId(imageEditFragment.activity, R.string.image_mask_empty);
                }
                return;
            case 9:
                imageEditFragment.setState(2);
                return;
            case 10:
                // Clearing the prompt also hides the clear button.
                imageEditFragment.promptInput.setText("");
                imageEditFragment.clearPromptButton.setVisibility(View.GONE);
                return;
            case 11:
                // The pricing text is filled from string resources and the current usage costs for
                // sdxl and dall_e.
                AlertDialogBuilder.createDialogBuilder(imageEditFragment.activity).setTitle(R.string.image_edit_pricing_title)
                        .setMessage(imageEditFragment.getString(R.string.image_edit_pricing, imageEditFragment.getString(R.string.replicate_sdxl),
                                imageEditFragment.getString(R.string.replicate_sdxl_cost), imageEditFragment.getString(R.string.stability_ai),
                                String.valueOf(ChatDatabase.getUsageCost("image_edit", "sdxl")),
                                imageEditFragment.getString(R.string.dall_e), imageEditFragment.getString(R.string.openai),
                                String.valueOf(ChatDatabase.getUsageCost("image_edit", "dall_e"))))
                        .setPositiveButton(R.string.ok, null).show();
                return;
            case 12:
                // A null, empty or whitespace-only prompt makes this click do nothing.
                if (imageEditFragment.promptInput.getText() != null
                        && imageEditFragment.promptInput.getText().toString().trim().length() > 0) {
                    long creditBalance = BucketManager.getBalanceForTypes(new int[]{2});
                    int selectedItemPosition = imageEditFragment.modelSpinner.getSelectedItemPosition();
                    // Uses the same credit check as code 3, but here generateImage is called
                    // directly on the click thread after disableEditTextTemporarily is applied to
                    // the prompt.
                    if (creditBalance < ChatDatabase.getUsageCost("image_edit", ImageEditFragment.IMAGE_MODELS[selectedItemPosition])) {
                        AlertDialogBuilder.showSubscriptionDialog(imageEditFragment.activity);
                    } else {
                        imageEditFragment.setState(4);
                        imageEditFragment.activity.disableEditTextTemporarily(imageEditFragment.promptInput);
                        imageEditFragment.generateImage();
                    }
                }
                return;
            default: {
                // The default covers code 13 and above, which copies the result to the clipboard
                // under the same permission pattern as sharing.
                ImageEditAction copyAction = new ImageEditAction(imageEditFragment, 4);
                if (Build.VERSION.SDK_INT < 29) {
                    imageEditFragment.activity.requestPermissionsIfNeeded(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                            copyAction, new ImageEditAction(imageEditFragment, 5));
                } else {
                    copyAction.run();
                }
                return;
            }
        }
    }
}
