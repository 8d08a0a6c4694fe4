// Stand-in for Amazon Publisher Services' DTBAdResponse (not served here): a bid for the
// requested slots, which the app hands to MAX as a local extra.
package com.amazon.device.ads;

import java.util.Arrays;
import java.util.List;

public class DTBAdResponse {
    final List<DTBAdSize> sizes;

    DTBAdResponse(DTBAdSize[] sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    @Override
    public String toString() {
        return "DTBAdResponse" + sizes;
    }
}
