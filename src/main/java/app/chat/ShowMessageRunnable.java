/*
 * Shows the share_warning text as a toast on the ImageEditFragment's activity, so the message can
 * be passed around as a Runnable.
 */
package app.chat;

import com.quatevio.gptapp.ImageEditFragment;
import com.quatevio.gptapp.R;

public final class ShowMessageRunnable implements Runnable {
    public final ImageEditFragment fragment;

    public ShowMessageRunnable(ImageEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ImageEditFragment fragment = this.fragment;
        // getString throws if the fragment is not attached to a context, so this must run while it
        // is attached.
        AppUtils.showToast(fragment.activity, fragment.getString(R.string.share_warning));
    }
}
