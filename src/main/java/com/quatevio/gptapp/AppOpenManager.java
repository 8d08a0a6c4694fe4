/*
 * Manages one AppLovin MAX app-open ad for the process: it loads the ad, keeps it for up to four
 * hours, and decides whether it may be shown when the app comes to the foreground. adState moves
 * from NONE to LOADING in loadAdWithTimeout, then to READY or back to NONE through the load
 * listener callbacks, and returns to NONE once the ad is displayed, fails to display or is hidden.
 * A fresh load starts after a display failure or after hiding. Process ON_START events drive the
 * cycle, and canShowAd gates display on a subscription, a preference, ad age, the launch intent
 * and a minimum interval stored in SharedPreferences. When a callback is set, a hidden ad or a
 * failed load marks ad work done on the GptApp and asks it to check whether initialization is
 * complete.
 */
package com.quatevio.gptapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAppOpenAd;

import app.chat.AppOpenRunnable;
import app.chat.AppUtils;
import app.chat.DelayedTask;

public class AppOpenManager implements LifecycleObserver, MaxAdListener {
    private static final String tag = "AppOpenManager";
    public final Context appContext;
    public MaxAppOpenAd appOpenAd;
    public final SharedPreferences prefs;
    public int adState;    // One of the AD_ constants
    /**
     * While non-null, a loaded ad is shown at once, and the hidden and load-failed events finish
     * app initialization through it and then clear it, so each of those completions happens once.
     */
    public AdCallback callback;
    /**
     * Guards a load in progress: while it runs, loadAdWithTimeout will not start another load.
     * Both load outcomes cancel it.
     */
    public final DelayedTask loadTimer;
    public static final int
        AD_NONE = 1,        // No ad has been loaded.
        AD_LOADING = 2,
        AD_READY = 3;
    /**
     * Time of the last successful load, measured from construction until the first ad arrives.
     * Both the four-hour freshness check and canShowAd's staleness check read it.
     */
    public long adLoadTime;
    /**
     * Static, so it is shared by every instance and is readable without a manager reference. It is
     * true between onAdDisplayed and onAdHidden.
     */
    public static boolean isAdShowing = false;
    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms.
     */
    private static final long AD_TTL = 4L * 60L * 60L * 1000L;    // Ad TTL in ms (4 hours)

    /**
     * Has no methods; the code below only tests it for null and casts it to AppInitCallback.
     */
    public interface AdCallback {
    }

    public AppOpenManager(GptApp app) {
        appContext = app.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        adState = AD_NONE;
        callback = null;
        loadTimer = new DelayedTask();
        // Starting the clock here means canShowAd treats the ad as stale four hours after
        // construction, even if no ad has loaded yet.
        adLoadTime = System.currentTimeMillis();

        // Register to be notified of lifecycle changes of the process.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Instantiate the app open ad object.
        appOpenAd = new MaxAppOpenAd("YOUR_APP_OPEN_AD_UNIT_ID", appContext);
        appOpenAd.setListener(this);

        // addObserver brings a new observer up to the current lifecycle state at once. If the
        // process is already started, onStart runs before appOpenAd is assigned, and the null
        // guard in loadAdWithTimeout skips that call. This explicit call then starts the first
        // load.
        loadAdWithTimeout();
    }

    public final void loadAdWithTimeout() {
        //-------------------------------------------------------------------------
        // Calls appOpenAd.loadAd() or checks a timer if the ad was already loading.

        if (appOpenAd == null) {
            AppLog.debug(tag, "_appOpenAd is null in loadADwithTimeout().");
            return;
        }

        // A ready ad loaded 3 hours ago is kept. One loaded 5 hours ago (18,000,000 ms, above
        // 14,400,000) falls through to the reload branch below.
        if (adState == AD_READY && System.currentTimeMillis() - adLoadTime < AD_TTL) {
            // Don't load a new ad if we've fetched one recently.
            AppLog.log(tag, "Not loading an ad because one is ready and less then 4 hours old.");
            return;
        } else if (adState == AD_LOADING && loadTimer.running) {
            AppLog.log(tag, "Not starting a new ad load because one is in progress.");
            return;
        } else if ((adState == AD_READY) || (adState == AD_NONE)) {
            AppLog.log(tag, "Starting ad load.");
            adState = AD_LOADING;
            appOpenAd.loadAd();
        } else {
            // Reached only in the LOADING state with no running timer: no new load is requested,
            // but the timer below is restarted.
            AppLog.log(tag, "Ad is currently loading. Starting the timer.");
        }

        // Start a timer for 120 seconds. This method may have also been called if
        // adState is AD_LOADING.
        loadTimer.cancel();
        // Cancelling first leaves exactly one pending timer. It is restarted both for a new load
        // and for a load whose timer had lapsed.
        loadTimer.start(120000, new AppOpenRunnable(this, 1));
    }

