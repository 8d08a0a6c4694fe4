/*
 * A dialog button listener that switches on kind and casts target to the type that branch needs:
 * an Activity for 3, SharedPreferences for 4, and a HomeFragment for 5. The dialog and which
 * arguments are not read, and other kinds do nothing.
 */
package com.applovin.impl.mediation.debugger;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.HomeFragment;

/**
 * A dialog button of the app's own; kind picks what a click does on target: 3 opens the Play Store
 * listing of Google Play services, 4 stops the review prompt for good, 5 goes on with home setup.
 */
public final class c_2 implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public c_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 3: {
                Activity activity = (Activity) target;
                AppLog.log("AppUtil", "Opening the Play Store to update Google Play services.");
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.google.android.gms"));
                // The view intent is started through HomeFragment.launchActivity with the given
                // activity.
                HomeFragment.launchActivity(activity, intent);
                break;
            }
            case 4:
                AppLog.log("AppUtil", "User asked not to be prompted for a review again.");
                ((SharedPreferences) target).edit().putBoolean("dont_ask_for_review_again", true).apply();
                break;
            case 5:
                ((HomeFragment) target).gotoChat();
                break;
        }
    }
}
