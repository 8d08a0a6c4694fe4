/*
 * Handles the dialog button click by asking the activity to request POST_NOTIFICATIONS. It passes
 * PermissionResultRunnable with step 0, which turns weekly tips on, and with step 1, which turns
 * them off, as the two outcome callbacks.
 */
package app.chat;

import android.content.DialogInterface;

import com.quatevio.gptapp.HomeFragment;

public final class NotificationPermissionListener implements DialogInterface.OnClickListener {
    public final HomeFragment fragment;

    public NotificationPermissionListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        String[] permissions = {"android.permission.POST_NOTIFICATIONS"};
        HomeFragment homeFragment = this.fragment;
        homeFragment.activity.requestPermissionsIfNeeded(permissions, new PermissionResultRunnable(this, 0), new PermissionResultRunnable(this, 1));
    }
}
