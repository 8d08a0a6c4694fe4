package com.google.android.gms.internal.play_billing;

/** Stands in for Google Play Billing's internals (not served here): log record of a call's details. */
public final class zzfw {
    int value;

    public static zzfu zzv() {
        return new zzfu();
    }

    @Override
    public String toString() {
        return "details " + value;
    }
}
