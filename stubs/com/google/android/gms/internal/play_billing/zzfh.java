package com.google.android.gms.internal.play_billing;

/** Stands in for Google Play Billing's internals (not served here): builds a zzfj (code, message, reason). */
public final class zzfh {
    final zzfj record = new zzfj();

    public zzfh zzj(int code) {
        record.code = code;
        return this;
    }

    public zzfh zzi(String message) {
        record.message = message;
        return this;
    }

    public zzfh zzk(int reason) {
        record.reason = reason;
        return this;
    }
}
