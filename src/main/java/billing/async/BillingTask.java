/*
 * Wraps one billing service request as a Callable; the constructor that is used decides which
 * fields are set, and kind selects the request in call. Consume and acknowledge turn the service's
 * integer reply into a c through toResult, then post the listener call through client.c and return
 * null. Any other kind returns the reply of client.g.buyIntent directly.
 */
package billing.async;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c;
import com.android.billingclient.api.f_2;

import java.util.concurrent.Callable;

/**
 * A call to the billing service, run on the client's worker thread. Kind 2 consumes and kind 3
 * acknowledges the purchase of params, each then telling listener the result on the main thread;
 * kind 4 asks for a purchase flow of sku and returns the service's reply.
 */
public final class BillingTask implements Callable {
    public final a_2 client;
    public final ConsumeParams params;
    public final Object listener;
    public final String sku;
    public final String type;
    public final int kind;

    /**
     * This constructor is used for kinds 2 and 3, which read params.purchaseToken; sku and type
     * are left null.
     */
    public BillingTask(a_2 client, ConsumeParams params, Object listener, int kind) {
        this.client = client;
        this.params = params;
        this.listener = listener;
        this.sku = null;
        this.type = null;
        this.kind = kind;
    }

    /**
     * This constructor is for the request built from sku and type; params and listener are left
     * null, so only the default branch can use it.
     */
    public BillingTask(a_2 client, String sku, String type, int kind) {
        this.client = client;
        this.params = null;
        this.listener = null;
        this.sku = sku;
        this.type = type;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        // The package name is read once and passed with each request.
        final String packageName = client.e.getPackageName();
        switch (kind) {
            case 2: {
                final c result = toResult(client.g.consume(packageName, params.purchaseToken));
                // The service call and toResult run on the calling thread, and only the listener
                // call is posted. listener must be of the type cast for this kind, or the posted
                // call throws ClassCastException.
                client.c.post(new Runnable() {
                    @Override
                    public void run() {
                        ((androidx.constraintlayout.core.state.ConsumeResultListener) listener).a(result);
                    }
                });
                return null;
            }
            case 3: {
                final c result = toResult(client.g.acknowledge(packageName, params.purchaseToken));
                client.c.post(new Runnable() {
                    @Override
                    public void run() {
                        ((com.quatevio.gptapp.TextToolsStep3Fragment.PurchaseAcknowledgedListener) listener)
                                .onPurchaseAcknowledged(result);
                    }
                });
                return null;
            }
            default:
                // Every kind other than 2 and 3 reaches this branch, not only 4.
                return client.g.buyIntent(packageName, sku, type);
        }
    }

    private static c toResult(int code) {
        // For example, a reply of 7 gives a new c with code 7 and the message "Billing service
        // answered 7."; a reply of 0 gives the same f_2.i each time.
        return code == 0 ? f_2.i : new c(code, "Billing service answered " + code + ".");
    }
}
