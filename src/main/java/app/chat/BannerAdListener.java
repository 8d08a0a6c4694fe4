/*
 * Receives AppLovin MAX banner events for one MaxBanner, logs each one under the "MaxBanner" tag,
 * and sends analytics events for loads, displays and failures. Load and display both check
 * banner.shouldShowAds() and the banner's visibility. When ads are not wanted or the view is not
 * visible, they stop auto refresh on the banner's adView, and when ads are not wanted they also
 * hide the banner. A failed load hides the banner and, when the error carries waterfall info, logs
 * each mediated network's load state and error.
 */
package app.chat;

import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.MaxBanner;

import java.util.List;

public final class BannerAdListener implements MaxAdViewAdListener {
    /**
     * The banner whose adView, visibility and shouldShowAds() answer every callback reads; it is
     * fixed at construction.
     */
    public final MaxBanner banner;

    public BannerAdListener(MaxBanner banner) {
        this.banner = banner;
    }

    @Override
    public final void onAdCollapsed(MaxAd ad) {
        AppLog.log("MaxBanner", "onAdCollapsed()");
    }

    @Override
    public final void onAdDisplayFailed(MaxAd ad, MaxError error) {
        AppLog.log("MaxBanner", "onAdLoadFailed(): " + ad.getNetworkName() + " / " + error.getCode() + " / " + error.getMessage());
        AppUtils.logAnalyticsEvent("BannerAdDisplayFailed", null, null);
    }

    @Override
    public final void onAdDisplayed(MaxAd ad) {
        AppLog.log("MaxBanner", "onAdDisplayed(); Network: " + ad.getNetworkName());
        AppUtils.logAnalyticsEvent("BannerAdDisplayed", null, null);
        // This check runs after the analytics event, so the display is still counted even when the
        // ad is then hidden.
        if (!this.banner.shouldShowAds()) {
            AppLog.log("MaxBanner", "Ad should not be showing. Hiding it.");
            MaxBanner.hideBanner(this.banner);
            this.banner.adView.stopAutoRefresh();
        }

        // Stop refreshing while the banner is not visible.
        if (this.banner.getVisibility() != View.VISIBLE) {
            AppLog.log("MaxBanner", "Stopping auto refresh because the view is invisilb.e");
            this.banner.adView.stopAutoRefresh();
        }
    }

    @Override
    public final void onAdExpanded(MaxAd ad) {
        AppLog.log("MaxBanner", "onAdExpanded()");
    }

    @Override
    public final void onAdHidden(MaxAd ad) {
        AppLog.log("MaxBanner", "onAdHidden(); Network: " + ad.getNetworkName());
        // A hidden ad stops refresh here, and none of these callbacks restarts it.
        this.banner.adView.stopAutoRefresh();
    }

    @Override
    public final void onAdLoadFailed(String adUnitId, MaxError error) {
        AppLog.log("MaxBanner", "onAdLoadFailed(): " + adUnitId + " / " + error.getCode() + " / " + error.getMessage());
        AppUtils.logAnalyticsEvent("BannerAdLoadFailed", null, null);
        // No ad to show: the empty banner takes no room.
        MaxBanner.hideBanner(this.banner);
        MaxAdWaterfallInfo waterfallInfo = error.getWaterfall();
        // getWaterfall() can be null, in which case only the hide above takes effect and no
        // per-network detail is logged.
        if (waterfallInfo == null)
            return;
        List<MaxNetworkResponseInfo> response = waterfallInfo.getNetworkResponses();
        for (int i = 0; i < response.size(); i++) {
            MaxNetworkResponseInfo info = response.get(i);
            AppLog.log("MaxBanner", "Network: " + info.getMediatedNetwork().getName() + "\n  - Ad Load State: " + info.getAdLoadState());
            if (info.getError() != null)
                AppLog.log("MaxBanner", "  - Error: " + info.getError());
        }
    }

    @Override
    public final void onAdLoaded(MaxAd ad) {
        AppLog.log("MaxBanner", "onAdLoaded(); Network: " + ad.getNetworkName());
        AppUtils.logAnalyticsEvent("BannerAdLoaded", null, null);
        // These are the same two checks as in onAdDisplayed, made again at load time; when ads are
        // off and the view is also hidden, both branches call stopAutoRefresh.
        if (!this.banner.shouldShowAds()) {
            AppLog.log("MaxBanner", "Ad should not be showing. Hiding it.");
            MaxBanner.hideBanner(this.banner);
            this.banner.adView.stopAutoRefresh();
        }

        // Stop refreshing while the banner is not visible.
        if (this.banner.getVisibility() != View.VISIBLE) {
            AppLog.log("MaxBanner", "Stopping auto refresh because the view is invisilb.e");
            this.banner.adView.stopAutoRefresh();
        }
    }

    @Override
    public final void onAdClicked(MaxAd ad) {
        AppLog.log("MaxBanner", "onAdClicked(); Network: " + ad.getNetworkName());
    }
}
