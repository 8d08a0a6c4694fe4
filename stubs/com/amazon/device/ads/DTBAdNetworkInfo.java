// Stand-in for Amazon Publisher Services' DTBAdNetworkInfo (not served here).
package com.amazon.device.ads;

public final class DTBAdNetworkInfo {
    final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
