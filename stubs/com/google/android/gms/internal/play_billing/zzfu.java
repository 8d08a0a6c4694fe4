package com.google.android.gms.internal.play_billing;

/** Stands in for Google Play Billing's internals (not served here): builds a zzfw. */
public final class zzfu {
    final zzfw record = new zzfw();

    public zzfu zzi(int value) {
        record.value = value;
        return this;
    }

    public zzfw zzc() {
        return record;
    }
}
