/*
 * Runs one follow-up step of image creation on an ImageCreationFragment, selected by actionId.
 * Copying saves a temporary image and puts its content URI on the clipboard. The finished-image
 * branch swaps the progress views for the result. It then records usage in the database, the
 * credit bucket and the request count before refreshing ToolsFragment and switching banners.
 */
package app.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.quatevio.gptapp.BucketManager;
import com.quatevio.gptapp.ImageCreationFragment;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.R;

import app.ToolsFragment;

public final class ImageActionRunnable implements Runnable {
    public final int actionId;
    public final ImageCreationFragment fragment;

    public ImageActionRunnable(ImageCreationFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ImageCreationFragment fragment = this.fragment;
        // These codes come from ImageCreationClickListener: 0 copies, 1 and 4 report denied permission, 2
        // shows the ad, 3 saves to the gallery, and any other value shows a finished image.
        switch (actionId) {
            case 0:
                // The clipboard URI is read back from the temp_image_uri preference only after
                // saveTempImage reports success; on failure a toast is shown and nothing is
                // copied.
                if (ImageUtil.saveTempImage(fragment.activity, fragment.image)) {
                    ClipboardManager clipboard = (ClipboardManager) fragment.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    Uri path = Uri.parse(fragment.prefs.getString("temp_image_uri", ""));
                    clipboard.setPrimaryClip(ClipData.newUri(fragment.activity.getContentResolver(), fragment.getString(R.string.app_name_full), path));
                    AppUtils.showToast(fragment.activity, fragment.getString(R.string.image_copied));
                } else {
                    AppUtils.showToast(fragment.activity, fragment.getString(R.string.failed_save_image));
                }
                return;
            case 1:
                AppUtils.showToast(fragment.activity, fragment.getString(R.string.no_copy_perm));
                return;
            case 2:
                fragment.maybeShowInterstitialAd();
                return;
            case 3:
                ImageUtil.saveToGallery(fragment.activity, fragment.getString(R.string.app_name_full), fragment.image);
                return;
            case 4:
                AppUtils.showToast(fragment.activity, fragment.getString(R.string.no_copy_perm));
                return;
            default:
                fragment.resultImage.setImageBitmap(fragment.image);
                fragment.resultLayout.setVisibility(View.VISIBLE);
                fragment.createButton.setVisibility(View.VISIBLE);
                fragment.progressBar.setVisibility(View.GONE);
                fragment.resultText.setVisibility(View.GONE);
                fragment.optionsRow.setVisibility(View.VISIBLE);
                fragment.resetPending = true;
                fragment.createButton.setText(R.string.try_again);
                // The stored model index selects the MODEL_IDS entry; with no stored value index 0
                // is used, and the index must lie within the array.
                int modelId = fragment.prefs.getInt("image_creation_model", 0);
                String[] modelIds = ImageCreationFragment.MODEL_IDS;
                // Usage is logged with 0 and 0 as the first two arguments, and one credit is
                // charged under image_create for the chosen model.
                ChatDatabase.insertUsage(0, 0, "image_create", modelIds[modelId]);
                BucketManager.recordCreditUsage("image_create", modelIds[modelId], 1L);
                AlertDialogBuilder.incrementSuccessfulRequests(fragment.activity);
                ToolsFragment.instance.refreshUsage();
                AppUtils.logAnalyticsEvent("ImageCreateSuccess", null, null);
                // The fragment's own banner is hidden while ToolsFragment's banner is switched on.
                fragment.banner.setVisibility(View.GONE);
                // Relies on ToolsFragment.instance already being set when the image finishes.
                ToolsFragment.instance.setBannerVisible(true);
                return;
        }
    }
}
