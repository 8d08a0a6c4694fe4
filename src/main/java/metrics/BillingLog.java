/*
 * Static factories only, so nothing is shared between calls; each one takes a builder from zzv,
 * sets its fields and returns what zzc builds.
 */
package metrics;

import com.google.android.gms.internal.play_billing.zzfa;
import com.google.android.gms.internal.play_billing.zzfb;
import com.google.android.gms.internal.play_billing.zzfe;
import com.google.android.gms.internal.play_billing.zzff;
import com.google.android.gms.internal.play_billing.zzfh;
import com.google.android.gms.internal.play_billing.zzfj;

/**
 * Builds the billing log records: a failure carries the reason, the operation and the result's
 * code and message; a success the operation alone.
 */
public final class BillingLog {
    private BillingLog() {}

    /**
     * The result record is built first from result.a, result.b and the reason, then nested into
     * the failure record beside the operation.
     */
    public static zzfb failure(int reason, int operation, com.android.billingclient.api.c result) {
        zzfh resultLog = zzfj.zzv();
        resultLog.zzj(result.a);
        resultLog.zzi(result.b);
        resultLog.zzk(reason);
        zzfa failureLog = zzfb.zzv();
        failureLog.zzi(resultLog);
        failureLog.zzk(operation);
        return failureLog.zzc();
    }

    /**
     * A success record holds only the operation, set through zzj.
     */
    public static zzff success(int operation) {
        zzfe successLog = zzff.zzv();
        successLog.zzj(operation);
        return successLog.zzc();
    }
}
