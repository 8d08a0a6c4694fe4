package com.quatevio.gptapp;

import app.chat.DelayedTask;

/**
 * MainActivity's interstitial failure callback: a failed or busy load is tried again 3 seconds
 * later.
 */
public final class MainActivityAdErrorListener implements InterstitialAdManager.FailureCallback {
    public final MainActivity activity;

    public MainActivityAdErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        AppLog.log("MainActivity", "Interstitial load failed. Will try again.");
        DelayedTask task = new DelayedTask();
        task.start(3000, activity::loadInterstitialAd);
    }
}
