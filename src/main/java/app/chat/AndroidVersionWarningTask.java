package app.chat;

import android.os.Build;

import com.quatevio.gptapp.ImageAnalyzeFragment;
import com.quatevio.gptapp.R;

// This is posted to the UI thread to show a warning that depends on the Android version.

public final class AndroidVersionWarningTask implements Runnable {
    public final ImageAnalyzeFragment fragment;

    public AndroidVersionWarningTask(ImageAnalyzeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // API level 28 is Android 9. Levels 28 and below get the Android 9 warning, and every
        // newer level gets the Android 10 one.
        if (Build.VERSION.SDK_INT <= 28) {
            AppUtils.showToast(fragment.activity, fragment.getString(R.string.android_9_beta_warning));
        } else {
            AppUtils.showToast(fragment.activity, fragment.getString(R.string.android_10_beta_warning));
        }
    }
}
