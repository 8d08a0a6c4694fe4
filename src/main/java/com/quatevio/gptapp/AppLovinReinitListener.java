/*
 * Handles AdsInitializer's re-initialization of AppLovin for an AppOpenManager, writing straight
 * into that manager's fields. On success it builds a fresh MaxAppOpenAd on the manager's app
 * context, makes the manager its listener, marks the state AD_LOADING and starts loading. On
 * failure or timeout it only sets the state to AD_NONE, so no load is started.
 */
package com.quatevio.gptapp;

import com.applovin.mediation.ads.MaxAppOpenAd;

public final class AppLovinReinitListener implements AdsInitializer.InitCallback {
    public final AppOpenManager appOpenManager;

    public AppLovinReinitListener(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    @Override
    public void onInitialized() {
        AppLog.log("AppOpenManager", "AppLovin Re-Init Success", "AppLovin was successfully reinitialized.");
        appOpenManager.appOpenAd = new MaxAppOpenAd("YOUR_APP_OPEN_AD_UNIT_ID", appOpenManager.appContext);
        appOpenManager.appOpenAd.setListener(appOpenManager);
        appOpenManager.adState = AppOpenManager.AD_LOADING;
        appOpenManager.appOpenAd.loadAd();
    }

    @Override
    public void onInitFailure() {
        AppLog.log("AppOpenManager", "AppLovin Re-Init Exception", "Apploving reinitialization failed with an exception.");
        appOpenManager.adState = AppOpenManager.AD_NONE;
    }

    @Override
    public void onTimeout() {
        AppLog.log("AppOpenManager", "AppLovin Re-Init Timeout", "Apploving reinitialization timed out.");
        appOpenManager.adState = AppOpenManager.AD_NONE;
    }

}
