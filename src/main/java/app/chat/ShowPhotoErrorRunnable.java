/*
 * Shows an error toast for TextToolsStep1Fragment, with the message depending on the API level.
 */
package app.chat;

import android.os.Build;

import com.quatevio.gptapp.R;
import com.quatevio.gptapp.TextToolsStep1Fragment;

public final class ShowPhotoErrorRunnable implements Runnable {
    public final TextToolsStep1Fragment owner;

    public ShowPhotoErrorRunnable(TextToolsStep1Fragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // On API 28 and lower the toast says a permission is needed, which matches the storage
        // permissions requested there; above 28 it says the image cannot be saved.
        if (Build.VERSION.SDK_INT <= 28) {
            AppUtils.showToast(owner.activity, owner.getString(R.string.permission_required_photos));
        } else {
            AppUtils.showToast(owner.activity, owner.getString(R.string.cant_save_image));
        }
    }
}
