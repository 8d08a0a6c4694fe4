/*
 * Roles of the two untyped fields depend on the constructor. (Context, zzfm) makes logSink a
 * LogSink and logInfo the zzfm, which logFailure and logSuccess need. (Context, listener,
 * reporter) makes logSink a BroadcastManager and logInfo the Context, which unregisterReceiver
 * needs.
 */
package billing.async;

import android.content.Context;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzfb;
import com.google.android.gms.internal.play_billing.zzff;
import com.google.android.gms.internal.play_billing.zzfm;
import com.google.android.gms.internal.play_billing.zzfy;
import com.google.android.gms.internal.play_billing.zzfz;

/**
 * Sends billing log events to a log sink, or manages the registration of the
 * broadcast receiver for a context.
 */
public final class BillingReporter {

    /**
     * Either a LogSink or a BroadcastManager, so every use casts it.
     */
    public final Object logSink;
    /**
     * Either the zzfm attached to each log record or the Context; it is null-checked before being
     * attached.
     */
    public final Object logInfo;

    /**
     * Any Throwable, including a ClassCastException when logSink is a BroadcastManager, is caught
     * and only reported under the BillingLogger tag, so logging never throws to the caller.
     */
    public final void logFailure(final zzfb event) {
        try {
            final zzfy logBuilder = zzfz.zzv();
            if (logInfo != null) {
                logBuilder.zzk((zzfm) logInfo);
            }
            // This is the only difference from logSuccess, which adds its event through zzj
            // instead of zzi.
            logBuilder.zzi(event);
            ((LogSink) logSink).log(logBuilder.zzc());
        } catch (final Throwable t) {
            zzb.zzj("BillingLogger", "Unable to log.");
        }
    }

    public final void logSuccess(final zzff event) {
        try {
            final zzfy logBuilder = zzfz.zzv();
            if (logInfo != null) {
                logBuilder.zzk((zzfm) logInfo);
            }
            logBuilder.zzj(event);
            ((LogSink) logSink).log(logBuilder.zzc());
        } catch (final Throwable t) {
            zzb.zzj("BillingLogger", "Unable to log.");
        }
    }

    public BillingReporter(final Context context,
                           final com.android.billingclient.api.PurchasesUpdatedListener purchasesUpdatedListener,
                           final BillingReporter billingLogger) {
        logInfo = context;
        this.logSink = new BroadcastManager(this,purchasesUpdatedListener, billingLogger);
    }

    public BillingReporter(final Context context, final zzfm logInfo) {
        this.logSink = new LogSink(context);
        this.logInfo = logInfo;
    }

    public final void unregisterReceiver() {
        final BroadcastManager broadcastManager = (BroadcastManager) this.logSink;
        final Context context = (Context) logInfo;
        // The flag is cleared after unregistering, so a second call only logs a message.
        if (broadcastManager.registered) {
            // The receiver handed to Android is the logSink of the manager's own reporter, cast to
            // BroadcastManager.
            context.unregisterReceiver((BroadcastManager) broadcastManager.reporter.logSink);
            broadcastManager.registered = false;
        } else {
            zzb.zzj("BillingBroadcastManager", "Receiver is not registered.");
        }
    }
}
