/*
 * Maps a button index, fixed at construction, to one Help screen action and logs the choice before
 * acting. Indexes 0 to 2 start activities from the fragment: the log upload screen, or a browser
 * view of a URL read from string resources. Every other index, negatives included, falls to the
 * default branch.
 */
package app.chat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.HelpFragment;
import com.quatevio.gptapp.R;
import com.quatevio.gptapp.UploadUsage;

/**
 * The Help screen's buttons: 0 sends the logs, 1 opens the web site, 2 opens the ad network's
 * privacy policy, 3 wipes the app's data so it starts as a new install.
 */
public final class HelpClickListener implements View.OnClickListener {
    public final HelpFragment fragment;
    /**
     * Any value other than 0, 1 or 2 reaches the data wipe.
     */
    public final int button;

    public HelpClickListener(HelpFragment fragment, int button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        switch (button) {
            case 0:
                AppLog.log("HelpFragment", "Send logs selected.");
                fragment.startActivity(new Intent(fragment.activity, UploadUsage.class));
                break;
            case 1:
                AppLog.log("HelpFragment", "Visit web selected.");
                fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(fragment.getString(R.string.web_site_url))));
                break;
            case 2:
                AppLog.log("HelpFragment", "Ad privacy policy selected.");
                fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(fragment.getString(R.string.ad_privacy_url))));
                break;
            default:
                AppLog.log("HelpFragment", "New install selected.");
                ActivityManager manager = (ActivityManager) fragment.activity.getSystemService(
                        Context.ACTIVITY_SERVICE);
                // clearApplicationUserData erases the app's own stored data, as clearing it from
                // system settings would, but it does not remove the installed app itself.
                manager.clearApplicationUserData();
                break;
        }
    }
}
