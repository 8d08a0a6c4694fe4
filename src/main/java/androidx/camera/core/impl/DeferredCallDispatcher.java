/*
 * A Runnable whose kind selects one of six deferred actions: ads time-out, running a wrapped
 * Runnable, starting ads after consent, uploading the local log, refreshing credits, and easing a
 * view's width back. Each case casts target to its own type, so whoever creates the dispatcher
 * must pair kind and target correctly. A kind not listed does nothing when run. Only case 29
 * touches the database and the network layer, and its error path posts UI work with runOnUiThread.
 */
package androidx.camera.core.impl;

import android.database.Cursor;
import android.view.View;
import com.quatevio.gptapp.AdsInitializer;
import com.quatevio.gptapp.ApiClient;
import com.quatevio.gptapp.AppInitCallback;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.GptApp;
import com.quatevio.gptapp.HomeFragment;
import com.quatevio.gptapp.HomeFragmentClickHandler;
import com.quatevio.gptapp.R;
import com.quatevio.gptapp.UploadUsage;
import com.quatevio.gptapp.UploadUsageCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.chat.AppUtils;
import app.chat.UsageErrorLogger;

/**
 * A deferred call of the app's own; kind picks the call and target is what it acts on, so the
 * target must have the type cast for its kind.
 */
public final class DeferredCallDispatcher implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredCallDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // timedOut is set before onTimeout is called, so the callback and anything it starts
            // already see the flag as true.
            case 21:
                // The ads SDK did not report within its time limit.
                AdsInitializer.timedOut = true;
                ((AdsInitializer.InitCallback) target).onTimeout();
                break;
            // Kind 23 only runs target, which must itself be a Runnable.
            case 23:
                ((Runnable) target).run();
                break;
            case 25: {
                // The consent form is done: start the ads, then start-up goes on as without one.
                HomeFragment fragment = ((HomeFragmentClickHandler) target).fragment;
                GptApp app = (GptApp) fragment.activity.getApplication();
                // The consent button is hidden and the splash progress shown before ads
                // initialize, so the screen shows progress while AppInitCallback waits.
                fragment.consentButton.setVisibility(View.GONE);
                fragment.splashProgress.setVisibility(View.VISIBLE);
                AdsInitializer.initialize(app.appContext, new AppInitCallback(app));
                break;
            }
            case 29: {
                // Uploads the log to the server, which answers with the log's number.
                UploadUsage activity = (UploadUsage) target;
                try {
                    JSONArray log = new JSONArray();
                    // Every row is read, oldest timestamp first, with no limit. A large table
                    // therefore produces one equally large request body.
                    Cursor cursor = AppUtils.getDatabase().query("log_data",
                            new String[]{"timestamp", "priority", "tag", "message"},
                            null, null, null, null, "timestamp");
                    while (cursor.moveToNext()) {
                        // The column indexes follow the projection order above: 0 timestamp, 1
                        // priority, 2 tag, 3 message.
                        log.put(new JSONObject().put("timestamp", cursor.getLong(0))
                                .put("priority", cursor.getInt(1))
                                .put("tag", cursor.getString(2))
                                .put("message", cursor.getString(3)));
                    }
                    cursor.close();
                    // A device or install id that was never stored is sent as 0.
                    JSONObject params = new JSONObject()
                            .put("device_id", activity.prefs.getLong("device_id", 0))
                            .put("install_id", activity.prefs.getLong("install_id", 0))
                            .put("log", log);
                    AppLog.log("UploadUsage", "Uploading " + log.length() + " log entries.");
                    // The reply goes to UploadUsageCallback. Nothing in this case deletes the rows
                    // just uploaded.
                    ApiClient.postJson("/api/a2s/sync/upload_usage", params, false,
                            new UploadUsageCallback(activity));
                } catch (JSONException e) {
                    // The error is logged on the current thread. The user message goes through
                    // runOnUiThread, so it reaches the screen even when run() executes on a worker
                    // thread.
                    new UsageErrorLogger(activity, e).run();
                    activity.runOnUiThread(() -> UploadUsage.showMessage(activity,
                            activity.getString(R.string.unexpected_problem)));
                }
                break;
            }
            case 24:
                // A purchase added buckets: the credits screen shows the new balances.
                ((com.quatevio.gptapp.CreditsAvailable) target).updateCredits();
                break;
        
            // ViewPropertyAnimator starts by itself on the next frame, so no start() call is
            // needed. scaleX returns to 1.0 over 600 ms.
            case 22:
                // A volume bounce has peaked: ease the view back to its normal width.
                ((View) target).animate().scaleX(1.0f).setDuration(600);
                break;
        }
    }
}
