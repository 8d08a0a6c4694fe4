/*
 * Continues GptApp startup after a Remote Config fetch succeeds. It logs whether new values were
 * fetched, reports FirebaseFetchSuccess and calls handleRemoteConfigCompletion, the same step the
 * timeout path in GptAppStartupRunnable takes.
 */
package app.chat;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.GptApp;
import com.google.android.gms.tasks.OnSuccessListener;

public final class RemoteConfigFetchListener implements OnSuccessListener {
    public final GptApp app;

    public RemoteConfigFetchListener(GptApp app) {
        this.app = app;
    }

    @Override
    public final void onSuccess(Object updated) {
        // The result must be a Boolean, or this cast throws.
        Boolean updated2 = (Boolean) updated;

        AppLog.log("GptApp", "Firebase Remote Config params fetched from server? " + updated2);
        AppUtils.logAnalyticsEvent("FirebaseFetchSuccess", null, null);
        this.app.handleRemoteConfigCompletion();
    }
}
