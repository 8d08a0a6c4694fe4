/*
 * Completes the notification permission flow: step 0 sets get_tips_weekly to true, any other step
 * sets it to false, and both then open the chat.
 */
package app.chat;

import com.quatevio.gptapp.HomeFragment;
import com.quatevio.gptapp.PrefUtil;

public final class PermissionResultRunnable implements Runnable {
    public final int step;
    public final NotificationPermissionListener listener;

    @Override
    public final void run() {
        switch (this.step) {
            case 0:
                HomeFragment homeFragment = this.listener.fragment;
                // The pref is written before gotoChat, so it is stored before navigation starts.
                PrefUtil.putBoolean(homeFragment.prefs, "get_tips_weekly", true);
                homeFragment.gotoChat();
                return;
            default:
                HomeFragment homeFragment2 = this.listener.fragment;
                PrefUtil.putBoolean(homeFragment2.prefs, "get_tips_weekly", false);
                homeFragment2.gotoChat();
        }
    }

    public PermissionResultRunnable(NotificationPermissionListener listener, int step) {
        this.step = step;
        this.listener = listener;
    }
}
