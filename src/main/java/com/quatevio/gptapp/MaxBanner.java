package com.quatevio.gptapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import app.chat.BannerAdListener;

/** This class manages a MAX banner ad. An Amazon bid is requested before the first MAX load.
    Callers use setVisibility, onPauseAds and onResumeAds to start and stop loading. */
public class MaxBanner extends FrameLayout {
    public Context context;
    public MaxAdView adView;
    public String adUnitId;
    public SharedPreferences prefs;
    private static final String TAG = "MaxBanner";
    /**
     * Set by onPauseAds and cleared by onResumeAds. While it is set, the first load and any
     * reaction to visibility changes wait for onResumeAds.
     */
    public boolean paused;

    // State Variables
    public int state;
    // Cleared when the banner reloads, for example after a rotation.
    public boolean adLoaded;
    /**
     * States advance 1 in the constructor, 2 when creation starts, 3 once the Amazon bid returns,
     * and 4 after loadAd is first called.
     */
    static final int STATE_UNINITIALIZED = 1;  // init() not called yet.
    static final int STATE_ADVIEW_CREATING = 2;  // In the process of creating adView.
    static final int STATE_ADVIEW_CREATED = 3;  // ad view created and hasn't loaded yet.
    static final int STATE_LOADED = 4;  // ad view created, first load done.

