/*
 * Handles a failed remote config fetch. It logs the error, records an analytics event with no
 * extra values, and then hands control to app.handleRemoteConfigCompletion so startup continues.
 */
package chat;

import androidx.annotation.NonNull;

import app.chat.AppUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.GptApp;

/**
 * A failed remote config fetch: startup goes on with the defaults, as after the timeout.
 */
public final class RemoteConfigFailureListener implements OnFailureListener {
    public final GptApp app;
    public final int kind;

    public RemoteConfigFailureListener(GptApp app, int kind) {
        this.app = app;
        this.kind = kind;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        AppLog.error("GptApp", "Firebase Fetch Failed", "Remote config fetch failed; using defaults.", e);
        AppUtils.logAnalyticsEvent("FirebaseFetchFailure", null, null);
        // Called last, so the failure is logged and recorded before startup continues.
        app.handleRemoteConfigCompletion();
    }
}
