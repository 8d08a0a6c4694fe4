/*
 * Runnable whose kind, fixed at construction, picks how the untyped target and argument are used.
 * Kinds 0 to 2 log a failure through an a_2 client's f reporter with code 24 plus a kind-specific
 * code, then hand f_2.k to a listener. Kind 3 cancels a Future that is still pending and runs an
 * optional callback. Other kinds forward the argument to the BroadcastManager's listener.
 */
package billing.async;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;

import java.util.ArrayList;
import java.util.concurrent.Future;

import metrics.BillingLog;

public final class TaskRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    @Override
    public final void run() {
        // The casts follow kind, so kind 3 needs a Future and a Runnable or null; mismatched
        // objects make run throw ClassCastException.
        switch (kind){
            // Second log code 7, and the listener also receives a new empty list.
            case 0:
                ((com.android.billingclient.api.a_2)target).f.logFailure(
                        BillingLog.failure(24, 7, com.android.billingclient.api.f_2.k));
                ((ProductDetailsResponseListener)argument).onProductDetailsResult(
                        com.android.billingclient.api.f_2.k, new ArrayList<>());
            return;

            case 1:
                ((com.android.billingclient.api.a_2)target).f.logFailure(
                        BillingLog.failure(24, 3, com.android.billingclient.api.f_2.k));
                ((com.quatevio.gptapp.TextToolsStep3Fragment.PurchaseAcknowledgedListener) argument)
                        .onPurchaseAcknowledged(com.android.billingclient.api.f_2.k);
            return;

            // Second log code 9, with zzu.zzk() as the listener's second argument.
            case 2:
                ((com.android.billingclient.api.a_2)target).f.logFailure(
                        BillingLog.failure(24, 9, com.android.billingclient.api.f_2.k));
                ((PurchasesResponseListener) argument).onPurchasesResult(
                        com.android.billingclient.api.f_2.k, zzu.zzk());
            return;

            case 3:         //TaskTimeout
                final Future<?> taskToTimeOut = (Future<?>) target;
                final Runnable onTimeout = (Runnable) argument;
                // A finished or cancelled task is left alone and onTimeout does not run.
                if (!taskToTimeOut.isDone() && !taskToTimeOut.isCancelled()) {
                    // Passing true interrupts the worker thread if the task is running.
                    taskToTimeOut.cancel(true);
                    com.google.android.gms.internal.play_billing.zzb.zzj("BillingClient",
                            "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            return;

            // Every kind outside 0 to 3, negatives included, lands here; a null listener is only
            // logged, and otherwise b gets a null second argument.
            default:
                final com.android.billingclient.api.a_2 client = (com.android.billingclient.api.a_2)target;
                final com.android.billingclient.api.c billingResult = (com.android.billingclient.api.c) argument;
                if (((BroadcastManager) client.d.logSink).listener != null) {
                    ((BroadcastManager) client.d.logSink).listener.b(billingResult, null);
                } else {
                    zzb.zzj("BillingClient", "No valid listener is set in BroadcastManager");
                }
        }
    }

    public TaskRunnable(Object target, Object argument, int callId) {
            kind = callId;
            this.target = target;
            this.argument = argument;
    }
}
