/*
 * Shows an error toast on the ImageEditFragment's activity, with the message depending on the API
 * level.
 */
package app.chat;

import android.os.Build;

import com.quatevio.gptapp.ImageEditFragment;
import com.quatevio.gptapp.R;

public final class ShowSaveErrorRunnable implements Runnable {
    public final ImageEditFragment fragment;

    public ShowSaveErrorRunnable(ImageEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // API 28 and lower get permission_required_photos and newer versions get cant_save_image;
        // 28 itself falls in the first branch.
        if (Build.VERSION.SDK_INT <= 28) {
            AppUtils.showToast(fragment.activity, fragment.getString(R.string.permission_required_photos));
        } else {
            AppUtils.showToast(fragment.activity, fragment.getString(R.string.cant_save_image));
        }
    }
}