    /**
     * Checks run in a fixed order and the first failing one returns false. Only the staleness
     * check changes state.
     */
    public final boolean canShowAd() {
        //------------------------------------------------------------------
        // Returns true if the app open ad can be displayed right now.

        if (BucketManager.hasSubscriptionBuckets()) {
            AppLog.log(tag, "Not showing app open ad due to subscription.");
            return false;
        }

        // When the disable_speech_rec preference is true, the app-open ad is not shown.
        if (prefs.getBoolean("disable_speech_rec", false)) {
            AppLog.log(tag, "Not showing app open ad due to disable setting.");
            return false;
        }

        long ts = System.currentTimeMillis();

        // A stale ad is dropped to NONE before reloading. Otherwise loadAdWithTimeout could see it
        // as still ready.
        if (ts - adLoadTime > AD_TTL) {
            AppLog.log(tag, "Not showing ad that is too old. Load time: " + AppUtils.formatTimestamp(adLoadTime));
            adState = AD_NONE;
            loadAdWithTimeout();
            return false;
        }

        // Any launch intent blocks the ad unless its data URI contains from_tip_notification/. An
        // intent with no data also blocks it.
        if (GptApp.launchIntent!=null && (GptApp.launchIntent.getData()==null ||
                !GptApp.launchIntent.getData().toString().contains("from_tip_notification/"))) {
            // The app was launched with an intent.
            // The exception is for tip notifications.
            AppLog.log(tag, "Not showing ad due to incoming Intent.");
            return false;
        }

        // The remote value is in minutes, so 30 becomes 1,800,000 ms.
        long interval = 60000L *
                AppUtils.remoteConfig.getLong("app_open_ad_interval");
        long nextDisplayTime = prefs.getLong("last_app_open_ad",0) + interval;

        AppLog.log(tag, "Last fullscreen ad: " +
                AppUtils.formatTimestamp(prefs.getLong("last_app_open_ad",0)));

        // Equality counts as due. With the last ad at 1,000,000 and a 1,800,000 ms interval, the
        // ad is allowed from 2,800,000 on. With nothing stored, the default of 0 makes the due
        // time long past.
        if (ts < nextDisplayTime) {
            AppLog.log(tag, "Not showing app open ad. Will display one after: " +
                    AppUtils.formatTimestamp(nextDisplayTime));
            return false;
        } else {
            AppLog.log(tag, "App open ad can show. Time is after next display time: " +
                    AppUtils.formatTimestamp(nextDisplayTime));
            return true;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        //------------------------------------------------------------------------------------
        // Called when the app has entered the foreground.

        AppLog.debug(tag, "Lifecycle onStart() called. Ad Load State: " +
                io.grpc.channelz.v1.b_2.w(adState));

        // LOADING re-enters loadAdWithTimeout, which only restarts the timer if it has lapsed.
        // READY defers to a runnable. NONE starts a load.
        switch (adState) {

            case AD_LOADING:
                // The ad was still loading when the app went into the background.
                AppLog.log(tag, "Ad is currently loading.");
                loadAdWithTimeout();
                break;

            case AD_READY:
                // new Handler() uses the calling thread's looper, which is the main thread for
                // process lifecycle events. The runnable therefore runs after onStart returns.
                new Handler().post(new AppOpenRunnable(this, 0));
                break;

            default:
                AppLog.log(tag, "Loading new ad.");
                loadAdWithTimeout();
                break;
        }
    }

    @Override
    public final void onAdLoaded(@NonNull MaxAd maxAd) {
        AppLog.log(tag, "App open ad loaded. Network: " + maxAd.getNetworkName());
        AppUtils.logAnalyticsEvent("AppOpenAdLoaded",null,null);

        // Recording the load time here restarts the four-hour freshness window. Cancelling the
        // timer ends the load guard.
        adState = AD_READY;
        adLoadTime = System.currentTimeMillis();
        loadTimer.cancel();

        // With a callback pending, the ad is shown straight away instead of waiting for the next
        // ON_START.
        if (this.callback != null) {
            AppLog.log(tag, "A callback is defined. Showing ad.");
            appOpenAd.showAd();
            AppLog.log("GptApp", "App open ad has been shown.");
        }
    }

    @Override
    public final void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
        AppLog.log(tag, "App open load failed. " + maxError.getCode() + " / " +
                maxError.getMessage());
        AppUtils.logAnalyticsEvent("AppOpenAdLoadFailed", null, null);

        // The waterfall can be null, so per-network details are logged only when it is present.
        if (maxError.getWaterfall() != null) {
            for (MaxNetworkResponseInfo r : maxError.getWaterfall().getNetworkResponses()) {
                AppLog.log(tag, "Network: " + r.getMediatedNetwork().getName() +
                        "\n  - Ad Load State: " + r.getAdLoadState());
                if (r.getError() != null) {
                    AppLog.log(tag, "  - Error: " + r.getError());
                }
            }
        }
        // NONE with no running timer lets the next ON_START or loadAdWithTimeout call start a new
        // load.
        adState = AD_NONE;
        loadTimer.cancel();

        if (this.callback != null) {
            AppLog.log(tag, "Callback is defined. Calling load failure method.");
            AppLog.log("GptApp", "App open ad failed to load.");
            // The callback must be an AppInitCallback; any other AdCallback type fails this cast.
            GptApp app = ((AppInitCallback) this.callback).app;
            app.adsDone = true;
            GptApp.checkForInitCompletion(app);
            // Clearing the callback makes later ad events leave app initialization alone.
            this.callback = null;
        }
    }

