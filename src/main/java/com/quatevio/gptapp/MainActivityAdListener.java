/*
 * Links interstitial display events to MainActivity: a shown ad is only logged, and once it is
 * hidden the activity is asked to load the next interstitial.
 */
package com.quatevio.gptapp;

public final class MainActivityAdListener implements InterstitialAdManager.DisplayCallback {
    public final MainActivity activity;

    public MainActivityAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDisplayed() {
        AppLog.log("MainActivity", "Interstitial ad displayed.");
    }

    @Override
    public void onHidden() {
        AppLog.log("MainActivity", "Interstitial ad has been hidden. Loading another.");
        activity.loadInterstitialAd();
    }
}
