/*
 * Shares the created image. It saves fragment.image to a temporary file, reads the saved URI back
 * from prefs, and starts a chooser around a SEND intent for that URI. If the save fails, a toast
 * is shown instead.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.quatevio.gptapp.ImageCreationFragment;
import com.quatevio.gptapp.R;
import com.safedk.android.utils.Logger;

public final class ShareCreatedImageRunnable implements Runnable {
    public final ImageCreationFragment fragment;

    public ShareCreatedImageRunnable(ImageCreationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ImageCreationFragment fragment = this.fragment;
        // A false result skips building the intent entirely, so the temp_image_uri preference is
        // never read.
        if (ImageUtil.saveTempImage(fragment.activity, fragment.image)) {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            // Before Q a wildcard image type is declared, and on Q and later PNG is declared.
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                shareIntent.setType("image/*");
            } else {
                shareIntent.setType("image/png");
            }
            // Shares the URI stored under temp_image_uri, read only after saveTempImage returns
            // true.
            shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse(fragment.prefs.getString("temp_image_uri", "")));

            // Wrapped in a chooser so the user picks the target app each time.
            safeStartActivity(fragment.activity, Intent.createChooser(shareIntent, fragment.getString(R.string.share_with)));
        } else {
            AppUtils.showToast(fragment.activity, fragment.getString(R.string.failed_save_image));
        }
    }

    // Logs the call, then starts the activity unless the intent is null.
    public static void safeStartActivity(Context context, Intent intent) {
        // This fixed log line is written on every call, before the null check.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            // A null intent returns quietly, with no exception and no output beyond the log line
            // above.
            return;
        }
        context.startActivity(intent);
    }
}
