// Stand-in for the AppLovin MAX SDK's MaxAdFormat (not served here): the banner formats the app
// names, with their sizes in dp.
package com.applovin.mediation;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {
    /**
     * Banner formats only; MAX's MaxAdFormat also defines INTERSTITIAL, REWARDED, NATIVE and
     * APP_OPEN.
     */
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", 728, 90);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250);

    private final String label;
    private final int width, height;

    private MaxAdFormat(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public AppLovinSdkUtils.Size getSize() {
        return new AppLovinSdkUtils.Size(width, height);
    }

    /**
     * The size of an adaptive banner as wide as the activity's display: the format's aspect ratio
     * scaled to that width, its height kept between the format's height and 90 dp.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthDp = Math.round(metrics.widthPixels / metrics.density);
        int scaled = Math.round((float) widthDp * height / width);
        return new AppLovinSdkUtils.Size(widthDp, Math.max(height, Math.min(90, scaled)));
    }

    @Override
    public String toString() {
        return label;
    }
}
