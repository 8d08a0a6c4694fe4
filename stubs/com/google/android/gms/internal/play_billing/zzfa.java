package com.google.android.gms.internal.play_billing;

/** Stands in for Google Play Billing's internals (not served here): builds a zzfb. */
public final class zzfa {
    final zzfb record = new zzfb();

    public zzfa zzi(zzfh result) {
        record.result = result.record;
        return this;
    }

    public zzfa zzj(zzfw details) {
        record.details = details;
        return this;
    }

    public zzfa zzk(int operation) {
        record.operation = operation;
        return this;
    }

    public zzfb zzc() {
        return record;
    }
}
