/*
 * Runs one of two HomeFragment actions, chosen by step. Step 0 opens the chat. Any other step
 * records that the notification permission was denied, turns off weekly tips, and shows a dialog
 * whose already_did button requests the permission through NotificationPermissionListener.
 */
package app.chat;

import com.applovin.impl.mediation.debugger.c_2;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.HomeFragment;
import com.quatevio.gptapp.R;
import com.quatevio.gptapp.PrefUtil;

public final class HomeActionRunnable implements Runnable {
	public final int step;
	public final HomeFragment fragment;

	@Override
	public final void run() {
		switch (this.step) {
			case 0:
				fragment.gotoChat();
				return;
			default:
				// Both prefs are written before the dialog shows, so they stay set even if the
				// user cancels.
				PrefUtil.putBoolean(fragment.prefs, "notif_permission_denied", true);
				PrefUtil.putBoolean(fragment.prefs, "get_tips_weekly", false);
				AlertDialogBuilder.createDialogBuilder(fragment.activity).setTitle(R.string.want_daily_tips).setMessage(R.string.daily_tips_notif_permission_denied).setPositiveButton(R.string.already_did, new NotificationPermissionListener(fragment)).setNegativeButton(R.string.cancel, new c_2(fragment, 5)).show();
		}
	}

	public HomeActionRunnable(HomeFragment fragment, int step) {
		this.step = step;
		this.fragment = fragment;
	}
}
