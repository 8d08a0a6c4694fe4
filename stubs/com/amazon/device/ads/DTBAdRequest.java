// Stand-in for Amazon Publisher Services' DTBAdRequest (not served here): a bid request. There is
// no bidder here, so a request answers NO_FILL on the main looper. Test hook: set fill to true to
// make requests answer a bid for their sizes.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    /** Test hook: true makes each request answer with a bid; false (the default) with NO_FILL. */
    public static boolean fill;

    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest() {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes.clone();
    }

    public void loadAd(final DTBAdCallback callback) {
        final boolean bid = fill;
        final DTBAdSize[] requested = sizes;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!AdRegistration.isRegistered()) {
                    callback.onFailure(new AdError(AdError.ErrorCode.INTERNAL_ERROR,
                            "AdRegistration.getInstance() has not been called"));
                } else if (requested.length == 0) {
                    callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No ad sizes set"));
                } else if (!bid) {
                    callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No bid for " + requested[0]));
                } else {
                    callback.onSuccess(new DTBAdResponse(requested));
                }
            }
        });
    }
}
