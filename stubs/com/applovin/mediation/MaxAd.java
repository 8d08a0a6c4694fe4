// Stand-in for the AppLovin MAX SDK's MaxAd (not served here): a loaded ad, as its listeners see it.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();
}
