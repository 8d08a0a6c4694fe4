package com.quatevio.gptapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.chat.AppUtils;
import app.chat.BucketDao;

/**
 * Base class for the app's fragments.  It logs fragment lifecycle events and holds code
 * shared by every fragment.
 */
public class BaseFragment extends Fragment {

    // The tag for log messages.
    public String tag;
    // The parent activity.
    public BaseActivity activity;
    // The fragment's last orientation (portrait vs. landscape); set in onCreate() and onConfigurationChanged().
    public int lastOrientation;
    // Reference to the child fragment manager.
    public FragmentManager childFragments;
    // Shared preferences for this app.
    public SharedPreferences prefs;
    // Set to TRUE if the screen has been forced into portrait mode.
    public boolean forcePortrait = false;

    /**
     * Forces the screen into portrait mode. Does nothing if the screen size is large or larger.
     */
    public final void forcePortraitOrientation() {
        // The mask keeps only the size bits. Large and extra-large screens fall through and keep
        // rotating.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_UNDEFINED || screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // onPause() reads this flag to restore SCREEN_ORIENTATION_USER, so a portrait lock
            // never outlives the fragment's resumed period.
            forcePortrait = true;
            AppLog.log(tag, "Forcing portrait orientation.");
        }
    }

    // Banner ad object.
    public MaxBanner bannerAd;

    // Tries to display an interstitial ad, if the user hasn't purchased and the timing is
    // right.
    public final void maybeShowInterstitialAd() {
        InterstitialAdManager interstitialManager;
        // Any host other than MainActivity returns here before the callback is touched.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            interstitialManager = mainActivity.interstitial;
        } else {
            // Right now, we're not doing interstitial ads anywhere except the Main Activity.
            return;
        }

        // The display callback is replaced on every call, even when no ad ends up being shown.
        interstitialManager.displayCallback = new MainActivityAdListener((MainActivity) activity);

        // When this returns false, no ad is shown.
        if (!interstitialManager.shouldShowAds()) {
            AppLog.log("MaxInterstitial", "Not showing ad due to user purchased.");
            return;
        }

        boolean display = true;

        // Halt showing the ad if we've shown one recently. The number of minutes required
        // between ads is configured in remote config.
        long min_between_ads = AppUtils.remoteConfig.getLong("app_open_ad_interval");
        // Minutes to milliseconds, for example 30 gives 30 * 60 * 1000 = 1,800,000 ms.
        long min_between_ads_ms = min_between_ads * 60L * 1000;
        // With no saved timestamp this is 0, so the next allowed time is already past and the
        // first ad can show.
        long last_app_open_shown = interstitialManager.prefs.getLong("last_app_open_ad", 0);
        long next_app_open_ad = last_app_open_shown + min_between_ads_ms;
        if (System.currentTimeMillis() < next_app_open_ad) {
            display = false;
            AppLog.log("MaxInterstitial", "Not yet time for an interstitial. Next display time: " + AppUtils.formatTimestamp(next_app_open_ad));
        }

        if (!display) {
            AppLog.log("MaxInterstitial", "Not showing because it's too soon since the last ad.");
        } else if (!interstitialManager.interstitialAd.isReady()) {
            AppLog.log("MaxInterstitial", "Not showing ad because it's not loaded yet.");
        } else {
            interstitialManager.interstitialAd.showAd();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The tag is set here, before onCreate(), so every lifecycle log has it.
        this.tag = AppLog.tagFor(this);
        AppLog.verbose(tag, "onAttach() called.");
        // The host must be a BaseActivity, or this cast throws.
        activity = (BaseActivity) getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        childFragments = getChildFragmentManager();
    }

    @Override
    public final void onDetach() {
        AppLog.verbose(tag,"onDetach() called.");
        super.onDetach();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.verbose(tag, "onCreate() called.");
        // This is the baseline that onConfigurationChanged() compares against.
        lastOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLog.verbose(tag, "onViewCreated() called.");
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        AppLog.verbose(tag, "onViewStateRestored() called.");
    }

    @Override
    public final void onStart() {
        super.onStart();
        AppLog.verbose(tag, "onStart() called.");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.verbose(tag, "onResume() called.");

        GptApp app = (GptApp) activity.getApplication();

        // Nothing is synced until a device_id is stored and app init has finished.
        if (prefs.contains("device_id") && app.isInitComplete()) {
            // If we're not already refreshing bucket list, and it's time to do so, then do it now.
            long now = System.currentTimeMillis();
            boolean syncing_buckets = false;
            // Buckets with next_fill_up of 0 are excluded. Only refill times already past are
            // matched.
            Cursor cursor = BucketDao.queryBuckets("next_fill_up<? and next_fill_up>0", null, new String[]{String.valueOf(now)});
            if (cursor.getCount() > 0 && !BucketManager.refreshInProgress) {
                syncing_buckets = true;
                AppLog.log("BucketManager", "One or more buckets has a refill date in the past. Checking for updates...");
                BucketManager.refreshBuckets(null);
                cursor.close();
            } else {
                cursor.close();
            }

            // Check if it's been 12 hours since we talked to Google Play on this device, and sync the current
            // purchase status if we haven't.
            if (!syncing_buckets) {
                // 12 * 60 * 60 * 1000 = 43,200,000 ms. A missing timestamp reads as 0, so the
                // first check always syncs.
                if (System.currentTimeMillis() - prefs.getLong("last_google_play_sync", 0) >
                        12 * 60L * 60 * 1000) {
                    AppLog.log(tag, "It's time to sync purchase status with Google Play.");
                    GooglePlayBilling.refreshBilling(activity, null);
                }
            }
        }

        if (bannerAd != null) {
            bannerAd.onResumeAds();
        }
    }

    /**
     * Attaches a banner ad.
     * @param rootView  The fragment's root view.
     * @param adUnitID  The ad unit to display.
     */
    public final void attachBanner(View rootView, String adUnitID) {
        bannerAd = rootView.findViewById(R.id.adview);
        if (bannerAd != null) {
            bannerAd.initAdUnit(adUnitID);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Only orientation changes reload the banner. Other configuration changes just go to
        // super.
        if (lastOrientation != newConfig.orientation) {
            AppLog.verbose(AppLog.tagFor(this),
                    "Screen rotated. Is portrait? " +
                            (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT));
            // Reload the banner ad for the new orientation, unless an ad is still loading.
            if (bannerAd != null && bannerAd.getVisibility() == View.VISIBLE) {
                MaxBanner banner = bannerAd;
                AppLog.log("MaxBanner", "onOrientationChange called. State: ".concat(io.grpc.channelz.v1.b_2.B(banner.state)));
                int state = banner.state;
                // In these states the existing ad view is destroyed before a new load starts.
                if (state == MaxBanner.STATE_ADVIEW_CREATED || state == MaxBanner.STATE_LOADED) {
                    banner.adView.destroy();
                }
                // While the ad view is being created no reload is started, and only a warning is logged.
                if (banner.state != MaxBanner.STATE_ADVIEW_CREATING) {
                    banner.state = MaxBanner.STATE_UNINITIALIZED;
                    banner.adLoaded = false;
                    banner.initAdUnit(banner.adUnitId);
                } else {
                    AppLog.warn("MaxBanner", "Can't handle orientation change while Amazon ad is loading.");
                }
            }
            // Updated even when there is no visible banner, so the next change compares against
            // the current orientation.
            lastOrientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onPause() {
        AppLog.verbose(tag, "onPause() called. _forcePortrait? " + forcePortrait);
        // The portrait lock is dropped on every pause. forcePortraitOrientation() has to be called
        // again to reapply it.
        if (forcePortrait) {
            AppLog.log(tag, "Enabling Rotation");
            forcePortrait = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        if (bannerAd != null) {
            bannerAd.onPauseAds();
        }
        super.onPause();
    }

    @Override
    public final void onStop() {
        AppLog.verbose(tag,"onStop() called.");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        AppLog.verbose(tag,"onDestroyView() called.");
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        AppLog.verbose(tag,"onDestroy() called.");
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        AppLog.verbose(tag,"onSaveInstanceState() called.");
        super.onSaveInstanceState(outState);
    }
}