    @Override
    public final void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
        AppLog.error("AppOpenManager","App Open Display Failed",
                "App open display failed. " + maxError.getCode() + " / " +
            maxError.getMessage());
        AppUtils.logAnalyticsEvent("AppOpenDisplayFailed", null, null);

        // The unshown ad is discarded and a replacement load starts. The callback is left as it
        // is.
        adState = AD_NONE;
        loadAdWithTimeout();
    }

    @Override
    public final void onAdDisplayed(@NonNull MaxAd maxAd) {
        AppLog.log(tag, "App open ad displayed. Network: " + maxAd.getNetworkName());
        AppUtils.logAnalyticsEvent("AppOpenAdDisplayed", null, null);

        adState = AD_NONE;
        // This timestamp is what canShowAd adds the remote interval to. It is written when the ad
        // appears, not when it is dismissed.
        prefs.edit().putLong("last_app_open_ad", System.currentTimeMillis()).apply();
        isAdShowing = true;
    }

    @Override
    public final void onAdHidden(@NonNull MaxAd maxAd) {
        AppLog.log(tag, "App open ad hidden. Network: " + maxAd.getNetworkName());
        // The reload starts before the callback runs, so a fresh ad is already loading when
        // initialization continues.
        adState = AD_NONE;
        loadAdWithTimeout();
        isAdShowing = false;

        if (this.callback != null) {
            AppLog.log("GptApp", "App open ad has been hidden.");
            GptApp app = ((AppInitCallback) this.callback).app;
            app.adsDone = true;
            GptApp.checkForInitCompletion(app);
            this.callback = null;
        }
    }

    @Override
    public final void onAdClicked(@NonNull MaxAd maxAd) {
        // Clicks only produce a log line, and only while a callback is pending.
        if (this.callback != null) {
            AppLog.log("GptApp", "App open ad has been tapped.");
        }
    }

}
