// Stand-in for the AppLovin MAX SDK's MaxError (not served here): why a load or a show failed.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    /** The networks tried for the failed load, or null. */
    MaxAdWaterfallInfo getWaterfall();
}
