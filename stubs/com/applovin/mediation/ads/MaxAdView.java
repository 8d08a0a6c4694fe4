// Stand-in for the AppLovin MAX SDK's MaxAdView (not served here): a banner, a real FrameLayout so
// layouts and the app's MaxBanner can hold it, whose loads report no fill (see AdSlot). Test hook:
// set fillNetwork to make loads succeed from that network. There is no refresh timer; the
// auto-refresh state is kept in autoRefresh for tests to read.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    /** Test hook: the network that fills each load; null (the default) answers no fill. */
    public static String fillNetwork;

    public boolean autoRefresh = true;
    private final Map<String, String> extras = new HashMap<>();
    private final AdSlot slot;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    /**
     * The format is ignored here, while MAX's MaxAdView loads ads of the format it is given.
     */
    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        slot = new AdSlot(adUnitId);
    }

    public void setListener(MaxAdViewAdListener listener) {
        slot.listener = listener;
    }

    /** Kept with the ad view, as a load request would carry them; no ad server here reads them. */
    public void setExtraParameter(String key, String value) {
        extras.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        slot.localExtras.put(key, value);
    }

    public void loadAd() {
        slot.load(fillNetwork);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void destroy() {
        slot.destroy();
        removeAllViews();
    }
}
