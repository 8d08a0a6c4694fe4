/*
 * Passes the result of an Amazon bid to the MAX interstitial held by InterstitialAdManager, then
 * starts that ad's load. Success stores the DTBAdResponse and failure stores the AdError, each
 * under its own local extra key. Either way loadAd() runs, so the MAX load goes ahead whether or
 * not the bid came back.
 */
package com.quatevio.gptapp;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

public final class AmazonAdCallback implements DTBAdCallback {
    public final InterstitialAdManager interstitial;

    public AmazonAdCallback(InterstitialAdManager interstitialAdManager) {
        this.interstitial = interstitialAdManager;
    }

    @Override
    public void onFailure(AdError adError) {
        AppLog.log("MaxInterstitial", "Amazon ad load failed: " + adError.getCode() + " / " + adError.getMessage());
        interstitial.interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
        interstitial.interstitialAd.loadAd();
    }

    @Override
    public void onSuccess(DTBAdResponse dtbAdResponse) {
        AppLog.log("MaxInterstitial", "Amazon load successful.");
        interstitial.interstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
        interstitial.interstitialAd.loadAd();
    }
}
