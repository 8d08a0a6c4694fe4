// Stand-in for the AppLovin MAX SDK's MaxMediatedNetworkInfo (not served here): a mediated network.
package com.applovin.mediation;

public interface MaxMediatedNetworkInfo {
    String getName();
}