    /** The constructor used when inflating from XML. */
    public MaxBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        state = STATE_UNINITIALIZED;
        paused = false;
    }

    /** Initialize this ad unit, passing the ad unit ID. The ad view is created on the first
        call; later calls start the initial load if it has not happened yet. */
    public final void initAdUnit(String adUnitId) {
        // The ID is stored before the ad check, so resumeAdState can call this again later for a
        // banner that returned early.
        AppLog.log(TAG, "init() called with ad unit: " + adUnitId);
        this.adUnitId = adUnitId;

        // Returns with state unchanged, so a later call can still create the ad view.
        if (!shouldShowAds()) {
            AppLog.log(TAG, "Ad will not show, most likely due to purchase.");
            super.setVisibility(View.GONE);
            return;
        }

        super.setVisibility(View.VISIBLE);

        // Later calls skip creation; they only load a view that was created but not yet loaded.
        if(state == STATE_UNINITIALIZED) {
            state = STATE_ADVIEW_CREATING;

            if (this.adUnitId.equals("MAX_MREC_AD_UNIT_ID")) {
                // MREC banner (300x250)
                adView = new MaxAdView(adUnitId, MaxAdFormat.MREC, context);
                // 300x250 dp converted to pixels, e.g. 600x500 at a density of 2.
                int width = AppLovinSdkUtils.dpToPx(context, 300);
                int height = AppLovinSdkUtils.dpToPx(context, 250);
                adView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            } else {
                adView = new MaxAdView(adUnitId, getContext());
                Resources resources = getResources();
                int paddingHt = resources.getDimensionPixelSize(R.dimen.banner_padding_ht);
                if (this.adUnitId.equals("MAX_ADAPTIVE_BANNER_AD_UNIT_ID")) {
                    // Use large adaptive banner ads
                    int height = MaxAdFormat.BANNER.getAdaptiveSize((Activity)context).getHeight();
                    // getAdaptiveSize gives dp, converted here, and the cast requires context to
                    // be an Activity. Other non-MREC IDs keep the ad view's default layout params.
                    height = AppLovinSdkUtils.dpToPx(context, height);
                    adView.setExtraParameter("adaptive_banner", "true");
                    adView.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height));
                }
            }

            adView.setBackgroundColor(Color.TRANSPARENT);
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            // Leaves the ad view as the only child.
            removeAllViews();  // Erase all existing views.
            addView(adView);

            // The Amazon bid size comes from the MAX format: MREC, LEADER on tablets or BANNER on
            // phones. The main banner ID uses its own slot.
            MaxAdFormat format;
            String amazon_slot_id;
            if (this.adUnitId.equals("MAX_MREC_AD_UNIT_ID")) {
                format = MaxAdFormat.MREC;
                amazon_slot_id = "AMAZON_MREC_SLOT_ID";
            } else {
                boolean isTablet = AppLovinSdkUtils.isTablet(context.getApplicationContext());
                if (isTablet) {
                    format = MaxAdFormat.LEADER;
                    if (this.adUnitId.equals("MAX_MAIN_BANNER_AD_UNIT_ID"))
                        amazon_slot_id = "AMAZON_TABLET_MAIN_SLOT_ID";
                    else
                        amazon_slot_id = "AMAZON_TABLET_OTHER_SLOT_ID";
                } else {
                    format = MaxAdFormat.BANNER;
                    if (this.adUnitId.equals("MAX_MAIN_BANNER_AD_UNIT_ID"))
                        amazon_slot_id = "AMAZON_PHONE_MAIN_SLOT_ID";
                    else
                        amazon_slot_id = "AMAZON_PHONE_OTHER_SLOT_ID";
                }
            }

            AppLovinSdkUtils.Size adSize = format.getSize();
            DTBAdSize dtbAdSize = new DTBAdSize(adSize.getWidth(), adSize.getHeight(), amazon_slot_id);

            DTBAdRequest adRequest = new DTBAdRequest();
            adRequest.setSizes(dtbAdSize);
            // Both outcomes pass their result to the ad view as a local extra and go on to
            // loadInitialAd, so a failed bid still leads to a MAX load. Until then state stays
            // ADVIEW_CREATING, which resumeAdState ignores.
            adRequest.loadAd(new DTBAdCallback() {
                @Override
                public final void onFailure(@NonNull AdError adError) {
                    // This may happen if no appropriate Amazon ads are available for this slot.
                    // We still want to go ahead and make the ad load request of last resort.
                    AppLog.log(TAG, "Amazon ad load failed: " + adError.getCode() +
                            " / " + adError.getMessage());
                    adView.setLocalExtraParameter("amazon_ad_error", adError);
                    loadInitialAd(MaxBanner.this);
                }

                @Override
                public final void onSuccess(@NonNull DTBAdResponse adResponse) {
                    AppLog.log(TAG, "Amazon load successful.");
                    adView.setLocalExtraParameter("amazon_ad_response", adResponse);
                    loadInitialAd(MaxBanner.this);
                }
            });
        }
        else if (state == STATE_ADVIEW_CREATED && !paused && getVisibility() == View.VISIBLE) {
            // It is possible that we reached this point previously in init(), but didn't start
            // the load because the parent was paused. So it should be OK to load the ad now.
            AppLog.log(TAG, "Starting initial load in init() funciton.");
            adView.loadAd();
            state = STATE_LOADED;
        }
    }

    /** This occurs when real time bidding ad loading from Amazon is finished. */
    public static void loadInitialAd(MaxBanner banner) {
        // The listener is set before any load. State becomes ADVIEW_CREATED even when loading is
        // deferred, so resumeAdState or setVisibility can start it later.
        banner.adView.setListener(new BannerAdListener(banner));
        banner.state = STATE_ADVIEW_CREATED;

        // Don't load ad now if we're paused or not visible.
        if(banner.paused || banner.getVisibility() != View.VISIBLE) return;

        AppLog.log(TAG, "Starting initial ad load.");
        banner.adView.loadAd();
        banner.state = STATE_LOADED;
    }

    /** Pause an ad banner that is on the screen due to the user leaving the parent Activity. */
    public final void onPauseAds() {
        // Auto-refresh is stopped only once loaded; in earlier states the paused flag holds back
        // the first load.
        AppLog.log(TAG, "onPause() called in state: " + io.grpc.channelz.v1.b_2.B(state));
        paused = true;
        if(state == STATE_LOADED) {
            AppLog.log(TAG, "Stopping audio refresh.");
            adView.stopAutoRefresh();
        }
    }

    /** Resumes an ad banner. */
    public final void onResumeAds() {
        AppLog.log(TAG, "onResume() called in state: " + io.grpc.channelz.v1.b_2.B(state));
        paused = false;

        // If ads should not show on resume, the banner is hidden and refresh stopped, but state is
        // kept.
        if (!shouldShowAds()) {
            AppLog.log(TAG, "Ad will not show, most likely due to purchase.");
            super.setVisibility(View.GONE);
            if(state == STATE_LOADED) {
                AppLog.log(TAG, "Ads were previously showing, but are not now.");
                adView.stopAutoRefresh();
            }
            return;
        }

        if(getVisibility() != View.VISIBLE ) {
            // There is no point in resuming if we're not visible.
            return;
        }

        resumeAdState();
    }

    /** Resume showing an ad based on the current state. View visibility must be VISIBLE
        before you call this. */
    public final void resumeAdState() {
        // UNINITIALIZED with a saved ID means an earlier initAdUnit returned at the ad check, so
        // it is retried. ADVIEW_CREATING waits for the Amazon callback, which starts the load.
        switch(state) {
            case STATE_UNINITIALIZED:
                AppLog.warn(TAG, "onResume() called on uniitialzed ad. Possible cause is the user " +
                        "no longer has a purchase that removes ads.");
                if(adUnitId != null) {
                    AppLog.warn(TAG, "Calling init().");
                    initAdUnit(adUnitId);
                }
                else {
                    AppLog.warn(TAG, "No ad unit ID exists due to no prior call to init().");
                }
                break;
            case STATE_ADVIEW_CREATING:
                break;
            case STATE_ADVIEW_CREATED:
                // The ad view exists but the first load has not started yet.
                AppLog.log(TAG, "Starting initial ad load.");
                adView.loadAd();
                state = STATE_LOADED;
                break;
            case STATE_LOADED:
                AppLog.log(TAG, "Resuming auto-refresh.");
                adView.startAutoRefresh();
                break;
        }
    }

   @Override
    public void setVisibility(int newVisibility) {
       // Every request goes through shouldShowAds first, so a banner that should not show stays
       // GONE whatever value is asked for.
       AppLog.log(TAG, "setVisibility: " + newVisibility + "; State: " + io.grpc.channelz.v1.b_2.B(state));


       if(!shouldShowAds()) {
           // Keep the banner hidden if no ads are to be shown.
           super.setVisibility(View.GONE);
           if(state == STATE_LOADED) {
               adView.stopAutoRefresh();
           }
           return;
       }

       // Repeated values return early, which keeps resumeAdState from running twice for one
       // change.
       if(newVisibility == getVisibility()) {
           // No change in visibility, so don't do anything.
           return;
       }

        // The new visibility is applied even while paused; onResumeAds acts on it later.
        super.setVisibility(newVisibility);
        if(paused) {
            // Don't do anything if we're in the background. We'll do things when we resume.
            AppLog.log(TAG, "Ignoring visibility change since parent is paused.");
            return;
        }
       // Going visible resumes or starts loading; going hidden stops auto-refresh.
       if (newVisibility == VISIBLE) {
           resumeAdState();
       }
       else {
           if(state == STATE_LOADED) {
               AppLog.log(TAG, "Stopping audio refresh.");
               adView.stopAutoRefresh();
           }
       }
    }

    /** Hides the banner without going through this class's visibility handling. */
    public static void hideBanner(MaxBanner banner) {
        // Goes through setViewVisibility, so the ad checks and refresh handling in setVisibility
        // are skipped and state is left unchanged.
        banner.setViewVisibility(View.GONE);
    }

    /** This function returns true if ads should be shown. Ads will not be shown if:
        1. The user has a subscription that disables ads.
        2. The "disable_speech_rec" preference is set. */
    public final boolean shouldShowAds() {
        return !BucketManager.hasSubscriptionBuckets()
                && !prefs.getBoolean("disable_speech_rec", false);
    }

    /**
     * Calls FrameLayout's setVisibility directly, past this class's override.
     */
    private void setViewVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
