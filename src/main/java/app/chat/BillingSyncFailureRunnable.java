/*
 * Delivers a stored billing error code to the shared GooglePlayBilling.refreshCallback when run,
 * one callback per failure.
 */
package app.chat;

import com.quatevio.gptapp.BillingSyncFailureHandler;
import com.quatevio.gptapp.GooglePlayBilling;

public final class BillingSyncFailureRunnable implements Runnable {
    /**
     * Passed unchanged to onBillingSyncFailed; this class does not interpret it.
     */
    public final int errorCode;

    public BillingSyncFailureRunnable(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        // refreshCallback must implement BillingSyncFailureHandler, or the cast throws.
        BillingSyncFailureHandler callbackInterface = (BillingSyncFailureHandler) GooglePlayBilling.refreshCallback;
        callbackInterface.onBillingSyncFailed(errorCode);
        // Cleared after notifying, so a later sync result does not reach this callback again.
        GooglePlayBilling.refreshCallback = null;
    }
}
