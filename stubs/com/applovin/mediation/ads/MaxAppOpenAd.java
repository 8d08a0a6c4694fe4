// Stand-in for the AppLovin MAX SDK's MaxAppOpenAd (not served here): a full-screen ad whose
// loads report no fill (see AdSlot). Test hooks: set fillNetwork to make loads succeed from that
// network; after showAd(), userClick() and userClose() act as the user on the shown ad.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;

/**
 * Lacks isReady() and destroy(), which MAX's MaxAppOpenAd has.
 */
public class MaxAppOpenAd {
    /** Test hook: the network that fills each load; null (the default) answers no fill. */
    public static String fillNetwork;

    private final AdSlot slot;

    public MaxAppOpenAd(String adUnitId, Context context) {
        slot = new AdSlot(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        slot.listener = listener;
    }

    public void loadAd() {
        slot.load(fillNetwork);
    }

    public void showAd() {
        slot.show();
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
