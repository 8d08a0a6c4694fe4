package com.quatevio.gptapp;

import app.chat.AppOpenRunnable;
import app.chat.AppUtils;

/**
 * Continues start-up once ads are initialized. While start-up waits for the app-open ad, this is
 * also the ad callback AppOpenManager holds, so the ad's end can resume start-up.
 */
public final class AppInitCallback implements AdsInitializer.InitCallback, AppOpenManager.AdCallback {
    public final GptApp app;

    public AppInitCallback(GptApp app) {
        this.app = app;
    }

    @Override
    public final void onInitialized() {
        AppLog.log("GptApp", "Applovin SDK initialized.");
        app.appOpenManager = new AppOpenManager(app);
        // On a first run with the referrer still being fetched, the ad is skipped unless remote
        // config allows it. Every path that shows no ad sets adsDone and rechecks init, so
        // startup never waits on an ad.
        if (app.fetchingReferrer && !AppUtils.remoteConfig.getBoolean("show_app_open_ad_on_1st_run")) {
            AppLog.log("GptApp", "Not showing app open ad since this is the first run.");
            app.adsDone = true;
            GptApp.checkForInitCompletion(app);
        }
        else {
            if (app.appOpenManager.canShowAd()) {
                AppOpenManager manager = app.appOpenManager;
                int state = manager.adState;
                if (state == AppOpenManager.AD_READY) {
                    AppLog.log("AppOpenManager", "displayAdWhenReady: Ad is ready. Displaying it.");
                    manager.appOpenAd.showAd();
                    AppLog.log("GptApp", "App open ad has been shown.");
                }
                else {
                    // Only state 1 starts a load. In state 2 a load is already running, so this
                    // call just waits for it.
                    if (state == AppOpenManager.AD_NONE) {
                        AppLog.log("AppOpenManager", "displayAdWhenReady: Starting ad load.");
                        manager.adState = AppOpenManager.AD_LOADING;
                        manager.appOpenAd.loadAd();
                    }
                    AppLog.log("AppOpenManager", "displayAdWhenReady: Will show ad after it's loaded.");
                    manager.callback = this;
                    // Cancelling first keeps a single timeout pending, restarted from this call.
                    manager.loadTimer.cancel();
                    manager.loadTimer.start(7000, new AppOpenRunnable(manager, 2));
                }
            }
            else {
                AppLog.log("GptApp", "AppOpenManager says I should not show ad.");
                app.adsDone = true;
                GptApp.checkForInitCompletion(app);
            }
        }
    }

    @Override
    public final void onInitFailure() {
        AppLog.warn("GptApp", "Apploving SDK threw an exception.");
        // An SDK failure still lets startup finish, only without an ad.
        app.adsDone = true;
        GptApp.checkForInitCompletion(app);
    }

    @Override
    public final void onTimeout() {
        AppLog.warn("GptApp", "Apploving SDK init timed out.");
        app.adsDone = true;
        GptApp.checkForInitCompletion(app);
    }
}
