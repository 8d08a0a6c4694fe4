/*
 * Each instance is bound to one product id at construction. That id appears in the log lines and
 * is the key removed from GooglePlayBilling.purchaseTokens once the consume succeeds.
 */
package androidx.constraintlayout.core.state;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.GooglePlayBilling;

/**
 * Hears how consuming a Google Play purchase of productId ended; once consumed, its token is
 * dropped, so it is not consumed twice.
 */
public final class ConsumeResultListener {
    public final String productId;

    public ConsumeResultListener(String productId) {
        this.productId = productId;
    }

    public void a(com.android.billingclient.api.c result) {
        // Any non-zero code leaves the product's entry in purchaseTokens, so the token is still
        // there for a later consume attempt.
        if (result.a == 0) {
            AppLog.log(GooglePlayBilling.TAG, "Purchase consumed: " + productId);
            GooglePlayBilling.purchaseTokens.remove(productId);
        } else {
            AppLog.warn(GooglePlayBilling.TAG, "Can't consume purchase " + productId + ": "
                    + result.a + " / " + result.b);
        }
    }
}
