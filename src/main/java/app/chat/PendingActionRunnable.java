package app.chat;

import com.quatevio.gptapp.BillingSyncFailureHandler;
import com.quatevio.gptapp.GooglePlayBilling;

public final class PendingActionRunnable implements Runnable {
    public final int requestCode;

    public PendingActionRunnable(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        // refreshCallback must implement BillingSyncFailureHandler, or the cast throws.
        BillingSyncFailureHandler callbackInterface = (BillingSyncFailureHandler) GooglePlayBilling.refreshCallback;
        callbackInterface.onBillingSyncFailed(requestCode);
        // Cleared after notifying, so a later sync result does not reach this callback again.
        GooglePlayBilling.refreshCallback = null;
    }
}
