/*
 * A Runnable holding step 1's fragment and a kind number; running it shows a toast on the
 * fragment's activity.
 */
package util;

import com.quatevio.gptapp.R;
import com.quatevio.gptapp.TextToolsStep1Fragment;

import app.chat.AppUtils;

/** Runs when step 1 is denied a permission (kind 0: reading storage for a shared file). */
public final class PermissionDeniedListener implements Runnable {
    public final TextToolsStep1Fragment owner;
    public final int kind;

    public PermissionDeniedListener(TextToolsStep1Fragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The text comes from the fragment's resources, so the fragment must still be attached
        // when this runs.
        AppUtils.showToast(owner.activity, owner.getString(R.string.permission_required_files));
    }
}
