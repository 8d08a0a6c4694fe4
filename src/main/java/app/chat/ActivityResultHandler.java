/*
 * Receives the camera result for one of two image screens and either loads the captured photo or
 * cleans up after a cancel. The constructor pairs a fragment with a type code: 0 treats it as an
 * ImageAnalyzeFragment and any other value as an ImageEditFragment, so the fragment must have the
 * matching class or the cast fails. Each path first unregisters itself from the activity. It then
 * decodes the fragment's temp file with orientation applied, deletes the file and updates the
 * fragment's preview or bitmap.
 */
package app.chat;

import com.quatevio.gptapp.R;
import android.app.Activity;
import android.content.Intent;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.BaseActivity;
import com.quatevio.gptapp.BaseFragment;
import com.quatevio.gptapp.ImageAnalyzeFragment;
import com.quatevio.gptapp.ImageEditFragment;

// Handler for the result of the camera activity. This allows the image fragments to
// take a photo from the camera.

public final class ActivityResultHandler implements
        BaseActivity.ActivityResultListener {

    /**
     * 0 selects the analyze path, and all other values select the edit path.
     */
    public final int fragmentType;
    public final BaseFragment fragment;

    public ActivityResultHandler(BaseFragment fragment, int fragmentType) {
        this.fragmentType = fragmentType;
        this.fragment = fragment;
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        switch (fragmentType) {
            case 0: {
                ImageAnalyzeFragment analyzeFragment = (ImageAnalyzeFragment) fragment;
                // Unregistering comes first, so it still happens when decoding fails later and the
                // method returns early.
                analyzeFragment.activity.setActivityResultListener(1462, null);
                // Only a cancel deletes the temp file on this path; other codes leave it in place.
                if (resultCode != Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        AppLog.debug("ImageAnalyzeFragment", "User cancelled photo.");
                        if (!analyzeFragment.photoFile.delete()) {
                            AppLog.warn("ImageAnalyzeFragment", "Can't delete temp photo.");
                        }
                    }
                } else {
                    AppLog.debug("ImageAnalyzeFragment", "User took photo.");
                    // A null bitmap stops the handler before the view state changes, so the screen
                    // stays as it was and only a toast reports the problem.
                    if ((analyzeFragment.previewBitmap = ImageUtil.loadOrientedBitmap(analyzeFragment.photoFile)) == null) {
                        AppLog.error("ImageAnalyzeFragment", "Can't decode temp photo",
                                "Unable to decode the temporary photo.");
                        AppUtils.showToast(analyzeFragment.activity, analyzeFragment.getString(R.string.unexpected_error));
                        return;
                    }
                    AppLog.log("ImageAnalyzeFragment",
                            "Successfully read temp photo into Bitmap.");
                    // A failed delete is only logged, and the decoded bitmap is still shown.
                    if (!analyzeFragment.photoFile.delete()) {
                        AppLog.warn("ImageAnalyzeFragment", "Can't delete temp photo",
                                "Cannot delete temp photo.");
                    }
                    analyzeFragment.setViewState(2);
                    analyzeFragment.imagePreview.setImageBitmap(analyzeFragment.previewBitmap);
                }
                return;
            }
            default: {
                ImageEditFragment editFragment = (ImageEditFragment) fragment;
                editFragment.activity.setActivityResultListener(12, null);
                // On either path, result codes other than OK and CANCELED do nothing beyond
                // unregistering.
                if (resultCode != Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        AppLog.debug("ImageEditFragment", "User cancelled photo.");
                        if (!editFragment.cacheFile.delete()) {
                            AppLog.warn("ImageEditFragment", "Can't delete temp photo.");
                        }
                    }
                } else {
                    AppLog.debug("ImageEditFragment", "User took photo.");
                    // Unlike the analyze path, the decoded bitmap is cropped to a square before
                    // it is shown.
                    if ((editFragment.originalBitmap = ImageUtil.loadOrientedBitmap(editFragment.cacheFile)) == null) {
                        AppLog.error("ImageEditFragment", "Can't decode temp photo",
                                "Unable to decode the temporary photo.");
                        AppUtils.showToast(editFragment.activity, editFragment.getString(R.string.unexpected_error));
                        return;
                    }
                    AppLog.log("ImageEditFragment",
                            "Successfully read temp photo into Bitmap.");
                    if (!editFragment.cacheFile.delete()) {
                        AppLog.warn("ImageEditFragment", "Can't delete temp photo",
                                "Cannot delete temp photo.");
                    }
                    // The square crop replaces the decoded bitmap before resetToOriginal runs, so
                    // whatever that method restores from originalBitmap is already square.
                    editFragment.originalBitmap = ImageUtil.cropToSquare(editFragment.originalBitmap);
                    editFragment.resetToOriginal();
                }
                return;
            }
        }
    }
}
