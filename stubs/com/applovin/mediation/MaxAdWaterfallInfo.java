// Stand-in for the AppLovin MAX SDK's MaxAdWaterfallInfo (not served here): the networks one load
// tried, in order.
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    List<MaxNetworkResponseInfo> getNetworkResponses();
}
