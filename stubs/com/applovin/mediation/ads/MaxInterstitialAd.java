// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd (not served here): a full-screen ad whose
// loads report no fill (see AdSlot). Test hooks: set fillNetwork to make loads succeed from that
// network; after showAd(), userClick() and userClose() act as the user on the shown ad.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    /** Test hook: the network that fills each load; null (the default) answers no fill. */
    public static String fillNetwork;

    private final AdSlot slot;

    public MaxInterstitialAd(String adUnitId, Context context) {
        slot = new AdSlot(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        slot.listener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        slot.localExtras.put(key, value);
    }

    public void loadAd() {
        slot.load(fillNetwork);
    }

    public boolean isReady() {
        return slot.ready != null && !slot.destroyed;
    }

    public void showAd() {
        slot.show();
    }

    public void destroy() {
        slot.destroy();
    }

    /** Test hook: the user taps the shown ad. */
    public void userClick() {
        slot.click();
    }

    /** Test hook: the user closes the shown ad, which reports onAdHidden. */
    public void userClose() {
        slot.close();
    }
}
