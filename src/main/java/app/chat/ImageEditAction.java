/*
 * Runs one image-edit step for an ImageEditFragment, chosen by the action code. The steps are:
 * generate an image, maybe show an interstitial ad, launch the camera into a new cache file, build
 * the edit upload, copy the result to the clipboard, save it to the gallery, or show a
 * permission-failure toast. ImageEditClickListener runs these directly, on AppUtils.executor, or
 * as the grant and denial callbacks of permission requests. Code 3 does its file and form work on
 * the thread it runs on and hands UI work back with runOnUiThread.
 */
package app.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.core.content.FileProvider;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.ImageEditFragment;
import com.quatevio.gptapp.R;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class ImageEditAction implements Runnable {
    public final int action;
    public final ImageEditFragment fragment;

    public ImageEditAction(ImageEditFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        ImageEditFragment imageEditFragment = this.fragment;
        switch (i) {
            case 0:
                imageEditFragment.generateImage();
                break;
            case 1:
                imageEditFragment.maybeShowInterstitialAd();
                break;
            case 2:
                try {
                    imageEditFragment.cacheFile = ImageUtil.createImageFile(imageEditFragment.activity);
                    // The authority must match a FileProvider the app declares, or getUriForFile
                    // throws IllegalArgumentException.
                    Uri photoUri = FileProvider.getUriForFile(imageEditFragment.activity, "com.quatevio.gptapp.fileprovider", imageEditFragment.cacheFile);
                    AppLog.log("ImageEditFragment", "Photo URI: " + photoUri);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The "output" extra makes the capture activity write the full photo to
                    // cacheFile instead of returning a thumbnail.
                    intent.putExtra("output", photoUri);
                    safedkStartActivityForResult(imageEditFragment.activity, intent, 12);
                    // Request code 12 links the camera result to the listener registered under 12,
                    // which is ActivityResultHandler with action 1.
                    imageEditFragment.activity.setActivityResultListener(12, new ActivityResultHandler(imageEditFragment, 1));
                } catch (IOException e) {
                    // If the file can't be created, no activity starts and no result listener is
                    // registered.
                    String message = imageEditFragment.getString(R.string.connect_error_msg) + " " + e.getMessage();
                    AppUtils.showToast(imageEditFragment.activity, message);
                    AppLog.error("ImageEditFragment", "Can't Create Photo Temp File", "Can't create photo temp file.", e);
                }
                break;
            case 3:
                // The stored model index is read before it is overwritten, so a spinner change can
                // be detected.
                int previousModel = imageEditFragment.prefs.getInt("image_edit_model", 0);
                int selectedItemPosition = imageEditFragment.modelSpinner.getSelectedItemPosition();
                imageEditFragment.prefs.edit().putInt("image_edit_model", selectedItemPosition).apply();
                // Example: stored 0 and spinner 1 saves 1 and rebuilds the mask with createMask
                // before it is scaled.
                if (selectedItemPosition != previousModel) {
                    AppLog.log("ImageEditFragment", "Getting mask bitmap again due to settings change.");
                    imageEditFragment.createMask();
                }
                // Scales the mask to exactly the scaledBitmap size with filtering off (nearest
                // neighbour), so both uploaded images share dimensions and mask edges stay hard.
                Bitmap scaledMask = Bitmap.createScaledBitmap(imageEditFragment.maskBitmap, imageEditFragment.scaledBitmap.getWidth(), imageEditFragment.scaledBitmap.getHeight(), false);
                // The same mask.png in the app's private files directory is overwritten on every
                // run.
                File file = new File(imageEditFragment.activity.getFilesDir().getAbsolutePath() + "/mask.png");
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    scaledMask.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    AppLog.error("ImageEditFragment", "Can't save PNG mask files.", e);
                    // On a write failure no request is built; the error goes to the UI thread
                    // through the helper with code 18, and the method returns.
                    imageEditFragment.activity.runOnUiThread(new com.applovin.impl.sdk.utils.a0_2(imageEditFragment, e, 18));
                    return;
                }
                // The form carries the device and install ids (0 when absent from prefs), the
                // version code, the prompt, the token from buildEncryptedToken, the language and
                // locale, and both files' byte lengths, followed by the two PNG parts.
                MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("device_id", String.valueOf(imageEditFragment.prefs.getLong("device_id", 0L))).addFormDataPart("install_id", String.valueOf(imageEditFragment.prefs.getLong("install_id", 0L))).addFormDataPart("version_code", String.valueOf(AppUtils.getVersionCode(imageEditFragment.activity))).addFormDataPart("description", imageEditFragment.promptInput.getText().toString()).addFormDataPart("b", AppUtils.buildEncryptedToken(imageEditFragment.activity)).addFormDataPart("lang", Locale.getDefault().getLanguage().toLowerCase()).addFormDataPart("locale", Locale.getDefault().toString()).addFormDataPart("base_image_length", String.valueOf(imageEditFragment.baseImageFile.length())).addFormDataPart("mask_image_length", String.valueOf(file.length())).addFormDataPart("base_image", "base_image.png", RequestBody.create(MediaType.parse("image/png"), imageEditFragment.baseImageFile)).addFormDataPart("mask", "mask.png", RequestBody.create(MediaType.parse("image/png"), file)).build();
                // The built body and the selected model index go to ImageEditUploadTask, which
                // runs on the UI thread.
                imageEditFragment.activity.runOnUiThread(new androidx.profileinstaller.ImageEditUploadTask(imageEditFragment, selectedItemPosition, requestBody, 6));
                break;
            case 4:
                // A false result from saveTempImage means nothing can be copied, so a toast
                // reports the error instead.
                if (!ImageUtil.saveTempImage(imageEditFragment.activity, imageEditFragment.resultBitmap)) {
                    AppUtils.showToast(imageEditFragment.activity, imageEditFragment.getString(R.string.toggle_image_share_error));
                    break;
                } else {
                    ClipboardManager clipboardManager = (ClipboardManager) imageEditFragment.activity.getSystemService("clipboard");
                    // The clip URI is read from the temp_image_uri preference after saveTempImage
                    // succeeds.
                    Uri uri = Uri.parse(imageEditFragment.prefs.getString("temp_image_uri", ""));
                    clipboardManager.setPrimaryClip(ClipData.newUri(imageEditFragment.activity.getContentResolver(), imageEditFragment.getString(R.string.app_name), uri));
                    AppUtils.showToast(imageEditFragment.activity, imageEditFragment.getString(R.string.image_share_copied));
                    break;
                }
            case 5:
                // Code 5 is passed as the denial callback of the share and copy permission
                // requests.
                AppUtils.showToast(imageEditFragment.activity, imageEditFragment.getString(R.string.permission_fail_share));
                break;
            case 6:
                ImageUtil.saveToGallery(imageEditFragment.activity, imageEditFragment.getString(R.string.app_name), imageEditFragment.resultBitmap);
                break;
            default:
                // Reached by code 7, the save permission's denial callback, and by any unlisted
                // code.
                AppUtils.showToast(imageEditFragment.activity, imageEditFragment.getString(R.string.permission_fail_share));
                break;
        }
    }

    // Logs the call and starts the activity, skipping a null intent.
    public static void safedkStartActivityForResult(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
