/*
 * Runs one of three deferred app open ad steps, chosen by the action code given at construction,
 * against the shared AppOpenManager. Code 0 shows the ad if the manager allows it. Code 1 handles
 * a load that got no callback by logging it, sending an analytics event and re-initializing the ad
 * SDK with a listener bound to the same manager. Any other code ends the startup wait for the ad
 * and begins a new timed load.
 */
package app.chat;

import com.quatevio.gptapp.AdsInitializer;
import com.quatevio.gptapp.AppInitCallback;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.AppLovinReinitListener;
import com.quatevio.gptapp.AppOpenManager;
import com.quatevio.gptapp.GptApp;

public final class AppOpenRunnable implements Runnable {
    public final int action;
    public final AppOpenManager manager;

    public AppOpenRunnable(AppOpenManager manager, int action) {
        this.action = action;
        this.manager = manager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        AppOpenManager appOpenManager = this.manager;
        // Only codes other than 0 and 1 release the startup wait; action 1 never touches callback.
        switch (i) {
            case 0:
                // When no ad can be shown this case does nothing, with no log and no retry.
                if (appOpenManager.canShowAd()) {
                    AppLog.log("AppOpenManager", "Showing app open ad.");
                    appOpenManager.appOpenAd.showAd();
                    break;
                }
                break;
            case 1:
                AppLog.error("AppOpenManager", "App Open Load Timeout", "No callbacks were called after 2 minutes when trying to load an app open ad. Attempting AppLovin re-initializaiton.");
                AppUtils.logAnalyticsEvent("AppOpenAdLoadTimeout", null, null);
                AppLovinReinitListener appLovinReinitListener = new AppLovinReinitListener(appOpenManager);
                AdsInitializer.initialize(appOpenManager.appContext, appLovinReinitListener);
                break;
            default:
                AppLog.debug("AppOpenManager", "Timed out waiting fro app open ad to load.");
                // A non-null callback must be an AppInitCallback, or the cast throws. Startup
                // continues without the ad by setting adsDone.
                AppOpenManager.AdCallback adCallback = appOpenManager.callback;
                if (adCallback != null) {
                    AppLog.debug("GptApp", "Timed out waiting for app open ad to load.");
                    GptApp gptApp = ((AppInitCallback) adCallback).app;
                    gptApp.adsDone = true;
                    GptApp.checkForInitCompletion(gptApp);
                    appOpenManager.callback = null;
                }
                // Runs whether or not a callback was pending, so every timeout leads to another
                // load attempt.
                appOpenManager.loadAdWithTimeout();
                break;
        }
    }
}
