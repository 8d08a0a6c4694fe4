// Stand-in for Amazon Publisher Services' DTBAdCallback (not served here): the answer to a bid
// request, delivered on the main looper.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
