// Stand-in internals for the AppLovin MAX SDK's ad classes (not served here): the load and show
// cycle that MaxAppOpenAd, MaxInterstitialAd and MaxAdView share. There is no ad server here, so a
// load answers "no fill" unless a test names a network to fill it (each class's static
// fillNetwork) or an Amazon bid was handed over as the local extra "amazon_ad_response". Every
// callback is posted to the main looper, as the real SDK delivers them.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AdSlot {
    static final int NO_FILL = 204;
    static final int AD_NOT_READY = -24;

    final String adUnitId;
    MaxAdListener listener;
    final Map<String, Object> localExtras = new HashMap<>();
    MaxAd ready;
    MaxAd showing;
    boolean destroyed;

    AdSlot(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    void load(String fillNetwork) {
        // A bid handed over by Amazon fills one load, as a won auction would.
        Object bid = localExtras.remove("amazon_ad_response");
        final String network = fillNetwork != null ? fillNetwork : bid != null ? "APS" : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (network == null) {
                    ready = null;
                    if (listener != null)
                        listener.onAdLoadFailed(adUnitId, new Failure(NO_FILL, "No Fill", adUnitId));
                } else {
                    ready = new Ad(network);
                    if (listener != null) listener.onAdLoaded(ready);
                }
            }
        });
    }

    void show() {
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (ready == null) {
                    if (listener != null) listener.onAdDisplayFailed(new Ad(null),
                            new Failure(AD_NOT_READY, "Attempting to show ad that is not ready", adUnitId));
                    return;
                }
                showing = ready;
                ready = null;
                if (listener != null) listener.onAdDisplayed(showing);
            }
        });
    }

    void click() {
        final MaxAd ad = showing != null ? showing : ready;
        if (ad == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdClicked(ad);
            }
        });
    }

    void close() {
        final MaxAd ad = showing;
        if (ad == null) return;
        showing = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdHidden(ad);
            }
        });
    }

    void destroy() {
        destroyed = true;
        ready = null;
        showing = null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A loaded ad from one network. */
    private final class Ad implements MaxAd {
        private final String network;

        Ad(String network) {
            this.network = network;
        }

        @Override
        public String getNetworkName() {
            return network;
        }
    }

    /** A failed load or show; its waterfall lists no networks, since none is mediated here. */
    private static final class Failure implements MaxError, MaxAdWaterfallInfo {
        private final int code;
        private final String message;
        private final String adUnitId;

        Failure(int code, String message, String adUnitId) {
            this.code = code;
            this.message = message;
            this.adUnitId = adUnitId;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public MaxAdWaterfallInfo getWaterfall() {
            return this;
        }

        @Override
        public List<MaxNetworkResponseInfo> getNetworkResponses() {
            return Collections.emptyList();
        }

        @Override
        public String toString() {
            return "MaxError{code=" + code + ", message=" + message + ", adUnitId=" + adUnitId + "}";
        }
    }
}
