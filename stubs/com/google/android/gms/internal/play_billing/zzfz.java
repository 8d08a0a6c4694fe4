package com.google.android.gms.internal.play_billing;

/** Stands in for Google Play Billing's internals (not served here): one log entry: the client, and a failure or a success record. */
public final class zzfz {
    zzfm client;
    Object record;

    public static zzfy zzv() {
        return new zzfy();
    }

    @Override
    public String toString() {
        return (client != null ? client + ": " : "") + record;
    }
}
