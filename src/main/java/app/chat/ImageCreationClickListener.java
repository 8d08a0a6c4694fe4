/*
 * Handles the image creation screen's taps, choosing the branch by an option code fixed at
 * construction. Creating an image first checks the prompt and the balance. It then puts the screen
 * into a progress state and schedules a possible interstitial. Last, it either calls the
 * fragment's own create path or posts a JSON request whose reply goes to ImageCreateCallback. On
 * Android versions before Q, copy, share and rename first request storage permission and pass the
 * work as grant and denial runnables. On Q and later, they run at once or, for rename, show a name
 * dialog.
 */
package app.chat;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quatevio.gptapp.ApiClient;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.BucketManager;
import com.quatevio.gptapp.ImageCreateCallback;
import com.quatevio.gptapp.ImageCreationFragment;
import com.quatevio.gptapp.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageCreationClickListener implements View.OnClickListener {
    public final int optionId;
    public final ImageCreationFragment fragment;

    public ImageCreationClickListener(ImageCreationFragment fragment, int optionId) {
        this.optionId = optionId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // 0 shows pricing, 1 creates an image, 2 copies, 3 shares, and any other value renames.
        switch (optionId) {
            case 0:
                // The format arguments follow the order that alert_image_pricing expects. First
                // come the replicate_sdxl, stability_ai and replicate_sdxl_cost strings, then the
                // sdxl cost from ChatDatabase, then the openai and dall_e strings, and last the
                // dall_e cost.
                AlertDialogBuilder.createDialogBuilder(fragment.activity)
                        .setTitle(R.string.menu_item_image_pricing)
                        .setMessage(fragment.getString(R.string.alert_image_pricing,
                                fragment.getString(R.string.replicate_sdxl),
                                fragment.getString(R.string.stability_ai),
                                fragment.getString(R.string.replicate_sdxl_cost),
                                String.valueOf(ChatDatabase.getUsageCost("image_create", "sdxl")),
                                fragment.getString(R.string.openai),
                                fragment.getString(R.string.dall_e),
                                String.valueOf(ChatDatabase.getUsageCost("image_create", "dall_e"))))
                        .setPositiveButton(R.string.ok, null).show();
                return;
            case 1:
                // The prompt view is looked up from rootView on every tap, so the text is read as
                // it stands at the moment of the click.
                EditText editText = fragment.rootView.findViewById(R.id.prompt_image_create);
                // Blank or missing prompts do nothing, and no dialog or error is shown.
                if (editText.getText() != null) {
                    String promptInput = editText.getText().toString();
                    if (AppUtils.isNotEmpty(promptInput)) {
                        int[] bucketTypes = new int[]{2};
                        // The balance is summed only over the types in this array.
                        long imageSubscriptionBalance = BucketManager.getBalanceForTypes(bucketTypes);
                        // The cost depends on the spinner position, which must index into
                        // MODEL_IDS.
                        long imageCreationCost = ChatDatabase.getUsageCost("image_create", ImageCreationFragment.MODEL_IDS[fragment.modelView.getSelectedItemPosition()]);
                        // The check runs before any UI change. A balance equal to the cost is
                        // enough to go ahead.
                        if (imageSubscriptionBalance < imageCreationCost) {
                            // When the balance is short, only the subscription dialog appears. No
                            // progress state is set, no model is saved and no ad is scheduled.
                            AlertDialogBuilder.showSubscriptionDialog(fragment.activity);
                            return;
                        }
                        try {
                            // Hides the controls and shows progress before the request starts, so
                            // the button can't be tapped twice.
                            fragment.createButton.setVisibility(View.GONE);
                            // The result layout, result text and options row are hidden along with
                            // the button, so an earlier result does not stay on screen next to the
                            // progress bar.
                            fragment.progressBar.setVisibility(View.VISIBLE);
                            fragment.resultLayout.setVisibility(View.GONE);
                            fragment.resultText.setVisibility(View.GONE);
                            fragment.optionsRow.setVisibility(View.GONE);
                            fragment.activity.disableEditTextTemporarily(fragment.promptView);
                            // Saved so the success handler in ImageActionRunnable can record usage
                            // against the same model.
                            fragment.prefs.edit().putInt("image_creation_model", fragment.modelView.getSelectedItemPosition()).apply();
                            // Action 2 triggers a possible interstitial ad 1 second after the
                            // request starts, whatever the outcome. The no-argument Handler uses
                            // the looper of the calling thread, which is the click thread.
                            new Handler().postDelayed(new ImageActionRunnable(fragment, 2), 1000L);

                            // Create the image.
                            if (fragment.modelView.getSelectedItemPosition() == 0) {
                                AppLog.log("ImageCreationFragment", "Using SDXL via Replicate.");
                                // createImage gets only the prompt text. The model position has
                                // already been saved to prefs above.
                                fragment.createImage(promptInput);
                            } else {
                                AppLog.log("ImageCreationFragment", "Using OpenAI");
                                // The payload holds the prompt, plus the device and install ids
                                // read from prefs (0 when absent). It also holds the app's version
                                // code, the buildEncryptedToken value under b, and two locale
                                // fields. With a default locale of en_US, lang is "en" and locale
                                // is "en_US".
                                JSONObject payload = new JSONObject()
                                        .put("prompt", promptInput)
                                        .put("device_id", fragment.prefs.getLong("device_id", 0L))
                                        .put("install_id", fragment.prefs.getLong("install_id", 0L))
                                        .put("version_code", AppUtils.getVersionCode(fragment.activity))
                                        .put("b", AppUtils.buildEncryptedToken(fragment.activity))
                                        .put("lang", Locale.getDefault().getLanguage().toLowerCase())
                                        .put("locale", Locale.getDefault().toString());
                                // The reply goes to an ImageCreateCallback that holds the
                                // fragment. This method itself never shows the hidden controls
                                // again.
                                ApiClient.postJson("/api/a2s/gpt/image_create", payload, false,
                                        new ImageCreateCallback(fragment));
                            }
                        } catch (JSONException e) {
                            // Only the JSON put calls can throw here. The progress state set above
                            // is not undone.
                            AppUtils.logUnexpected("ImageCreationFragment", e);
                        }
                    }
                }
                return;
            case 2:
                ImageCreationFragment fragment_save = this.fragment;
                // ImageActionRunnable action 0 does the copy. The same instance is either run at
                // once or passed as the grant callback.
                ImageActionRunnable runnable = new ImageActionRunnable(fragment_save, 0);
                // Before Android Q the storage write permission must be granted before copying. On
                // Q and later the copy runs at once.
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    // Action 1 shows the no-permission toast.
                    ImageActionRunnable errorCallback = new ImageActionRunnable(fragment_save, 1);
                    fragment_save.activity.requestPermissionsIfNeeded(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            runnable, errorCallback);
                } else {
                    // On Q and later, no permission is requested and the copy runs on the click
                    // thread before onClick returns.
                    runnable.run();
                }
                return;
            case 3:
                ImageCreationFragment fragment_share = this.fragment;
                // ShareCreatedImageRunnable saves the image to a temporary file and opens the
                // share chooser, or shows a toast when the save fails.
                Runnable shareAction = new ShareCreatedImageRunnable(fragment_share);
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    // If permission is denied, this callback runs instead of the share.
                    ImageActionRunnable deniedAction = new ImageActionRunnable(fragment_share, 1);
                    fragment_share.activity.requestPermissionsIfNeeded(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            shareAction, deniedAction);
                } else {
                    shareAction.run();
                }
                return;
            default:
                ImageCreationFragment fragment_rename = this.fragment;
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    // Before Q, rename saves to the gallery (action 3) once permission is granted,
                    // and shows no dialog. Action 4 reports a denial.
                    ImageActionRunnable saveAction = new ImageActionRunnable(fragment_rename, 3);
                    ImageActionRunnable saveDeniedAction = new ImageActionRunnable(fragment_rename, 4);
                    fragment_rename.activity.requestPermissionsIfNeeded(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            saveAction, saveDeniedAction);
                } else {
                    // On Q and later, the name dialog reuses the image_rename_dialog layout. Its
                    // new_name field gets the image-name hint and is passed to the Rename button's
                    // handler together with the fragment and code 5.
                    LayoutInflater inflater = (LayoutInflater) fragment_rename.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogLayout = inflater.inflate(R.layout.image_rename_dialog, null);
                    FrameLayout frameLayout = (FrameLayout) dialogLayout;
                    EditText nameField = frameLayout.findViewById(R.id.new_name);
                    nameField.setHint(R.string.image_name_hint);
                    AlertDialogBuilder.createDialogBuilder(fragment_rename.activity).setTitle(R.string.rename_image)
                            .setView(frameLayout)
                            .setPositiveButton(R.string.rename, new com.applovin.impl.privacy.a.k_2(fragment_rename, nameField, 5))
                            .setNegativeButton(R.string.cancel, null).show();
                }
                return;
        }
    }
}
