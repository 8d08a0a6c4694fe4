package chat;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.GptApp;

import app.chat.AppUtils;

/**
 * A failed Remote Config fetch ends in the same completion as a successful one, so startup goes on
 * with the default values instead of waiting for the 30-second timeout.
 */
public final class RemoteConfigFailureListener implements OnFailureListener {
    public final GptApp app;
    public final int kind;

    public RemoteConfigFailureListener(GptApp app, int kind) {
        this.app = app;
        this.kind = kind;
    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        AppLog.logException("GptApp", "Firebase Fetch Failure", "Firebase Remote Config fetch failed.", e);
        AppUtils.logAnalyticsEvent("FirebaseFetchFailure", null, null);
        this.app.handleRemoteConfigCompletion();
    }
}
