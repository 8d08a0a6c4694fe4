package com.google.android.gms.internal.play_billing;

/** Stands in for Google Play Billing's internals (not served here): builds a zzfz. */
public final class zzfy {
    final zzfz entry = new zzfz();

    public zzfy zzk(zzfm client) {
        entry.client = client;
        return this;
    }

    public zzfy zzi(zzfb failure) {
        entry.record = failure;
        return this;
    }

    public zzfy zzj(zzff success) {
        entry.record = success;
        return this;
    }

    public zzfz zzc() {
        return entry;
    }
}
