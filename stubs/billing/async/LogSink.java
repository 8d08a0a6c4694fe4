package billing.async;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.internal.play_billing.zzfz;

/** Stands in for Google Play Billing's internals (not served here): where billing log entries go (here the system log). */
public final class LogSink {
    public final Context context;

    public LogSink(Context context) {
        this.context = context;
    }

    public void log(zzfz entry) {
        Log.d("BillingLogger", String.valueOf(entry));
    }
}
