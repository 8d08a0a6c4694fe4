/*
 * Robolectric tests of the banner, interstitial and app-open ad. A MAX ad class fills a load only
 * while its static fillNetwork is set; the @After method clears all three so no fill leaks between
 * tests.
 */
package com.quatevio.gptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat.AppUtils;

/** Issue 10: banners, interstitials and the app-open ad against the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @BeforeClass
    public static void backend() throws Exception {
        AppRun.startBackend();
    }

    @After
    public void noFill() {
        MaxAdView.fillNetwork = null;
        MaxInterstitialAd.fillNetwork = null;
        MaxAppOpenAd.fillNetwork = null;
    }

    /**
     * Builds a fresh banner with no attributes, initializes it with the ad unit key and idles so
     * posted load callbacks can run before the caller reads the visibility.
     */
    static MaxBanner banner(MainActivity activity) {
        MaxBanner banner = new MaxBanner(activity, null);
        banner.initAdUnit("MAX_MAIN_BANNER_AD_UNIT_ID");
        AppRun.idle();
        return banner;
    }

    @Test
    public void aBannerShowsOnlyWhenFilledAndNeverWithAdsOffOrForASubscriber() {
        AppRun.launchHome();
        MainActivity activity = AppRun.controller.get();
        assertEquals(View.GONE, banner(activity).getVisibility());
        MaxAdView.fillNetwork = "Test";
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        // commit writes the preference synchronously, so the next banner already sees
        // disable_speech_rec as true.
        activity.prefs.edit().putBoolean("disable_speech_rec", true).commit();
        assertEquals(View.GONE, banner(activity).getVisibility());
        activity.prefs.edit().putBoolean("disable_speech_rec", false).commit();
        ContentValues subscription = new ContentValues();
        // A buckets row with source_type 2 marks a subscriber; for it the banner never creates its
        // adView.
        subscription.put("source_type", 2);
        AppUtils.getDatabase().insert("buckets", null, subscription);
        MaxBanner subscriber = banner(activity);
        assertEquals(View.GONE, subscriber.getVisibility());
        assertEquals(null, subscriber.adView);
    }

    @Test
    public void anInterstitialIsLoadedAndShownAfterARequest() {
        MaxInterstitialAd.fillNetwork = "Test";
        HomeFragment home = AppRun.launchHome();
        MainActivity activity = AppRun.controller.get();
        AppRun.settle(() -> activity.interstitial.interstitialAd.isReady());
        assertTrue(activity.lastInterstitialLoadTime > 0);
        home.maybeShowInterstitialAd();
        AppRun.settle(() -> activity.interstitial.adShowing);
        // Showing the interstitial also writes the last_app_open_ad timestamp.
        assertTrue(AppRun.app().preferences.getLong("last_app_open_ad", 0) > 0);
    }

    @Test
    public void theAppOpenAdShowsAtStartOnceWithinItsInterval() {
        AppRun.launchHome();
        // The first launch runs with no fill; restart then brings the process up again over the
        // same preferences, and fill is set only for the second start.
        AppRun.restart();
        MaxAppOpenAd.fillNetwork = "Test";
        AppRun.launchHome();
        AppOpenManager manager = AppRun.app().appOpenManager;
        AppRun.settle(() -> AppOpenManager.isAdShowing);
        assertTrue(AppRun.app().preferences.getLong("last_app_open_ad", 0) > 0);
        manager.appOpenAd.userClose();
        AppRun.settle(() -> AppRun.app().isInitComplete());
        assertFalse(AppOpenManager.isAdShowing);
        // adState reaching 3 is what the test waits for before checking that no second show is
        // allowed within the interval.
        AppRun.settle(() -> manager.adState == 3);
        assertFalse(manager.canShowAd());
    }
}
