/*
 * Finishes a successful image edit: it moves the fragment to state 6 and shows the result bitmap
 * in the thumbnail. It then records usage in the database and the credit buckets for the model
 * stored in prefs, counts a successful request, refreshes the tools screen's usage and logs an
 * analytics event.
 */
package app.chat;

import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.BucketManager;
import com.quatevio.gptapp.ImageEditFragment;

import app.ToolsFragment;

public final class ImageEditSuccessRunnable implements Runnable {
    public final ImageEditFragment fragment;

    public ImageEditSuccessRunnable(ImageEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ImageEditFragment imageEditFragment = this.fragment;
        imageEditFragment.setState(6);
        imageEditFragment.thumbnail.setImageBitmap(imageEditFragment.resultBitmap);
        // The model comes from the saved preference, not the spinner, so it matches the value
        // ImageEditAction code 3 stored when it built the upload.
        String model = ImageEditFragment.IMAGE_MODELS[imageEditFragment.prefs.getInt("image_edit_model", 0)];
        ChatDatabase.insertUsage(0, 0, "image_edit", model);
        // Records one credit of use. ToolsFragment.instance must be non-null when this runs.
        BucketManager.recordCreditUsage("image_edit", model, 1L);
        AlertDialogBuilder.incrementSuccessfulRequests(imageEditFragment.activity);
        ToolsFragment.instance.refreshUsage();
        AppUtils.logAnalyticsEvent("ImageEditSuccess", null, null);
    }
}
