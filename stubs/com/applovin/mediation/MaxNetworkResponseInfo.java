// Stand-in for the AppLovin MAX SDK's MaxNetworkResponseInfo (not served here): one network's
// answer within a waterfall.
package com.applovin.mediation;

public interface MaxNetworkResponseInfo {

    enum AdLoadState {
        AD_LOAD_NOT_ATTEMPTED,
        AD_LOADED,
        FAILED_TO_LOAD
    }

    MaxMediatedNetworkInfo getMediatedNetwork();

    AdLoadState getAdLoadState();

    /** The network's error, or null when it did not fail. */
    MaxError getError();
}
