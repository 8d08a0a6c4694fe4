package com.google.android.gms.internal.play_billing;

/** Stands in for Google Play Billing's internals (not served here): builds a zzff. */
public final class zzfe {
    final zzff record = new zzff();

    public zzfe zzj(int operation) {
        record.operation = operation;
        return this;
    }

    public zzfe zzi(zzfw details) {
        record.details = details;
        return this;
    }

    public zzff zzc() {
        return record;
    }
}
