/*
 * Abstract base holding the activity for subclasses that implement
 * InterstitialAdManager.FailureCallback; it adds no behaviour of its own.
 */
package com.quatevio.gptapp;

/**
 * MainActivity's interstitial failure callback. It keeps the activity, so a finished load can
 * record its time there; MainActivity supplies the retry.
 */
public abstract class MainActivityAdErrorListener implements InterstitialAdManager.FailureCallback {
    public final MainActivity activity;

    public MainActivityAdErrorListener(MainActivity activity) {
        this.activity = activity;
    }
}
