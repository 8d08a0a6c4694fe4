/*
 * Runs one image analyze step chosen at construction. For action 1, it makes a photo file and
 * turns it into a content URI. It then registers ActivityResultHandler kind 0 under request code
 * 1462 and starts the camera with that URI as the write target. Any code other than 0 and 1 shows
 * the permission toast.
 */
package app.chat;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.ImageAnalyzeFragment;
import com.quatevio.gptapp.R;

import java.io.IOException;

/**
 * Runs one image analyze step chosen by action code: 0 may show an interstitial, 1 takes a photo,
 * 2 reports a denied camera permission.
 */
public final class PhotoTask implements Runnable {
    public final int action;
    public final ImageAnalyzeFragment fragment;

    public PhotoTask(ImageAnalyzeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ImageAnalyzeFragment fragment = this.fragment;
        switch (action) {
            case 0:
                fragment.maybeShowInterstitialAd();
                break;
            case 1:
                try {
                    // The camera writes into this file; ActivityResultHandler kind 0 reads it back.
                    fragment.photoFile = ImageUtil.createImageFile(fragment.activity);
                    // getUriForFile needs an authority that matches a FileProvider declared for
                    // the app. The camera writes through this content URI, not through the file
                    // path.
                    Uri uri = FileProvider.getUriForFile(fragment.activity, "com.quatevio.gptapp.fileprovider", fragment.photoFile);
                    AppLog.log("ImageAnalyzeFragment", "Photo URI: " + uri);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // "output" is the key the capture intent reads to find where to write the
                    // photo.
                    intent.putExtra("output", uri);
                    // The listener is registered before the camera starts, so the result for code
                    // 1462 finds its handler.
                    fragment.activity.setActivityResultListener(1462, new ActivityResultHandler(fragment, 0));
                    ImageEditAction.safedkStartActivityForResult(fragment.activity, intent, 1462);
                } catch (IOException e) {
                    AppLog.error("ImageAnalyzeFragment", "Can't Create Photo Temp File", "Can't create photo temp file.", e);
                    AppUtils.showToast(fragment.activity, fragment.getString(R.string.unexpected_error) + " " + e.getMessage());
                }
                break;
            default:
                AppUtils.showToast(fragment.activity, fragment.getString(R.string.permission_required_photos));
                break;
        }
    }
}
