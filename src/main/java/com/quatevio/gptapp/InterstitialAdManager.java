/*
 * Wraps one MAX interstitial ad and turns its listener events into flags and two optional
 * callbacks. A load result clears loading and cancels the backoff task; a failure or timeout also
 * calls failureCallback. Display events set adShowing and go to displayCallback. A successful load
 * also records the load time on the MainActivity behind failureCallback. shouldShowAds is the
 * check based on subscription buckets and one preference.
 */
package com.quatevio.gptapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;


import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.List;

import app.chat.AppUtils;
import app.chat.DelayedTask;

/**
 * This is a wrapper class for interstitial ad management in MAX.
 */
public final class InterstitialAdManager implements MaxAdListener {
    public final Activity activity;

    public interface DisplayCallback {
        /**
         * This method is called when an ad was displayed.
         */
        void onDisplayed();

        /**
         * This method is called when an ad was hidden.
         */
        void onHidden();
    }

    public interface FailureCallback {
        /**
         * This method is called when an ad load failure occurs.
         */
        void onFailure();
    }

    public boolean adShowing;  // Is an ad currently being displayed?
    public boolean loading;    // Is an ad being loaded?
    public boolean ready;
    public boolean firstLoad;  // The first load goes through Amazon bidding.
    public DisplayCallback displayCallback;
    public FailureCallback failureCallback;

    public MaxInterstitialAd interstitialAd;

    public final SharedPreferences prefs;
    /**
     * onAdLoaded and onAdLoadFailed both cancel this task, so whatever it was scheduled to do does
     * not run once MAX reports a result.
     */
    public final DelayedTask backoff;

    public InterstitialAdManager(Activity activity) {
        this.activity = activity;
        ready = true;
        // The ad is bound to the Activity passed in, and this object receives all of its events.
        interstitialAd = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", activity);
        interstitialAd.setListener(this);
        adShowing = false;
        loading = false;
        firstLoad = true;
        backoff = new DelayedTask();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Ads show only when there is no subscription bucket and disable_speech_rec is unset.
     */
    public boolean shouldShowAds() {
        boolean subscribed = BucketManager.hasSubscriptionBuckets();
        boolean userDisabled = prefs.getBoolean("disable_speech_rec", false);
        if (subscribed || userDisabled) return false;
        return true;
    }

    /**
     * A load that took longer than its time limit counts as failed, so the failure callback can
     * retry.
     */
    public void onLoadTimeout() {
        AppLog.error("MaxInterstitial", "Interstitial load timed out.");
        loading = false;
        if (failureCallback != null) failureCallback.onFailure();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        AppLog.log("MaxInterstitial", "Interstitial Ad Loaded. Network: " + ad.getNetworkName());
        AppUtils.logAnalyticsEvent("InterstitialAdLoaded", null, null);
        backoff.cancel();
        loading = false;
        // failureCallback is assumed to be a MainActivityAdErrorListener; any other
        // FailureCallback would throw ClassCastException. Its activity's lastInterstitialLoadTime
        // records when this load finished.
        if (failureCallback != null) {
            MainActivityAdErrorListener listener = (MainActivityAdErrorListener) failureCallback;
            AppLog.log("MainActivity", "Interstitial ad loaded.");
            listener.activity.lastInterstitialLoadTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        AppLog.error("MaxInterstitial", "onAdLoadFailed(): " + s + " / " + maxError.getCode() + " / " + maxError.getMessage());
        AppUtils.logAnalyticsEvent("InterstitialAdLoadFailed", null, null);
        backoff.cancel();
        loading = false;
        // The failure callback runs before the waterfall is logged. The method returns early when
        // MAX supplies no waterfall, leaving only the first log line.
        if (failureCallback != null) failureCallback.onFailure();

        // Log ad network statuses
        MaxAdWaterfallInfo waterfallInfo = maxError.getWaterfall();
        if (waterfallInfo == null) return;
        List<MaxNetworkResponseInfo> adNetworks = waterfallInfo.getNetworkResponses();
        for (MaxNetworkResponseInfo info : adNetworks) {
            AppLog.log("MaxInterstitial", "Network: " + info.getMediatedNetwork().getName() +
                    "\n  - Ad Load State: " + info.getAdLoadState());
            if (info.getError() != null) AppLog.log("MaxInterstitial", "  - Error: " + info.getError());
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        AppLog.log("MaxInterstitial", "Interstitial ad clicked.");
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        AppLog.log("MaxInterstitial", "Interstitial ad displayed. Network: " + ad.getNetworkName());
        // Each display stores the current time under last_app_open_ad in the default preferences
        // before adShowing is set.
        prefs.edit().putLong("last_app_open_ad", System.currentTimeMillis()).apply();
        adShowing = true;
        if (displayCallback != null) displayCallback.onDisplayed();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        AppLog.log("MaxInterstitial", "Interstitial ad hidden. Network: " + ad.getNetworkName());
        // adShowing is cleared only here. onAdDisplayFailed only logs, so neither flag nor
        // callback changes on a failed display.
        adShowing = false;
        if (displayCallback != null) displayCallback.onHidden();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        AppLog.error("MaxInterstitial", "onAdDisplayFailed(): " + error.getCode() + " / " + error.getMessage());
    }

}
