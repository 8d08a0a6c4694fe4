/*
 * One object serves as both a Play Core task-completion listener and a dialog result callback. The
 * constructor stores an owner and two arguments, and whichever interface method runs casts them to
 * that path's types. onComplete handles a review-info request: on success it launches the in-app
 * review flow; on failure it logs the error code and shows a toast. onResult parses dialog text as
 * an integer, saves it under the stored key and shows it in the stored row.
 */
package androidx.camera.core.processing;

import com.quatevio.gptapp.R;
import android.app.Activity;
import android.content.SharedPreferences;


import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.PrefsFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;


import app.chat.AppUtils;

// Shared callback object; each interface method uses the stored owner and arguments.
public final class CallbackListener
        implements
        OnCompleteListener,
        AlertDialogBuilder.ResultCallback {
    /**
     * One class serves two interfaces. Each method casts owner, first and second to its own
     * target's types, so an instance must be built for the interface it is registered as.
     */
    public final Object owner;
    public final int kind;
    public final Object first;
    public final Object second;
    public CallbackListener(Object owner, int kind, Object first, Object second) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onComplete(Task task) {
        ReviewManager reviewManager = (ReviewManager)owner;
        Activity activity = (Activity)first;
        SharedPreferences prefs = (SharedPreferences)second;
        // Only the success branch reads getResult; the failure branch reads the error code from
        // the task's exception as a ReviewException.
        if (task.isSuccessful()) {
            AppLog.log("AppUtil", "Got ReviewInfo. Launching review flow.");
            Task launchReviewFlow = reviewManager.launchReviewFlow(activity, (ReviewInfo)task.getResult());
            // Completion of the launched flow is handled by a separate listener that is given the
            // preferences.
            launchReviewFlow.addOnCompleteListener(new androidx.camera.camera2.internal.compat.workaround.ListenerDispatcher(prefs, 10));
        } else {
            AppLog.error("AppUtil", "Review Dialog Failure", "Failed to get review information. Error code: " + ((ReviewException)task.getException()).getErrorCode());
            AppUtils.showToastResId(activity, R.string.unexpected_error);
        }
    }

    @Override
    public final void onResult(String value) {
        PrefsFragment prefsFragment = (PrefsFragment)owner;
        String key = (String)first;
        PrefsFragment.PrefRow prefRow = (PrefsFragment.PrefRow)second;
        prefsFragment.getClass();
        // When AppUtils.isNotEmpty rejects the value, nothing is saved and the row text stays as
        // it was.
        if (!AppUtils.isNotEmpty(value)) {
            return;
        }
        try {
            // For example "42" stores 42, while " 42" or "4.2" make parseInt throw and are only
            // logged, leaving the preference unchanged.
            int parsed = Integer.parseInt(value);
            prefsFragment.prefs.edit().putInt(key, parsed).apply();
            // The row shows the parsed number rather than the raw text, so input "+07" is saved as
            // 7 and displayed as "7".
            prefRow.valueText.setText(String.valueOf(parsed));
            return;
        } catch (NumberFormatException e) {
            AppLog.debug("PrefsFragment", "Bad pref value returned. " + value);
            return;
        }
    }
}
