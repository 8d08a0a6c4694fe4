/*
 * Shares the edited result bitmap in the same way as the created image is shared, but with a
 * share_image chooser title and a cant_share_image toast on failure. startActivitySafely starts
 * the chooser from the fragment's activity.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.quatevio.gptapp.ImageEditFragment;
import com.quatevio.gptapp.R;
import com.safedk.android.utils.Logger;

/**
 * Saves the edited bitmap to a temporary image and opens a share chooser for it. If the save
 * fails, a toast is shown instead.
 */
public final class ShareEditedImageRunnable implements Runnable {
    public final ImageEditFragment fragment;

    public ShareEditedImageRunnable(ImageEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ImageEditFragment fragment = this.fragment;
        if (ImageUtil.saveTempImage(fragment.activity, fragment.resultBitmap)) {
            Intent intent = new Intent("android.intent.action.SEND");
            if (Build.VERSION.SDK_INT < 29) {
                intent.setType("image/*");
            } else {
                intent.setType("image/png");
            }
            // The shared URI comes from the temp_image_uri preference, which is read only after
            // the save succeeds.
            intent.putExtra("android.intent.extra.STREAM", Uri.parse(fragment.prefs.getString("temp_image_uri", "")));
            // The chooser wraps the SEND intent, so the system asks the user for a target app on
            // every share.
            startActivitySafely(fragment.activity, Intent.createChooser(intent, fragment.getString(R.string.share_image)));
        } else {
            AppUtils.showToast(fragment.activity, fragment.getString(R.string.cant_share_image));
        }
    }

    // Logs the call and skips a null intent before starting the activity.
    public static void startActivitySafely(Context context, Intent intent) {
        // The log line is written even when the intent is null and no activity starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // Only a non-null intent reaches startActivity. The context is whatever the caller passes,
        // which on this path is the fragment's activity.
        context.startActivity(intent);
    }
}
