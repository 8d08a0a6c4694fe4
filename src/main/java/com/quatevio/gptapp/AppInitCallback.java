package com.quatevio.gptapp;

import app.chat.AppUtils;
import util.DispatchRunnable;

public final class AppInitCallback implements AdsInitializer.InitCallback {
    public final GptApp app;

    public AppInitCallback(GptApp app) {
        this.app = app;
    }

    @Override
    public final void onInitialized() {
        AppLog.info("GptApp", "Applovin SDK initialized.");
        app.appOpenManager = new AppOpenManager(app);
        // On a first run with the referrer still being fetched, the ad is skipped unless remote
        // config allows it. Every path that shows no ad sets storageReady and rechecks init, so
        // startup never waits on an ad.
        if (app.fetchingReferrer && !AppUtils.remoteConfig.getBoolean("show_app_open_ad_on_1st_run")) {
            AppLog.info("GptApp", "Not showing app open ad since this is the first run.");
            app.storageReady = true;
            GptApp.checkInitCompletion(app);
        }
        else {
            if (app.appOpenManager.canShowAd()) {
                AppOpenManager manager = app.appOpenManager;
                AppOpenManager.AdCallback callback = new AppOpenManager.AdCallback() {};
                // Ad state: 1 = not loaded, 2 = loading, 3 = ready.
                int state = manager.adState;
                if (state == 3) {
                    AppLog.info("AppOpenManager", "displayAdWhenReady: Ad is ready. Displaying it.");
                    manager.appOpenAd.showAd();
                    AppLog.info("GptApp", "App open ad has been shown.");
                }
                else {
                    // Only state 1 starts a load. In state 2 a load is already running, so this
                    // call just waits for it.
                    if (state == 1) {
                        AppLog.info("AppOpenManager", "displayAdWhenReady: Starting ad load.");
                        manager.adState = 2;
                        manager.appOpenAd.loadAd();
                    }
                    AppLog.info("AppOpenManager", "displayAdWhenReady: Will show ad after it's loaded.");
                    manager.adCallback = callback;
                    // Cancelling first keeps a single timeout pending, restarted from this call.
                    manager.timeoutTimer.cancel();
                    manager.timeoutTimer.schedule(7000, new DispatchRunnable(manager, 2));
                }
            }
            else {
                AppLog.info("GptApp", "AppOpenManager says I should not show ad.");
                app.storageReady = true;
                GptApp.checkInitCompletion(app);
            }
        }
    }

    @Override
    public final void onInitFailure() {
        AppLog.warn("GptApp", "Apploving SDK threw an exception.");
        // An SDK failure still lets startup finish, only without an ad.
        app.storageReady = true;
        GptApp.checkInitCompletion(app);
    }

    @Override
    public final void onTimeout() {
        AppLog.warn("GptApp", "Apploving SDK init timed out.");
        app.storageReady = true;
        GptApp.checkInitCompletion(app);
    }
}
